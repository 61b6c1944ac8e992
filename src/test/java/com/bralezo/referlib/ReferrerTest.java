/*
 * Tests the install referrer receiver. install sends the store's INSTALL_REFERRER broadcast, idles
 * the main looper so it is delivered, and returns the lines logged under the FirebaseAnalytics
 * tag, from which the single install event is picked. Clearing ReferrerReceiver.instance before
 * each test makes the receiver act as on a fresh install. The tests check how referrer parameters
 * are split, decoded and reported.
 */
package com.bralezo.referlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {
    @Before
    public void newInstall() {
        ReferrerReceiver.instance = null;
        // A device has an Android id; the host leaves it unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5c1f3e2a9b8d7c6e");
    }

    /** Sends the store's install broadcast and gives the analytics lines logged since. */
    private static List<String> install(String referrer) {
        // Resetting the log first keeps only the lines this broadcast causes.
        ShadowLog.reset();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(context.getPackageName());
        if (referrer != null) {
            intent.putExtra("referrer", referrer);
        }
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(line -> line.msg).collect(Collectors.toList());
    }

    private static String base64(String text) {
        // NO_WRAP keeps the encoded text on one line, so no newline ends up inside the referrer.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    /** The parameters of the one install event among the analytics lines. */
    private static String installParameters(List<String> analytics) {
        List<String> events = analytics.stream().filter(line -> line.startsWith("Event: install {")).collect(Collectors.toList());
        assertEquals(1, events.size());
        return events.get(0);
    }

    @Test
    public void installBroadcastReportsTheReferrerOnce() throws Exception {
        String kp = "012345678901234567890123456789abc";
        // The referrer is percent-encoded: %3D stands for = and %26 for &.
        List<String> analytics = install("source%3Dpartner%26ext%3Dkimia%26kp%3D" + kp);
        String event = installParameters(analytics);
        assertTrue(event, event.contains("ext=kimia, "));
        // kp is 33 characters long, so it is reported in 30-character pieces: kp_0 holds the first
        // 30 and kp_1 holds abc.
        assertTrue(event, event.contains("kp_0=012345678901234567890123456789, kp_1=abc, "));
        assertTrue(event, event.endsWith("source=partner}"));
        assertTrue(analytics.contains("User property: source=partner"));
        assertTrue(analytics.toString(), analytics.stream().anyMatch(line -> line.matches("User id: T[0-9A-F]+")));
        // The tracking pixel is requested; its host can't be reached here.
        for (int wait = 0; wait < 100 && ShadowLog.getLogs().stream().noneMatch(line -> line.msg.contains("Error: java.net.UnknownHostException: sign.tracking-host.example")); wait++) {
            Thread.sleep(50);
        }
        assertTrue(ShadowLog.getLogs().stream().anyMatch(line -> line.msg.contains("Error: java.net.UnknownHostException: sign.tracking-host.example")));

        // instance is not cleared here, so this second broadcast must log no analytics line at
        // all.
        assertTrue(install("source%3Dother").isEmpty());
    }

    @Test
    public void referrerParsingRules() {
        // How this referrer is parsed: name_bsc is Base64-decoded and reported as name. ext_params
        // is decoded and split into its own a and b parameters. lonely has no = and is dropped. A
        // kp of exactly 30 characters gives only kp_0.
        String event = installParameters(install("name_bsc%3D" + base64("Jane Doe") + "%26ext_params%3D" + base64("a=1&b=2") + "%26lonely%26kp%3D012345678901234567890123456789"));
        assertTrue(event, event.contains("a=1, b=2, "));
        assertTrue(event, event.contains("kp_0=012345678901234567890123456789, "));
        assertFalse(event, event.contains("kp_1"));
        assertTrue(event, event.contains("name=Jane Doe}"));
        assertFalse(event, event.contains("lonely"));
        assertFalse(event, event.contains("_bsc"));

        // Cleared again so the next broadcast counts as a new install, this time with no referrer
        // extra at all.
        ReferrerReceiver.instance = null;
        event = installParameters(install(null));
        // Without a referrer, the install event still appears but carries no kp parameter.
        assertFalse(event, event.contains("kp"));
    }
}
