/*
 * Stand-in for the Facebook Audience Network SDK's interstitial: show() on a loaded ad reports it
 * displayed, then dismissed as if the user closed it.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded = false;

    /**
     * The context is ignored in this stub; the real SDK uses it to display the ad.
     */
    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Network.load(this, placementId, listener, new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public String getPlacementId() {
        return placementId;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        final InterstitialAdListener target = listener;
        final InterstitialAd ad = this;
        Network.post(new Runnable() {
            @Override
            public void run() {
                target.onInterstitialDisplayed(ad);
            }
        });
        Network.post(new Runnable() {
            @Override
            public void run() {
                target.onInterstitialDismissed(ad);
            }
        });
        return true;
    }
}
