/*
 * Provides the text view used for text placed on the photo, whose size follows its own text on
 * both axes.
 */
package common;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The text the user places on the photo. The screens add it to the frame and set its text,
 * colour, typeface, size and touch listener themselves. It is as big as its text, so that a
 * touch beside the text still reaches the photo under it.
 */
public class StickerTextView extends TextView {

    public StickerTextView(Context context) {
        super(context);
        // Parameters are set here, before the view is added, so a parent that receives it without
        // parameters keeps this wrap-content sizing.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
