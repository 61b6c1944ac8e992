package com.bralezo.adlib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLStreamHandler;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FacebookFallbackTest {
    /** What was posted over https, by URL and body, one entry for each request body. */
    private static final Map<Object, String> posted = new ConcurrentHashMap<>();

    static {
        // URL accepts a stream handler factory only once per JVM and throws an Error on a second
        // call. Returning null for other protocols leaves them on the default handlers.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected java.net.URLConnection openConnection(URL url) {
                return new HttpURLConnection(url) {
                    private final ByteArrayOutputStream body = new ByteArrayOutputStream() {
                        @Override
                        public void flush() {
                            // method is HttpURLConnection's request method field, so each entry
                            // reads the URL, the method and the body bytes decoded by toString.
                            posted.put(this, url + " " + method + " " + toString());
                        }
                    };

                    @Override
                    public OutputStream getOutputStream() {
                        return body;
                    }

                    // connect and disconnect do nothing, so no socket is ever opened.
                    @Override
                    public void connect() {
                    }

                    @Override
                    public void disconnect() {
                    }

                    @Override
                    public boolean usingProxy() {
                        return false;
                    }
                };
            }
        });
    }

    @Test
    public void invalidPlacementSwitchesOnceToTheFallbackAndIsReported() throws Exception {
        AdTesting.serveConfig(AdTesting.bundledConfigWith("intRatio", "100",
                "facebookInterstitial", "blocked-placement", "facebookSplash", "blocked-splash"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdTesting.start(activity);
        AdTesting.waitFor(() -> posted.size() == 2, 3000);
        assertEquals(1, AdTesting.logged("Event: FBinvalidInterstitialAd {}"));
        assertEquals(1, AdTesting.logged("Event: FBinvalidSplashAd {}"));
        String api = "https://placement-api.example/v1/invalidplacement POST ";
        JSONObject report = new JSONObject().put("appName", "com.bralezo.dualwhatsweb").put("adType", "Interstitial").put("placementId", "blocked-placement");
        // The expected entry is the URL, POST and the JSON report, compared as exact text. The
        // report's key order must therefore match what the library writes.
        assertEquals(1, posted.values().stream().filter((api + report)::equals).count());
        report.put("adType", "Splash").put("placementId", "blocked-splash");
        assertEquals(1, posted.values().stream().filter((api + report)::equals).count());

        AdManager.showInterstitial();
        AdTesting.waitFor(() -> AdTesting.logged("Event: interstitialDisplayed") == 1, 3000);
        // Reads the second provider's interstitial by reflection, to see which placement the shown
        // ad used.
        com.facebook.ads.InterstitialAd shown = ReflectionHelpers.getField(AdManager.providers[1], "interstitialAd");
        assertEquals(AdsConfig.getString("facebookFallback"), shown.getPlacementId());
    }
}
