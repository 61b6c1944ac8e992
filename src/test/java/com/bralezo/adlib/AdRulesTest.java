/*
 * Checks the library's rules against a config where banners go to AdMob, interstitials go to
 * Facebook and the splash ratio is unreadable. It covers provider choice and handover order, the
 * 30-minute interstitial expiry, bad-placement detection and the one-time fallback, the Spinner's
 * single start, gravity mapping, config lookup, and how fetch results schedule the next refresh.
 */
package com.bralezo.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;

import com.bralezo.adlib.AdManager.AdType;
import com.facebook.ads.AdError;

import java.util.Arrays;
import java.util.Date;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    private Activity activity;

    @Before
    public void startAdsWithRulesConfig() throws Exception {
        // admobSplash is stored as a JSON array so the lookup test can check that getString
        // returns one of its elements.
        AdTesting.serveConfig(new JSONObject(AdTesting.bundledConfigWith("bannerRatio", "0", "intRatio", "100", "splashRatio", "often"))
                .put("admobSplash", new JSONArray().put("ca-app-pub-1/1").put("ca-app-pub-1/2")).toString());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdTesting.start(activity);
        // Re-running init and idling the main looper applies the served config before each test.
        AdsConfig.init(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickProviderTakesTheRatioAsThePercentForTheSecondProvider() {
        // Ratio 0 gives the first provider and 100 gives the second. The unreadable "often" also
        // gives the first and logs once.
        assertSame(AdManager.providers[0], AdManager.slotFor(AdType.BANNER).pickProvider());
        assertSame(AdManager.providers[1], AdManager.slotFor(AdType.INTERSTITIAL).pickProvider());
        assertSame(AdManager.providers[0], AdManager.slotFor(AdType.SPLASH).pickProvider());
        assertEquals(1, AdTesting.logged("Unable to read ratio"));
    }

    @Test
    public void nextProviderGivesTheOtherProviderThenNull() {
        AdManager.AdSlot slot = AdManager.slotFor(AdType.INTERSTITIAL);
        // pickProvider must run first. It picks Facebook here, so nextProvider offers AdMob and
        // then null.
        slot.pickProvider();
        assertSame(AdManager.providers[0], slot.nextProvider());
        assertNull(slot.nextProvider());
    }

    @Test
    public void interstitialExpiresAfter30Minutes() {
        for (AdProvider provider : AdManager.providers) {
            ReflectionHelpers.setField(provider, "lastLoadTime", null);
            assertFalse(provider.isInterstitialExpired());
            // Worked numbers: 1,799,000 ms ago divides to 29 whole minutes, which is not expired,
            // while 1,800,000 ms gives 30, which is expired.
            ReflectionHelpers.setField(provider, "lastLoadTime", new Date(System.currentTimeMillis() - 30 * 60000 + 1000));
            assertFalse(provider.isInterstitialExpired());
            ReflectionHelpers.setField(provider, "lastLoadTime", new Date(System.currentTimeMillis() - 30 * 60000));
            assertTrue(provider.isInterstitialExpired());
        }
    }

    @Test
    public void expiredInterstitialIsLoadedAgainAndShown() throws Exception {
        FacebookProvider facebook = (FacebookProvider) AdManager.providers[1];
        // Waits for the first load so that the load callback has set lastLoadTime.
        AdTesting.waitFor(() -> facebook.lastLoadTime != null, 3000);
        // An age of 31 minutes makes showInterstitial force a reload. The new load resets
        // lastLoadTime, so the ad is fresh afterwards.
        facebook.lastLoadTime = new Date(System.currentTimeMillis() - 31 * 60000);
        AdManager.showInterstitial();
        AdTesting.waitFor(() -> AdTesting.logged("Event: interstitialDisplayed") == 1, 3000);
        assertFalse(facebook.isInterstitialExpired());
    }

    private static boolean isInvalid(int code, String message) {
        // Calls the private check through reflection on a bare provider. No init is needed because
        // the method reads only the error.
        return ReflectionHelpers.callInstanceMethod(new FacebookProvider(), "isInvalidAdError", ClassParameter.from(AdError.class, new AdError(code, message)));
    }

    @Test
    public void invalidPlacementIsCode1203OrABlockedOrInvalidMessage() {
        assertTrue(isInvalid(1203, "No fill"));
        assertTrue(isInvalid(1001, "Placement BLOCKED"));
        assertTrue(isInvalid(1001, "Invalid placement id"));
        assertFalse(isInvalid(1001, "No fill"));
    }

    @Test
    public void secondInvalidPlacementStopsAtTheFallback() throws Exception {
        // All three Facebook keys are bad, so each ad type falls back once and the fallback fails
        // too.
        AdTesting.useConfig(AdTesting.bundledConfigWith("facebookSplash", "bad-splash", "facebookInterstitial", "bad-interstitial", "facebookFallback", "bad-fallback"));
        new FacebookProvider().init(activity);
        AdTesting.waitFor(() -> AdTesting.logged("FBinvalidSplashAd {}") == 1 && AdTesting.logged("FBinvalidInterstitialAd {}") == 1, 3000);
        // The pause and the idle give a second report room to appear, and it must not.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AdTesting.logged("FBinvalidSplashAd {}"));
        assertEquals(1, AdTesting.logged("FBinvalidInterstitialAd {}"));
    }

    @Test
    public void spinnerStartsOnceUntilClosed() {
        Spinner.show(activity);
        assertEquals(Spinner.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Spinner.show(activity);
        // A second show while the Spinner is open starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Spinner.close();
        Spinner.show(activity);
        assertEquals(Spinner.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Spinner.close();
    }

    @Test
    public void gravityIsBottomOrTopCentred() {
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, AdUtils.gravityFor(0));
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, AdUtils.gravityFor(1));
        // Any value other than 0 or 1 gives 0.
        assertEquals(0, AdUtils.gravityFor(2));
    }

    @Test
    public void getStringGivesAnArrayElementAndEmptyForAMissingKey() {
        assertTrue(Arrays.asList("ca-app-pub-1/1", "ca-app-pub-1/2").contains(AdsConfig.getString("admobSplash")));
        // A missing key yields an empty string and one log line.
        assertEquals("", AdsConfig.getString("missingKey"));
        assertEquals(1, AdTesting.logged("No config value for missingKey"));
    }

    private static long minutesToRefresh() {
        // Reads the scheduled config refresh and rounds the time left to whole minutes.
        TimerTask refresh = ReflectionHelpers.getStaticField(AdsConfig.class, "refreshTask");
        return Math.round((refresh.scheduledExecutionTime() - System.currentTimeMillis()) / 60000.0);
    }

    @Test
    public void onlyAGoodFetchReplacesTheConfigAndFetchTimeIsReportedOnce() throws Exception {
        long fetchTimes = AdTesting.logged("Event: FetchTime");
        // A good fetch replaces the config, does not report FetchTime again and schedules the next
        // refresh in 60 minutes.
        AdTesting.serveConfig(AdTesting.bundledConfigWith("configVersion", "2"));
        AdsConfig.init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", AdsConfig.getString("configVersion"));
        assertEquals(fetchTimes, AdTesting.logged("Event: FetchTime"));
        assertEquals(60, minutesToRefresh());

        // Bad JSON keeps the previous config and retries sooner, in 6 minutes.
        AdTesting.serveConfig("{not json");
        AdsConfig.init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AdTesting.logged("Error decoding ads config json string"));
        assertEquals("2", AdsConfig.getString("configVersion"));
        assertEquals(6, minutesToRefresh());

        // A failed fetch behaves like bad JSON: the old config is kept and the retry comes in 6
        // minutes.
        System.clearProperty("remoteconfig.file");
        AdsConfig.init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AdTesting.logged("Could not fetch Firebase Config"));
        assertEquals("2", AdsConfig.getString("configVersion"));
        assertEquals(6, minutesToRefresh());
    }
}
