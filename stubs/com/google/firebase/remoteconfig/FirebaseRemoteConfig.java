/*
 * Stand-in for Firebase Remote Config. Its server is replaced by a local JSON object file named
 * by the system property remoteconfig.file: fetch reads the file's keys and string values; with
 * no such property or an unreadable file the fetch task fails with that exception. getString
 * gives the activated value, else the default, else "".
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class FirebaseRemoteConfig {
    public static final String FILE_PROPERTY = "remoteconfig.file";
    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();
    private Map<String, String> fetched = null;
    private Map<String, String> activated = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
    }

    public synchronized String getString(String key) {
        if (activated.containsKey(key)) {
            return activated.get(key);
        }
        Object value = defaults.get(key);
        return value == null ? "" : value.toString();
    }

    /** Reads the values now; cacheExpirationSeconds has no meaning without a server. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        // The returned task is already complete here, unlike the SDK, whose fetch finishes later,
        // off the calling thread, after a network round trip.
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        try {
            String file = System.getProperty(FILE_PROPERTY);
            if (file == null) {
                throw new FileNotFoundException("No " + FILE_PROPERTY + " is set");
            }
            JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.getString(key));
            }
            synchronized (this) {
                fetched = values;
            }
            source.setResult(null);
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }

    /** Makes the last fetched values current; false when there were none to activate. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        activated = fetched;
        fetched = null;
        return true;
    }
}
