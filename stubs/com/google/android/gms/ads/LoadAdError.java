// Stand-in for the Google Mobile Ads SDK's LoadAdError, written for this project.
// It carries nothing; the stand-in AdView never reports an error.
package com.google.android.gms.ads;

public class LoadAdError {

    public LoadAdError() {
    }
}
