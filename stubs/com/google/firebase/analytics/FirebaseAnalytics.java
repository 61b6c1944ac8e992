/*
 * Stand-in for Firebase Analytics: instead of sending, each call writes one log line (tag
 * FirebaseAnalytics) naming the event or property and its values.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public final class FirebaseAnalytics {
    static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Any event name is logged in this stub, unlike the SDK, which rejects reserved or over-long
     * event names.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder("Event: ").append(name).append(" {");
        if (params != null) {
            String separator = "";
            for (String key : new TreeSet<>(params.keySet())) {
                line.append(separator).append(key).append('=').append(params.get(key));
                separator = ", ";
            }
        }
        Log.i(TAG, line.append('}').toString());
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "User property: " + name + "=" + value);
    }

    public void setUserId(String id) {
        Log.i(TAG, "User id: " + id);
    }
}
