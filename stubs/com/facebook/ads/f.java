/*
 * Stand-in for the Facebook Audience Network SDK's banner view, under its obfuscated name: a plain
 * View of the ad size that loads through the stand-in network. a() loads, b() destroys.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class f extends View implements a_2 {
    private final String placementId;
    private final e size;
    private c listener;
    private boolean destroyed = false;

    public f(Context context, String placementId, e size) {
        super(context);
        this.placementId = placementId;
        this.size = size;
    }

    public void setAdListener(c listener) {
        this.listener = listener;
    }

    public void a() {
        final c target = listener;
        Network.load(this, placementId, new c() {
            @Override
            public void a(a_2 ad, b error) {
                if (!destroyed) target.a(ad, error);
            }

            @Override
            public void a(a_2 ad) {
                if (!destroyed) target.a(ad);
            }

            @Override
            public void b(a_2 ad) {
            }

            @Override
            public void c(a_2 ad) {
            }
        }, null);
    }

    /** A destroyed banner reports nothing more. */
    public void b() {
        destroyed = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(size.width * density), Math.round(size.height * density));
    }
}
