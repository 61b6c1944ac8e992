/*
 * Robolectric tests of the About screen. Each test opens the activity after serving an ad config
 * with bannerRatio "0", clicks its cards and buttons, and reads the intents it starts from the
 * shadow application's queue. handle registers a fake store app for an intent, so the activity's
 * resolve checks find a handler. The last test checks the static getDeviceModel against
 * manufacturer and model values set through ShadowBuild.
 */
package com.bralezo.dualwhatsweb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.LinearLayout;

import com.bralezo.adlib.AdTesting;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private static final String MARKET_DETAILS = "market://details?id=com.bralezo.dualwhatsweb";
    private static final String WEB_DETAILS = "http://play.google.com/store/apps/details?id=com.bralezo.dualwhatsweb";

    /**
     * Holds the queue of started activities; each getNextStartedActivity call removes the intent
     * it returns.
     */
    private ShadowApplication host;
    private AboutActivity activity;

    @Before
    public void openScreen() throws Exception {
        AdTesting.serveConfig(AdTesting.bundledConfigWith("bannerRatio", "0"));
        host = shadowOf(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    /** Registers an app that handles the intent. */
    private static void handle(Intent intent) {
        // The ResolveInfo needs an ActivityInfo with package and class names to count as a match
        // in the shadow package manager.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store.example";
        info.activityInfo.name = "store.example.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void opensWithTitleAndBannerAndUpCloses() throws Exception {
        assertEquals("About us", activity.getSupportActionBar().getTitle());
        LinearLayout adView = activity.findViewById(R.id.adView);
        // The banner is added asynchronously after the ad library starts, so the test waits up to
        // 3 s for the container's single child.
        AdTesting.waitFor(() -> adView.getChildCount() == 1, 3000);
        assertTrue(adView.getChildAt(0) instanceof AdView);

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void developerCardOpensTheStoreSearchOnlyWhenSomeAppHandlesIt() {
        activity.findViewById(R.id.about_1).performClick();
        // With nothing registered for the search intent, the click starts nothing.
        assertNull(host.getNextStartedActivity());

        Intent search = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Developer"));
        handle(search);
        activity.findViewById(R.id.about_1).performClick();
        assertEquals(search.getData(), host.getNextStartedActivity().getData());
    }

    @Test
    public void rateNowOpensTheStorePageElseTheWebPage() {
        // Starting an activity that no app handles fails, as on a device.
        host.checkActivities(true);
        // With only the web page registered, the market start fails, so the activity falls back to
        // starting the web page.
        handle(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_DETAILS)));
        activity.findViewById(R.id.btn_ratenow).performClick();
        assertEquals(WEB_DETAILS, host.getNextStartedActivity().getDataString());

        // Once the market URI is handled too, it is started instead of the web page.
        handle(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_DETAILS)));
        activity.findViewById(R.id.btn_ratenow).performClick();
        assertEquals(MARKET_DETAILS, host.getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackMailsTheDeveloperWithDeviceDetails() {
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Pixel 8");
        activity.findViewById(R.id.btn_feedbak).performClick();
        Intent chooser = host.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send Email", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is the app name followed directly by its version, with no space between
        // them.
        assertEquals("Dual Web1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // SystemVersion 35 is the SDK level the test runs under. The display height that follows
        // depends on the emulated screen, so only the text up to it is checked.
        assertTrue(body, body.contains(" Device :Google Pixel 8\n SystemVersion:35\n Display Height  :"));
    }

    @Test
    public void shareCardSharesTheStoreLink() {
        activity.findViewById(R.id.CardViewShare).performClick();
        Intent chooser = host.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // The text has nothing between "Check out" and the comma. Its link uses https, while the
        // rate button's web page uses http.
        assertEquals("Check out , the free app Dual Web. https://play.google.com/store/apps/details?id=com.bralezo.dualwhatsweb",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deviceModelNamesTheManufacturerOnce() {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("samsung sm-g900f");
        assertEquals("Samsung Sm-g900f", AboutActivity.getDeviceModel());
        ShadowBuild.setManufacturer("lge");
        ShadowBuild.setModel("lg-x power");
        assertEquals("Lge lg-x power", AboutActivity.getDeviceModel());
        ShadowBuild.setManufacturer("lg-x");
        assertEquals("Lg-x Power", AboutActivity.getDeviceModel());
        // The check is case-sensitive.
        ShadowBuild.setManufacturer("Samsung");
        ShadowBuild.setModel("samsung x");
        assertEquals("Samsung samsung x", AboutActivity.getDeviceModel());
    }
}
