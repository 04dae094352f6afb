// Stand-in for the Google Mobile Ads SDK's AdMob adapter, written for this project.
// Empty: the app's screens only use AdMobAdapter.class as a key for network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
