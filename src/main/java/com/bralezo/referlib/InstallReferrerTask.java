/*
 * Turns parsed install-referrer parameters into one Firebase Analytics "install" event. init keeps
 * the Android id and the Analytics handle in static fields and registers the single shared
 * instance as the ReferrerReceiver callback. The receiver runs that callback once its parsing
 * ends. run then copies every parameter into a Bundle, sets the "source" user property and a
 * generated user id, and logs the event.
 */
package com.bralezo.referlib;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Hashtable;
import java.util.Random;

class InstallReferrerTask implements Runnable {

    static InstallReferrerTask instance;
    static FirebaseAnalytics analytics;
    static String androidId = "";
    boolean sent = false;

    public static void init(Context context){
        if(instance == null) {
            instance = new InstallReferrerTask();
        }

        if(context != null){
            ReferLog.info("InstallReferrer::Init: context class is: " + context.getClass().getName());
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            analytics = FirebaseAnalytics.getInstance(context);
        }
        // Without an Analytics handle the callback is never registered, so no event is logged; a
        // later init with a non-null context can still register it.
        if(analytics != null) {
            ReferrerReceiver.getInstance().setCallback(instance);
        } else {
            ReferLog.error("Install Referrer: could not get access to the Firebase instance.");
        }
    }

    @Override
    public void run() {
        Hashtable ht = new Hashtable();
        Bundle bundle = new Bundle();
        try{
            ReferrerReceiver receiver = ReferrerReceiver.getInstance();
            String[] paramKeys = receiver.getParamKeys();
            ht = receiver.getParams();
            for(int i = 0; i < paramKeys.length; i++){
                String paramKey = paramKeys[i];
                String value = (String)ht.get(paramKey);

                if(paramKey.equals("kp")){
                    // Split kp into 30-character chunks: kp_0, kp_1, ...
                    int k = value.length() / 30;
                    int j = 0;
                    for(; j < k; j++){
                        bundle.putString("kp_" + j, value.substring(j * 30, (j+1) * 30));
                        ReferLog.debug("InstallReferrer kp_" + j + " - " + value.substring(j * 30, (j+1) * 30));
                    }
                    if(value.length() % 30 != 0){
                        bundle.putString("kp_" + j, value.substring(j * 30, value.length()));
                        ReferLog.debug("InstallReferrer kp_" + j + " - " + value.substring(j * 30, value.length()));
                    }
                } else {
                    bundle.putString(paramKey, value);
                    ReferLog.debug("InstallReferrer " + paramKey + " - " + value);
                }
            }

            if(bundle.containsKey("source")) {
                String source = bundle.getString("source");
                analytics.setUserProperty("source", source);
            }

            // User id seeded from the Android id characters and the current time
            long timeStamp = System.currentTimeMillis();
            // The seed is the sum of the Android id's character codes plus the current millisecond
            // time; for an id "ab" that is 97 + 98 = 195 + timeStamp. The random long is then
            // formatted as "T" followed by upper-case hex digits.
            int androidId_num = 0;
            for (int j = 0; j < androidId.length(); j++) {
                androidId_num += androidId.charAt(j);
            }
            long uid = new Random(androidId_num + timeStamp).nextLong();
            String format_string = String.format("T%X",uid);

            analytics.setUserId(format_string);
            analytics.logEvent("install", bundle);
            // Marks the event as logged so the failure path below does not log it a second time.
            sent = true;
        }
        catch(Exception e){
            ht.put("javaexception", e.getClass().getName());
            ht.put("javaexceptionmsg", e.getMessage());

            // If something fails before the event is logged, it is still logged with whatever
            // parameters were copied into the bundle before the exception.
            if(!sent){
                analytics.logEvent("install", bundle);

            }
        }
    }

}
