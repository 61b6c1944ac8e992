/*
 * Drives AdManager through its three ad types with a served config and checks the visible result.
 * It verifies which network's banner sits in the layout, that an interstitial covered by the
 * Spinner is shown, closed and followed by a fresh load, and that one splash chains to the other
 * network's splash.
 */
package com.bralezo.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private Activity activity;

    @Before
    public void startAds() throws Exception {
        // Interstitial ratio 0 picks AdMob, and splash ratio 100 picks Facebook first, so the
        // splash test sees Facebook open before AdMob.
        AdTesting.serveConfig(AdTesting.bundledConfigWith("intRatio", "0", "splashRatio", "100", "showMultiAd", "true"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdTesting.start(activity);
    }

    /** The host creates the Spinner activity that the library asked for. */
    private Spinner createStartedSpinner() {
        // Reading the next started activity consumes it, so each test calls this once per request.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Spinner.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Spinner.class, intent).setup().get();
    }

    @Test
    public void bannerInLayoutComesFromTheRatiosProviderAndReplacesThePrevious() throws Exception {
        LinearLayout layout = new LinearLayout(activity);
        AdTesting.useConfig(AdTesting.bundledConfigWith("bannerRatio", "0"));
        AdManager.showBanner(layout, AdBannerSize.SMART);
        AdTesting.waitFor(() -> AdTesting.logged("OnAdDisplayed => BANNER") == 1, 3000);
        assertEquals(1, layout.getChildCount());
        assertTrue(layout.getChildAt(0) instanceof AdView);

        // Ratio 100 moves the next banner to Facebook, whose view replaces the AdMob one.
        AdTesting.useConfig(AdTesting.bundledConfigWith("bannerRatio", "100"));
        AdManager.showBanner(layout, AdBannerSize.SMART);
        AdTesting.waitFor(() -> AdTesting.logged("OnAdDisplayed => BANNER") == 2, 3000);
        assertEquals(1, layout.getChildCount());
        assertTrue(layout.getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void interstitialCoversTheWaitShowsAndLoadsTheNext() throws Exception {
        AdManager.showInterstitial();
        Spinner spinner = createStartedSpinner();
        AdTesting.waitFor(() -> AdTesting.logged("OnAdClosed => INTERSTITIAL") == 1, 3000);
        assertEquals(1, AdTesting.logged("Event: interstitialDisplayed {}"));
        assertTrue(spinner.isFinishing());

        AdMobProvider admob = (AdMobProvider) AdManager.providers[0];
        // After the close, AdMob's next interstitial loads in the background.
        AdTesting.waitFor(() -> admob.interstitialAd.isLoaded(), 3000);
    }

    @Test
    public void splashShowsThenChainsTheOtherProvidersSplash() throws Exception {
        AdManager.showSplash();
        Spinner spinner = createStartedSpinner();
        AdTesting.waitFor(() -> AdTesting.logged("ADMOB SPLASH => onAdOpened") == 1, 3000);
        assertEquals(1, AdTesting.logged("FACEBOOK SPLASH => onAdOpened"));
        assertTrue(spinner.isFinishing());
    }
}
