/* Stand-in for the Google Mobile Ads SDK, which the registries don't serve: shows no ads. */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize FULL_BANNER = new AdSize();

    private AdSize() {
    }
}
