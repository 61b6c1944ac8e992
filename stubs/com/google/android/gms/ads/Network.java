/*
 * Part of the AdMob stand-in: answers a load later on the main thread. An ad unit id of the
 * network's form, ca-app-pub-<digits>/<digits>, loads; any other id fails.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class Network {
    /** The code the network gives for a request it can't serve. */
    static final int ERROR_CODE_INVALID_REQUEST = 1;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Network() {
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    static void load(final String adUnitId, final AdListener listener, final Runnable onLoaded) {
        post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
                    if (onLoaded != null) onLoaded.run();
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }
}
