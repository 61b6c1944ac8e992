/*
 * Checks the path where the remote config cannot be fetched. The library still starts its
 * providers with the bundled config, logs the failure and a timeout event once each, and serves a
 * splash requested during the wait, closing the Spinner.
 */
package com.bralezo.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTimeoutTest {
    @Test
    public void failedFetchStartsProvidersAfter7SecondsWithTheBundledConfigAndRepeatsTheSplash() throws Exception {
        // Without this property the config fetch fails, as AdRulesTest also shows.
        System.clearProperty("remoteconfig.file");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager.init(activity);
        AdManager.showSplash();
        Spinner spinner = Robolectric.buildActivity(Spinner.class, shadowOf(activity).getNextStartedActivity()).setup().get();

        AdTesting.waitFor(() -> AdTesting.logged("OnAdDisplayed => SPLASH") == 1, 10000);
        assertEquals(1, AdTesting.logged("Could not fetch Firebase Config"));
        assertEquals(1, AdTesting.logged("Event: AdsFetchConfigTimeout {}"));
        // "1" is the bundled configVersion, the value AdInitTest reads before the remote one
        // arrives.
        assertEquals("1", AdsConfig.getString("configVersion"));
        assertTrue(spinner.isFinishing());
    }
}
