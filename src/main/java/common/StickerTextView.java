package common;

import android.content.Context;
import android.widget.TextView;

/**
 * The text the user places on the photo. The screens add it to the frame and set its text,
 * colour, typeface, size and touch listener themselves.
 */
public class StickerTextView extends TextView {

    public StickerTextView(Context context) {
        super(context);
    }
}
