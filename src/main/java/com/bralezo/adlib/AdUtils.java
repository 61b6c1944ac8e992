/*
 * Helpers: maps the library's gravity codes to Android gravity, and sends placement reports in the
 * background.
 */
package com.bralezo.adlib;

import android.view.Gravity;

public class AdUtils {
    /**
     * 0 maps to bottom center and 1 to top center; any other code gives 0, which means no gravity.
     */
    protected static int gravityFor(int gravity) {
        int ret=0;
        switch (gravity) {
            case 0: //Bottom
                ret=Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case 1: //Top
                ret= Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
        }
        return ret;
    }

    /**
     * The argument order must match what PlacementReporter reads: app name, ad type, then
     * placement id.
     */
    protected static void reportPlacement(String appName,String adType, String placementId) {
        new PlacementReporter().execute(new String[]{appName,adType,placementId});
    }
}
