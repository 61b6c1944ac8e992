/*
 * Checks that a request moves to the other network when the first one has no unit or fails to
 * load. Banners end up as a Facebook view in the layout, and an interstitial with no unit on
 * either network times out and closes the Spinner. Both networks' interstitial keys are NOAD in
 * every test here.
 */
package com.bralezo.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.facebook.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdHandoverTest {
    /** Facebook is asked first for interstitials, and neither network has an interstitial unit. */
    private static final String[] NO_INTERSTITIALS = {"intRatio", "100", "admobInterstitial", AdManager.NOAD, "facebookInterstitial", AdManager.NOAD};

    private Activity activity;

    @Before
    public void startAds() throws Exception {
        // The config is served before start, so the providers read these keys at init.
        AdTesting.serveConfig(AdTesting.bundledConfigWith(NO_INTERSTITIALS));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdTesting.start(activity);
    }

    @Test
    public void bannerHandsOverWhenTheProviderHasNoUnitOrFailsToLoad() throws Exception {
        LinearLayout layout = new LinearLayout(activity);
        // Ratio 0 picks AdMob first. With a NOAD key it hands over to Facebook.
        AdTesting.useConfig(AdTesting.bundledConfigWith("bannerRatio", "0", "admobBanner", AdManager.NOAD));
        AdManager.showBanner(layout, AdBannerSize.SMART);
        AdTesting.waitFor(() -> AdTesting.logged("OnAdDisplayed => BANNER") == 1, 3000);
        assertEquals(1, layout.getChildCount());
        assertTrue(layout.getChildAt(0) instanceof AdView);

        // This time AdMob has a key but its load fails, which also hands the banner over to
        // Facebook.
        AdTesting.useConfig(AdTesting.bundledConfigWith("bannerRatio", "0", "admobBanner", "not-an-ad-unit"));
        AdManager.showBanner(layout, AdBannerSize.SMART);
        AdTesting.waitFor(() -> AdTesting.logged("OnAdDisplayed => BANNER") == 2, 3000);
        assertEquals(1, AdTesting.logged("ADMOB BANNER => onAdFailedToLoad"));
        // Still one child, because the earlier banner was removed before the new one was added.
        assertEquals(1, layout.getChildCount());
        assertTrue(layout.getChildAt(0) instanceof AdView);
    }

    @Test
    public void interstitialTimesOutAndClosesTheSpinnerWhenBothProvidersFail() throws Exception {
        // Taken as a baseline so that the check counts only the timeout caused here.
        long timeOuts = AdTesting.logged("Event: INTERSTITIALTimeOut");
        AdManager.showInterstitial();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Spinner spinner = Robolectric.buildActivity(Spinner.class, intent).setup().get();

        // Facebook shows nothing within 5 s, then AdMob has no unit.
        AdTesting.waitFor(spinner::isFinishing, 7000);
        assertEquals(timeOuts + 1, AdTesting.logged("Event: INTERSTITIALTimeOut"));
        assertEquals(1, AdTesting.logged("CheckAdTimeOut => int"));
    }
}
