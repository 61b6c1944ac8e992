/*
 * Stand-in for the AdMob SDK's banner view: a plain View of the ad size that loads through the
 * stand-in network (Network).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener = new AdListener() {
    };
    private boolean destroyed = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request is ignored in this stub, unlike the SDK, which sends its targeting with the
     * load.
     */
    public void loadAd(AdRequest request) {
        final AdListener listener = adListener;
        Network.load(adUnitId, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (!destroyed) listener.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                if (!destroyed) listener.onAdLoaded();
            }
        }, null);
    }

    /**
     * This does nothing in this stub, unlike the SDK, which resumes ad refresh that a pause
     * stopped.
     */
    public void resume() {
    }

    /** A destroyed banner reports nothing more. */
    public void destroy() {
        destroyed = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext()));
    }
}
