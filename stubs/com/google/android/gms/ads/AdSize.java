/*
 * Stand-in for the AdMob SDK's banner size: a width and height in dp, converted to pixels for the
 * screen. SMART_BANNER is the screen's full width by 50 dp.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private static final int FULL_WIDTH = -1;
    /**
     * The real smart banner's height follows the screen's height (32, 50 or 90 dp); here it is
     * always 50.
     */
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidthInPixels(Context context) {
        if (width == FULL_WIDTH) {
            return context.getResources().getDisplayMetrics().widthPixels;
        }
        return toPixels(context, width);
    }

    public int getHeightInPixels(Context context) {
        return toPixels(context, height);
    }

    private static int toPixels(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
