/*
 * Holds the ad configuration as a JSON object. Its source is the Firebase Remote Config value
 * "ads_config2", with the bundled asset "tarkin-adlib.json" as a fallback that is also registered
 * as that value's default. init loads a config once, then starts a remote fetch. A fetch that
 * decodes successfully schedules a refresh in one hour and initializes AdManager's providers; a
 * failed fetch or decode retries after 6 minutes. All state is static and shares one refresh
 * timer.
 */
package com.bralezo.adlib;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsConfig {
    private static JSONObject config=null;
    private static FirebaseRemoteConfig remoteConfig=FirebaseRemoteConfig.getInstance();
    private static FirebaseAnalytics analytics=null;
    private static Runnable onFetched=null;
    private static ConfigRefreshTask refreshTask=null;
    private static Timer refreshTimer=null;
    private static long fetchStart=0;
    private static boolean firstFetchReported=false;

    /**
     * Returns "" when no config is loaded or the key is absent. For an array value, a random
     * element is returned on each call, so ["a","b"] gives either one. Other values come back
     * through optString.
     */
    public static String getString(String key)
    {
        String ret="";
        if (config==null) {
            AdLogger.logError("Ads Config is not initialized. Did you add the tarkin-adlib.json file to your project?");
            return "";
        }

        if (!config.has(key)) {
            AdLogger.logError("No config value for "+ key);
        }
        else {
            JSONArray values=config.optJSONArray(key);
            if (values!=null) {
                Random random=new Random();
                ret=values.optString(random.nextInt(values.length()),"");
            } else {
                ret = config.optString(key, "");
            }
        }
        return ret;
    }

    /**
     * analytics is obtained before loading because loadCachedConfig writes a user property through
     * it. fetchStart is recorded only when the timer is first created, so FetchTime measures from
     * the first init. A fetch starts on every call.
     */
    public static void init(Context context) {
        AdLogger.logInfo("AdsConfig Init");
        if (analytics==null)
            analytics = FirebaseAnalytics.getInstance(context);
        if (config==null) {
            loadLocalConfig(context);
        }
            if (refreshTimer==null)  {
                fetchStart=System.currentTimeMillis();
                refreshTimer=new Timer("RemoteConfigFetcher");
            }
            fetchRemoteConfig();
    }

    /**
     * A decodable cached remote value is preferred; the asset is read only when none exists. The
     * whole file is read with a single read call into a buffer sized by available().
     */
    private static void loadLocalConfig(Context context) {
        if (!loadCachedConfig()) //No cached entry
        {
            try {
                //Load local asset json
                InputStream is = context.getAssets().open("tarkin-adlib.json");
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                String configStr = new String(buffer, "UTF-8");
                config = new JSONObject(configStr);
                //Store the string as the remote config default
                HashMap<String, Object> map = new HashMap<>();
                map.put("ads_config2", configStr);
                remoteConfig.setDefaults(map);
            } catch (Exception ex) {
                AdLogger.logError("Error loading tarkin-adlib.json file: " + ex.getMessage());
            }
        }
    }

    /**
     * config is replaced only when the string parses, because a throwing constructor leaves the
     * old object in place. Returns false for an empty or undecodable value.
     */
    private static boolean loadCachedConfig() {
        String configStr=remoteConfig.getString("ads_config2");
        boolean loadOk=false;
        if (configStr!=null && !configStr.equals("")) {
            try {
                config = new JSONObject(configStr);
                if (config.has("configVersion")) {
                    analytics.setUserProperty("configVersion",config.optString("configVersion",""));
                }
                loadOk=true;
            } catch (Exception ex) {
                AdLogger.logError("Error decoding ads config json string: " + ex.getMessage());
            }
        }
        return loadOk;
    }

    private static void fetchRemoteConfig() {
        // Cancels any scheduled refresh so that only one refetch is ever pending.
        if (refreshTask!=null) {
            refreshTask.cancel();
            refreshTask=null;
        }

        // The argument is a cache expiration of 300 seconds. The fetched values are activated
        // before being read back through loadCachedConfig.
        remoteConfig.fetch(5*60L)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            remoteConfig.activateFetched();
                            if (loadCachedConfig()) {
                                refreshTask=new ConfigRefreshTask();
                                refreshTimer.schedule(refreshTask, 60*60*1000);
                                // Only the first successful fetch has an effect here; later ones
                                // find initialized already true.
                                AdManager.initProviders();
                                // The time to the first successful fetch is logged only once.
                                if (!firstFetchReported) {
                                    firstFetchReported=true;
                                    Long fetchTime=System.currentTimeMillis()-fetchStart;
                                    if (analytics!=null) {
                                        Bundle bundle=new Bundle();
                                        bundle.putLong("ms",fetchTime);
                                        analytics.logEvent("FetchTime",bundle);
                                    }
                                    AdLogger.logInfo("Config First Fetch (ms): "+fetchTime.toString());
                                }
                                if (onFetched!=null) onFetched.run();
                                AdLogger.logInfo("Config fetched ok");
                            }
                            else {
// The fetched config could not be decoded; try again in 6 minutes.
                                refreshTask=new ConfigRefreshTask();
                                refreshTimer.schedule(refreshTask, (60*60*1000)/10); //360000 , 6 minutes
                            }
                        }  else {
                            AdLogger.logException("Could not fetch Firebase Config",task.getException());
                            refreshTask=new ConfigRefreshTask();
                            refreshTimer.schedule(refreshTask, (60 * 60 * 1000)/10); //360000 , 6 minutes
                        }
                    }
                });
    }

   /**
    * Runs on the timer thread. It clears its own reference first so fetchRemoteConfig does not
    * cancel the running task.
    */
   private static class ConfigRefreshTask extends TimerTask {
        @Override
        public void run() {
            refreshTask=null;
            fetchRemoteConfig();
        }
    }

}
