// Stand-in for the Google Mobile Ads SDK's AdSize, written for this project.
// It only holds a width and height in dp; no ad is ever shown at that size.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private final int widthDp;
    private final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /** Returns a banner size of the given width and a fixed height of 50 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        // Ignores the context and always uses 50 dp; the SDK works out an adaptive height from the
        // screen and the given width.
        return new AdSize(widthDp, 50);
    }
}
