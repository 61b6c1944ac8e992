/*
 * Robolectric tests of the FAQ screen. Every test first serves an ad config with bannerRatio "0",
 * then builds HelpActivity. The tests check its action bar, its expandable list of questions and
 * answers, the banner that arrives later, and that back and up both finish it.
 */
package com.bralezo.dualwhatsweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.ActionBar;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralezo.adlib.AdTesting;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    @Before
    public void serveAdConfig() throws Exception {
        AdTesting.serveConfig(AdTesting.bundledConfigWith("bannerRatio", "0"));
    }

    @Test
    public void opensWithTitleFaqsAnswersAndBanner() throws Exception {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ActionBar bar = activity.getSupportActionBar();
        assertEquals("FAQs", bar.getTitle());
        // The up arrow is on when the DISPLAY_HOME_AS_UP bit is set in the display options.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        ExpandableListView list = activity.findViewById(R.id.lvExp);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Why Storage, Camera and Microphone permission is required?", list.getExpandableListAdapter().getGroup(2));
        list.expandGroup(1);
        // Idling the looper lets the list lay out the expanded rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts visible rows. After group 1 is expanded, row 0 is group 0, row 1 is
        // group 1's question and row 2 its first answer. This holds only while the list sits at
        // its top.
        assertEquals("Why sometimes it take too much time?", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals("Because it is totaly depending on your internet speed.", ((TextView) list.getChildAt(2)).getText().toString());

        LinearLayout adView = activity.findViewById(R.id.adView);
        AdTesting.waitFor(() -> adView.getChildCount() == 1, 3000);
        assertTrue(adView.getChildAt(0) instanceof AdView);
    }

    @Test
    public void backAndUpCloseTheScreen() {
        // Each check uses its own fresh activity, since the first one is already finishing.
        HelpActivity back = Robolectric.buildActivity(HelpActivity.class).setup().get();
        back.onBackPressed();
        assertTrue(back.isFinishing());

        HelpActivity up = Robolectric.buildActivity(HelpActivity.class).setup().get();
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
    }
}
