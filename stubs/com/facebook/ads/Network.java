/*
 * Part of the Facebook Audience Network stand-in: answers a load later on the main thread. A
 * placement id of the network's form, <digits>_<digits>, loads; any other id fails with an error
 * that says the placement is invalid.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class Network {
    /** The code the network gives for a placement it can't serve. */
    static final int ERROR_CODE_NO_FILL = 1001;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Network() {
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    static void load(final Ad ad, final String placementId, final AdListener listener, final Runnable onLoaded) {
        post(new Runnable() {
            @Override
            public void run() {
                if (placementId != null && placementId.matches("\\d+_\\d+")) {
                    if (onLoaded != null) onLoaded.run();
                    listener.onAdLoaded(ad);
                } else {
                    listener.onError(ad, new AdError(ERROR_CODE_NO_FILL, "Invalid placement id: " + placementId));
                }
            }
        });
    }
}
