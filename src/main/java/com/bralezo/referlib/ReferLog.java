/*
 * Static logging helpers that write to logcat under one shared tag and prefix each message with
 * the calling thread's id in brackets, for example "[2] message".
 */
package com.bralezo.referlib;

import android.util.Log;

class ReferLog {
    static String tag = "GAMESTUDIO-REFERLIB";
    static boolean isShipping = "".equals("shipping");

    private static String threadPrefix(){
        long threadId = Thread.currentThread().getId();
        return "[" + threadId + "] ";
    }

    public static void debug(String message){
        // Debug output is dropped when isShipping is true; info and error always log.
        if(!isShipping) Log.d(tag, threadPrefix() + message);
    }

    public static void info(String message){
        Log.i(tag, threadPrefix() + message);
    }

    public static void error(String message){
        Log.e(tag, threadPrefix() + message);
    }
}
