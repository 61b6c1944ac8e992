/*
 * Checks the popup path for banners. Asking for an activity banner removes a banner shown in a
 * layout and shows the AdMob view in the provider's popupWindow at the requested gravity. A new
 * request dismisses the old popup before showing the next one.
 */
package com.bralezo.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdPopupBannerTest {
    /**
     * The popup's gravity is read from the window layout params of its root view.
     */
    private static int gravityOf(PopupWindow popup) {
        return ((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).gravity;
    }

    @Test
    public void bannerInPopupShowsAtTheGravityAndReplacesThePrevious() throws Exception {
        AdTesting.serveConfig(AdTesting.bundledConfigWith("bannerRatio", "0"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdTesting.start(activity);
        AdMobProvider admob = (AdMobProvider) AdManager.providers[0];
        LinearLayout layout = new LinearLayout(activity);
        AdManager.showBanner(layout, AdBannerSize.STANDARD);
        // The layout banner is added at once, before any load completes.
        assertEquals(1, layout.getChildCount());

        AdManager.showBanner(activity, AdBannerSize.STANDARD, 1);
        assertEquals(0, layout.getChildCount());
        AdTesting.waitFor(() -> admob.popupWindow.isShowing(), 3000);
        PopupWindow top = admob.popupWindow;
        assertTrue(top.getContentView() instanceof AdView);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, gravityOf(top));

        AdManager.showBanner(activity, AdBannerSize.STANDARD, 0);
        // The previous popup is dismissed synchronously, inside the new showBanner call.
        assertFalse(top.isShowing());
        AdTesting.waitFor(() -> admob.popupWindow.isShowing(), 3000);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, gravityOf(admob.popupWindow));
    }
}
