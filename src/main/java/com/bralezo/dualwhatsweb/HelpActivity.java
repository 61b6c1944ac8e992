/*
 * Shows a FAQ as an expandable list. populateFaq builds a question list plus a map from each
 * question's text to its answer lines, and onCreate passes both to FaqAdapter, attaches the
 * adapter to the list view and shows a banner ad. The permission question and its answer are added
 * only on API 23 and later. Back and the action bar's Up button both just finish the activity.
 */
package com.bralezo.dualwhatsweb;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.bralezo.adlib.AdBannerSize;
import com.bralezo.adlib.AdManager;

public class HelpActivity extends AppCompatActivity {

    ExpandableListView faqList;
    FaqAdapter faqAdapter;
    /**
     * Keyed by the exact question text, so every question must be unique or a later answer would
     * replace an earlier one.
     */
    HashMap<String, List<String>> answers;
    List<String> questions;


    private void populateFaq() {
        // API 23 is where runtime permissions begin, which is why the permissions entry appears
        // only from that level.
        final boolean isMarshmallowOrLater = Build.VERSION.SDK_INT >= 23;

        questions = new ArrayList<>();
        answers = new HashMap<>();

        // Add questions
        questions.add("How to use?");
        questions.add("Why sometimes it take too much time?");
        if (isMarshmallowOrLater) {
            questions.add("Why Storage, Camera and Microphone permission is required?");
        }
        List<String> c1 = new ArrayList<String>();
        List<String> c2 = new ArrayList<String>();
        // c3 is always created but filled and stored only on API 23 and later.
        List<String> c3 = new ArrayList<String>();

        // Add answers
        c1.add("1> Open WhatApp on your phone \n 2> Click Menu > WhatsApp Web \n 3> Scan QR Code from your phone");
        c2.add("Because it is totaly depending on your internet speed.");
        if (isMarshmallowOrLater) {
            c3.add("We need storage permission to save status on your device, Camera permission to use camera and Microphone is use for sent voice.");
        }
        // Add answers to questions
        answers.put(questions.get(0), c1);
        answers.put(questions.get(1), c2);
        if (isMarshmallowOrLater) {
            answers.put(questions.get(2), c3);
        }
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes this screen, the same as the Up button.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("FAQs");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }





        faqList = findViewById(R.id.lvExp);
        // populateFaq has to run before the adapter is built, because it creates the lists the
        // adapter receives.
        populateFaq();
        faqAdapter = new FaqAdapter(HelpActivity.this, questions, answers);
        faqList.setAdapter(faqAdapter);
        AdManager.init(this);
        AdManager.showBanner(findViewById(R.id.adView), AdBannerSize.SMART);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
