/* Stand-in for the Google Mobile Ads SDK, which the registries don't serve: shows no ads. */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
