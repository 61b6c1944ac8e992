/*
 * Shows an About screen where four clickable views each hand off to another app through an Intent:
 * the developer's store search, the store page for rating, an email draft for feedback, and a
 * share sheet. onCreate inflates the layout, then sets up the action bar and listeners, then shows
 * the banner ad. The Up button closes the screen. The feedback email body carries the device
 * model, SDK level and screen size, and the model name comes from the capitalize helper.
 */
package com.bralezo.dualwhatsweb;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.bralezo.adlib.AdBannerSize;
import com.bralezo.adlib.AdManager;

public class AboutActivity extends AppCompatActivity {
 /**
  * Shared by the click listeners, and each click assigns a fresh Intent before starting it, so
  * nothing carries over between clicks.
  */
 Intent i;
 CardView developer, share;
 Button rateNow, feedBack;


    /**
     * Uppercases the first letter of each whitespace-separated word and leaves all other
     * characters as they are. Null or empty input is returned unchanged. A non-letter does not
     * clear the flag, so "1plus one" becomes "1Plus One".
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    /**
     * Avoids naming the maker twice when the model already starts with it. Manufacturer "Google"
     * with model "Google Pixel" gives "Google Pixel", while "samsung" with "SM-G950F" gives
     * "Samsung SM-G950F". The prefix test is case-sensitive, and the model is capitalized only in
     * the first branch.
     */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private void setupToolbar() {
        // The action bar can be absent depending on the theme, so the title and Up arrow are set
        // only when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("About us");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }}

    private void setupViews() {
        // These lookups need the layout inflated by setContentView, which onCreate calls before
        // this method.
        developer = findViewById(R.id.about_1);
        share = findViewById(R.id.CardViewShare);
        feedBack = findViewById(R.id.btn_feedbak);
        rateNow = findViewById(R.id.btn_ratenow);

        developer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                i = new Intent(Intent.ACTION_VIEW);

                i.setData(Uri.parse("market://search?q=pub:" + getString(R.string.developer_name)));

                // Starts the store search only when some activity can handle the market URI, so a
                // device without a store app ignores the click instead of throwing.
                if (getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY).size() >= 1) {
                    startActivity(i);
                }

            }
        });
        rateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tries the store app first and falls back to the web page for the same package
                // when nothing handles the market scheme.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }

        });

        feedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String deviceMessage;
                int height, width;

                // Screen size in pixels is read at click time, so it reflects the current display
                // metrics.
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                height = displaymetrics.heightPixels;
                width = displaymetrics.widthPixels;

                PackageManager manager = getApplicationContext().getPackageManager();
                PackageInfo info = null;
                try {
                    info = manager.getPackageInfo(
                            getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String app_version = info.versionName;

                i = new Intent(Intent.ACTION_SEND);
                // The rfc822 type steers the chooser toward email apps.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.developer_email)});
                // The subject is the app name followed directly by versionName, with no separator
                // between them.
                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + app_version);
                // The body lists model, SDK level and the pixel dimensions read above, then leaves
                // space for the user to describe the problem.
                deviceMessage = "\n" + " Device :" + getDeviceModel() + "\n" + " SystemVersion:" + Build.VERSION.SDK_INT + "\n" + " Display Height  :" + height + "px" + "\n" + " Display Width  :" + width + "px" + "\n\n Please write your problem to us we will try our best to solve it ..\n";
                i.putExtra(Intent.EXTRA_TEXT, deviceMessage);
                startActivity(Intent.createChooser(i, "Send Email"));

            }
        });


        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.setType("text/plain");
                String shareText = "Check out , the free app "
                        + getResources().getString(R.string.app_name)
                        + ". https://play.google.com/store/apps/details?id="
                        + getPackageName();
                i.putExtra(Intent.EXTRA_TEXT, shareText);
                // Always shows a chooser, so the user picks the target app even when a default is
                // set.
                Intent chooser = Intent.createChooser(i, "Share toucher");
                startActivity(chooser);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);



        setupToolbar();
        setupViews();
        // The ad library is initialized before the banner is requested into this layout's adView
        // container.
        AdManager.init(this);
        AdManager.showBanner(findViewById(R.id.adView), AdBannerSize.SMART);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up finishes this activity, returning to whatever started it rather than to a
                // fixed parent screen.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
