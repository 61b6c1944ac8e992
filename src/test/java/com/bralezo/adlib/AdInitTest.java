/*
 * Checks what init does and in what order. It logs the library version, serves the bundled config
 * at once, builds AdMob and then Facebook as providers, and applies the remote config when its
 * fetch ends. A banner requested before that point is not placed immediately but appears once
 * start-up finishes.
 */
package com.bralezo.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdInitTest {
    @Test
    public void initLoadsTheRemoteConfigStartsProvidersAndRepeatsAnEarlyBanner() throws Exception {
        AdTesting.serveConfig(AdTesting.bundledConfigWith("configVersion", "remote-7", "bannerRatio", "0"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);

        AdManager.init(activity);
        assertEquals(1, AdTesting.logged("Event: adlibVersion {versionCode=6}"));
        // Right after init the bundled value is still in force. The served "remote-7" arrives
        // later.
        assertEquals("1", AdsConfig.getString("configVersion"));
        assertTrue(AdManager.providers[0] instanceof AdMobProvider);
        assertTrue(AdManager.providers[1] instanceof FacebookProvider);

        AdManager.showBanner(layout, AdBannerSize.SMART);
        // Nothing yet: the early request is held and repeated once start-up finishes.
        assertEquals(0, layout.getChildCount());
        AdTesting.waitFor(() -> layout.getChildCount() == 1, 3000);
        assertTrue(layout.getChildAt(0) instanceof AdView);
        assertEquals("remote-7", AdsConfig.getString("configVersion"));
        assertEquals(1, AdTesting.logged("User property: configVersion=remote-7"));
        assertEquals(1, AdTesting.logged("Event: FetchTime {ms="));
    }
}
