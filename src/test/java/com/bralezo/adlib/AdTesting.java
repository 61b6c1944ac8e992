/*
 * Helps the ad library's tests. serveConfig and bundledConfigWith build an ad config and publish
 * it through a temp file named by a system property. start launches the library and blocks until
 * its first provider has a context. waitFor drives Robolectric's main looper alongside real
 * sleeps, so posted tasks and background threads both make progress.
 */
package com.bralezo.adlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Helpers for the tests of the ad library's asynchronous jobs. */
public final class AdTesting {
    private AdTesting() {
    }

    /** Serves the ad config from the Remote Config stand-in's local file. */
    public static void serveConfig(String adsConfig) throws Exception {
        // The file lasts until the JVM exits, and the system property stays set for later tests in
        // the same JVM until another call replaces it.
        File file = File.createTempFile("remoteconfig", ".json");
        file.deleteOnExit();
        // The config goes in as a JSON string value under ads_config2, not as a nested object, so
        // whatever reads it must parse that text again.
        Files.write(file.toPath(), new JSONObject().put("ads_config2", adsConfig).toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("remoteconfig.file", file.getPath());
    }

    /** The bundled ad config with some keys replaced. */
    public static String bundledConfigWith(String... keysAndValues) throws Exception {
        // The path is relative to the working directory, so the tests must run from the module
        // root that holds src/main/assets.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/tarkin-adlib.json")), StandardCharsets.UTF_8));
        // Arguments come in key and value pairs: ("intRatio", "100") sets intRatio to the string
        // "100". An odd count throws ArrayIndexOutOfBoundsException at i + 1.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            config.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return config.toString();
    }

    /** Replaces the ad config in use. */
    public static void useConfig(String adsConfig) throws Exception {
        ReflectionHelpers.setStaticField(AdsConfig.class, "config", new JSONObject(adsConfig));
    }

    /** Starts the ad library as a caller does and waits until its providers are up. */
    public static void start(Activity activity) throws Exception {
        AdManager.init(activity);
        // A set context on providers[0] is taken as the sign that start-up has finished.
        waitFor(() -> AdManager.providers[0].context != null, 3000);
    }

    /** Runs the main looper, waiting in real time for the library's timers, until the condition holds. */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // The condition is checked before each round. With a 3000 ms timeout, it throws once
        // waited reaches 3050, after 61 rounds of 50 ms real sleep plus 50 ms of looper time.
        for (long waited = 0; !condition.getAsBoolean(); waited += 50) {
            if (waited > timeoutMillis) {
                throw new AssertionError("Timed out after " + timeoutMillis + " ms");
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** How many log lines hold the text. */
    public static long logged(String text) {
        // Matches are counted across all tags, and a line that holds the text twice still counts
        // once.
        return ShadowLog.getLogs().stream().filter(line -> line.msg.contains(text)).count();
    }
}
