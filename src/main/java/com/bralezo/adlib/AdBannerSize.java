/*
 * Wraps a Google Mobile Ads AdSize so callers choose a banner size without touching SDK types.
 * STANDARD is a fixed 320 by 50 size and SMART is the SDK's smart banner. Pixel width and height
 * are worked out for the given Context on each call.
 */
package com.bralezo.adlib;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

public class AdBannerSize {
    private AdSize adSize;
    public static final AdBannerSize STANDARD = new AdBannerSize(320,50);
    public static final AdBannerSize SMART = new AdBannerSize();

    private AdBannerSize() {
        adSize=AdSize.SMART_BANNER;
    }

    AdBannerSize(int width,int height) {
        adSize=new AdSize(width,height);
    }

    public int getWidth(Context context) {
        return adSize.getWidthInPixels(context);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public int getHeight(Context context) {
        return adSize.getHeightInPixels(context);
    }

    public com.facebook.ads.AdSize getFacebookAdSize() {
        return new com.facebook.ads.AdSize(320,50);
    }
}
