/*
 * Stand-in for the Facebook Audience Network SDK's interstitial, under its obfuscated name:
 * a(listener) sets the listener, a() loads, b() is the placement id, c() tells whether it is
 * loaded, d() shows it, which reports it displayed, then dismissed as if the user closed it.
 */
package com.facebook.ads;

import android.content.Context;

public class g implements a_2 {
    private final String placementId;
    private i listener;
    private boolean loaded = false;

    public g(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void a(i listener) {
        this.listener = listener;
    }

    public void a() {
        Network.load(this, placementId, listener, new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public String b() {
        return placementId;
    }

    public boolean c() {
        return loaded;
    }

    public void d() {
        if (!loaded) {
            return;
        }
        loaded = false;
        final i target = listener;
        final g ad = this;
        Network.post(new Runnable() {
            @Override
            public void run() {
                target.d(ad);
            }
        });
        Network.post(new Runnable() {
            @Override
            public void run() {
                target.e(ad);
            }
        });
    }
}
