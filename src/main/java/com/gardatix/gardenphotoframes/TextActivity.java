/*
 * Collects a line of text and turns it into a PNG for the single editors, handing the result back
 * through Global rather than through an activity result. renderText draws the text in the colour
 * stored in Global at a fixed size onto a transparent bitmap cut to the text's measured bounds.
 * done() and cancel() each set the shared fields before finish(), so the editor sees them when it
 * resumes.
 */
package com.gardatix.gardenphotoframes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;

/**
 * The text screen of the single editors. Done renders the typed text into an image just big
 * enough for it and leaves its PNG bytes in Global (null for an empty text); Cancel and back leave
 * the cancelled flag set instead. The editor adds the image as a sticker when it resumes.
 */
public class TextActivity extends Activity {
    /**
     * Paint text size in pixels, independent of screen density.
     */
    private static final float TEXT_SIZE = 96.0f;
    EditText textInput;
    Global app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (Global) getApplication();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        textInput = new EditText(this);
        textInput.setHint("Text");
        Button doneButton = new Button(this);
        doneButton.setText("Done");
        doneButton.setOnClickListener(v -> done());
        Button cancelButton = new Button(this);
        cancelButton.setText("Cancel");
        cancelButton.setOnClickListener(v -> cancel());
        layout.addView(textInput);
        layout.addView(doneButton);
        layout.addView(cancelButton);
        setContentView(layout);
    }

    private void done() {
        // trim() makes text of only spaces count as empty, which stores null bytes.
        String text = textInput.getText().toString().trim();
        app.setTextBytes(text.isEmpty() ? null : renderText(text));
        // Clears a cancelled flag left from an earlier visit, so the editor treats this result as
        // accepted.
        app.setTextCancelled(false);
        finish();
    }

    private void cancel() {
        app.setTextCancelled(true);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back counts as Cancel; the shared text bytes are left as they were.
        cancel();
    }

    private byte[] renderText(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TEXT_SIZE);
        paint.setColor(app.getTextColor());
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Width is the advance width of the whole string, rounded up to whole pixels.
        int width = (int) Math.ceil(paint.measureText(text));
        // ascent is negative, so descent minus ascent is the full line height: ascent -89.1 and
        // descent 23.4 give ceil(112.5) = 113.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Drawing the baseline at -ascent puts the top of the tallest glyph at y 0; with ascent
        // -89.1 the baseline is at 89.1.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bitmap starts fully transparent, and PNG keeps that alpha; PNG is lossless, so the
        // quality value has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
