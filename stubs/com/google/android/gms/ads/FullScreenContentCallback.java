/* Stand-in for the Google Mobile Ads SDK, which the registries don't serve. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
