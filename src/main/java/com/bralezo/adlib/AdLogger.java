/*
 * Wraps android.util.Log under one shared tag and puts the calling thread's id in brackets before
 * every message. Debug output depends on isShipping, while info, error and exception output is
 * always written.
 */
package com.bralezo.adlib;

import android.util.Log;

class AdLogger {
    static String TAG = "EXAMPLE-ADLIB";

    static boolean isShipping = "".equals("shipping");

    private static String threadPrefix() {
        Thread t = Thread.currentThread();
        // For example, a call on thread 1 logs "[1] " followed by the message.
        return "[" + t.getId() + "] ";
    }

    public static void logDebug(final String message) {
        if (!isShipping)
            Log.d(TAG, threadPrefix() + message);
    }

    public static void logException(final String message, final Throwable throwable) {
        Log.e(TAG, threadPrefix() + message, throwable);
    }

    public static void logInfo(final String message) {
        Log.i(TAG, threadPrefix() + message);
    }

    public static void logError(final String message) {
        Log.e(TAG, threadPrefix() + message);
    }
}
