/* Stand-in for the Google Mobile Ads SDK, which the registries don't serve. */
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }
}
