/*
 * Holds the in-memory state that the screens pass to each other through the one Application
 * object, read and written with plain getters and setters. FramesTypeList stores the decoded photo
 * before opening a classic editor. TextActivity reads the text colour and writes the rendered text
 * bytes and the cancelled flag. showDialogAd fills a given container with a banner ad sized to the
 * screen width.
 */
package com.gardatix.gardenphotoframes;

import common.StringIds;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The application. It carries what the screens hand to each other: the photo chosen on the
 * launcher for the classic editors, the text colour and font of their text dialog, and the text
 * image that TextActivity makes for the single editors.
 */
public class Global extends Application {
    /**
     * Null until a photo has been picked on the launcher.
     */
    private Bitmap photo;
    // Red shows on most photos and on the white around them.
    private int textColor = Color.RED;
    /**
     * Index of the chosen font; starts at the first one.
     */
    private int fontIndex = 0;
    /**
     * PNG bytes of the last rendered text; null when the text was empty.
     */
    private byte[] textBytes;
    /**
     * True after the text screen was left with Cancel or back; done() clears it again.
     */
    private boolean textCancelled = false;

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getFontIndex() {
        return fontIndex;
    }

    public void setFontIndex(int fontIndex) {
        this.fontIndex = fontIndex;
    }

    public byte[] getTextBytes() {
        return textBytes;
    }

    public void setTextBytes(byte[] textBytes) {
        this.textBytes = textBytes;
    }

    public boolean isTextCancelled() {
        return textCancelled;
    }

    public void setTextCancelled(boolean textCancelled) {
        this.textCancelled = textCancelled;
    }

    /**
     * Puts a banner into the exit dialog's container and asks it for an ad.
     */
    public void showDialogAd(Activity activity, FrameLayout container) {
        // The adaptive banner size takes a width in dp: 1080 px at density 2.625 gives 411.43,
        // truncated to 411.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        AdView adView = new AdView(activity);
        adView.setAdUnitId(activity.getString(StringIds.admob_banner));
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (metrics.widthPixels / metrics.density)));
        // Clears the container first, so calling this again replaces the banner instead of
        // stacking a second one.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
