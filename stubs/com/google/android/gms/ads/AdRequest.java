/*
 * Stand-in for the AdMob SDK's ad request; the stand-in network needs nothing from it.
 */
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
