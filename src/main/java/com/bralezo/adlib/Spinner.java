/*
 * Shows a full-screen activity that covers the screen while a full-screen ad is loading. The
 * static instance and canShow handle the case where close runs before the activity has been
 * created. Back presses are ignored so the spinner can only be dismissed through close.
 */
package com.bralezo.adlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Spinner extends Activity {
    static Spinner instance=null;
    static boolean canShow=true;
    boolean shown=false;

    /**
     * Resetting canShow allows the next show. If the activity has not been created yet, only the
     * flag changes, and onCreate finishes it.
     */
    public static void close() {
        canShow=true;
        if (instance!=null)  {
            instance.finish();
            instance=null;
            AdLogger.logDebug("Spinner Close");
        }
    }

    public static void show(Activity activity) {
        if (canShow) {
            canShow= false;
            AdLogger.logDebug("ShowSpinner");
            activity.startActivity(new Intent(activity,Spinner.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spinner);
        AdLogger.logDebug("Spinner onCreate");
        // A second copy finishes at once. If close already ran before this activity was created,
        // canShow is true again, so the spinner closes itself immediately.
        if (instance!=null) {
            finish();
            AdLogger.logDebug("Spinner: early finish");
        }
        else {
            instance=this;
            if (canShow) close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when this is the tracked copy, so a duplicate finishing early does not drop
        // the real instance.
        if (instance==this) instance=null;
    }

    public void onBackPressed() {
        //Disabled back button
    }

}
