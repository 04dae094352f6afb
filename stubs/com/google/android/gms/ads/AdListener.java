// Stand-in for the Google Mobile Ads SDK's AdListener, written for this project.
// The stand-in AdView never calls these methods; the app's screens override them.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
