/*
 * Stand-in for the Facebook Audience Network SDK's banner view: a plain View of the ad size that
 * loads through the stand-in network.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    private final String placementId;
    private final AdSize size;
    private AdListener listener;
    private boolean destroyed = false;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
        this.size = size;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final AdListener target = listener;
        Network.load(this, placementId, new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                if (!destroyed) target.onError(ad, error);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (!destroyed) target.onAdLoaded(ad);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            // Clicks and impressions never reach the caller's listener in this stub, unlike the
            // real SDK, which reports both.
            @Override
            public void onLoggingImpression(Ad ad) {
            }
        }, null);
    }

    /** A destroyed banner reports nothing more. */
    public void destroy() {
        destroyed = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(size.width * density), Math.round(size.height * density));
    }
}
