/*
 * Shows one saved image full screen in a plain ImageView on a black background. The "image" extra
 * is parsed as a Uri string, and the scale type fits the whole image inside the screen at its own
 * aspect ratio.
 */
package com.gardatix.gardenphotoframes;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows a saved picture full screen: the "image" extra names it, as ImageSaver.saveBitmap
 * returned it.
 */
public class FullScreenActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The extra must hold a Uri string; both content and file Uris are accepted by
        // setImageURI.
        imageView.setImageURI(Uri.parse(getIntent().getStringExtra("image")));
        setContentView(imageView);
    }
}
