/*
 * Parses the install-referrer broadcast into a shared key/value table and notifies a registered
 * callback once parsing is done. onReceive runs only on the first broadcast. It records the
 * device's local IPv4 address, then splits and decodes the "referrer" extra. When ext is "kimia"
 * and kp is non-empty, it fires a background HTTP GET. The ReceiverState and notified flag make
 * sure the callback runs once, whether it is registered before or after parsing finishes.
 * getParams and getParamKeys then expose the table to the consumer.
 */
package com.bralezo.referlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

class ReferrerReceiver extends BroadcastReceiver {
    /**
     * Shared receiver read by getInstance; every construction replaces it, so the most recently
     * built object is the one consumers see.
     */
    static ReferrerReceiver instance;
    static Runnable callback;
    private ReceiverState state = ReceiverState.NOT_STARTED;
    String baseUrl = "http://sign.tracking-host.example/conversion_get/pixel.jpg?kp=";

    /**
     * Matches keys ending in "_bsc"; the captured group is the key without that suffix, e.g.
     * "name_bsc" becomes "name".
     */
    String bscPattern = "(.*)_bsc$";
    Hashtable<String, String> params;
    boolean notified = false;

    public ReferrerReceiver(){
        ReferrerReceiver.instance = this;
        this.params = new Hashtable<String, String>();
    }

    // URL-decodes the value; keys ending in "_bsc" lose the suffix and get a Base64-decoded value
    private KeyValuePair stripBscSuffix(KeyValuePair keyValuePair){
        // Values are URL-decoded again here even though onReceive already decoded the whole
        // string, so "%2541" ends up as "A" after both passes.
        keyValuePair.value = urlDecode(keyValuePair.value);
        if(keyValuePair.key.matches(this.bscPattern)) {
            String keyNoSuffix = keyValuePair.key.replaceAll(this.bscPattern, "$1");
            String valueDecoded = decodeBase64(keyValuePair.value);
            keyValuePair = new KeyValuePair(keyNoSuffix, valueDecoded);
        }
        return keyValuePair;
    }

    public static ReferrerReceiver getInstance(){
        if(instance == null){
            instance = new ReferrerReceiver();
        }
        return instance;
    }

    /**
     * With a wifi connection only the wlan0 interface is searched; otherwise every interface is.
     * The first non-loopback IPv4 address on an interface that is up wins. Returns "" when nothing
     * matches or the interfaces cannot be listed.
     */
    static String getLocalIpAddress(Context context) {
        try {
            String connType = ReferrerReceiver.getConnectionType(context);
            boolean check = connType.equals("wifi");
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                if( !check || (check && intf.getName().equals("wlan0")) ) {
                    for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address && intf.isUp()) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            log("Can't get ip address: " + ex.getMessage());
        }
        return "";
    }

    private String decodeBase64(String encoded){
        // Flag 0 is Base64.DEFAULT; the bytes become a String in the platform default charset.
        byte[] decoded = Base64.decode(encoded, 0);
        return new String(decoded);
    }

    private void parseParams(String params, Hashtable<String, String> result){
        // Pairs are separated by "&"; each pair is handled on its own, so a malformed one is
        // logged and skipped without stopping the rest.
        String [] paramsSplit = params.split("&");
        for(int i = 0; i < paramsSplit.length; i++){
            parseAndAdd(paramsSplit[i], result);
        }
    }

    private void logParams(Hashtable<String, String> params){
        log("**************");
        Enumeration<String> keys = params.keys();
        String key;
        while(keys.hasMoreElements()){
            key = keys.nextElement();
            log("Param: " + key + " \t " + params.get(key));
        }
    }

    /**
     * Maps the active network's type to a short label; returns "none" when the context is null or
     * no network is connected or connecting.
     */
    static String getConnectionType(Context context){
        String result = "none";

        if(context != null){
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = conMan.getActiveNetworkInfo();

            if( activeNetwork != null && activeNetwork.isConnectedOrConnecting()){
                switch (activeNetwork.getType()){
                    case ConnectivityManager.TYPE_BLUETOOTH:
                        result = "bluetooth";
                        break;
                    case ConnectivityManager.TYPE_DUMMY:
                        result = "dummy";
                        break;
                    case ConnectivityManager.TYPE_ETHERNET:
                        result = "ethernet";
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                        result = "mobile";
                        break;
                    case ConnectivityManager.TYPE_VPN:
                        result = "vpn";
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        result = "wifi";
                        break;
                    case ConnectivityManager.TYPE_WIMAX:
                        result = "wimax";
                        break;
                    default:
                        result = "other";
                        break;
                }
            }
        }
        return result;
    }

    private String urlDecode(String encoded){
        String decoded = "";
        try {
            // A malformed percent sequence throws IllegalArgumentException, which is not caught
            // here and reaches the handler in onReceive; the unsupported-encoding case returns "".
            decoded = URLDecoder.decode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decoded;
    }

    private void parseAndAdd(String s, Hashtable<String, String> params) {
        // The limit of 2 keeps any further "=" in the value, so "a=b=c" gives key "a" and value
        // "b=c"; text with no "=" has one part and is dropped.
        String[] parts = s.split("=", 2);
        if(parts.length != 2) {
            log("ParseAndAdd - parts length != 2 for string \"" + s + "\"");
        } else {
            KeyValuePair keyValuePair = new KeyValuePair(parts[0], parts[1]);
            keyValuePair = stripBscSuffix(keyValuePair);

            if(keyValuePair.key.equals("ext_params")) {
                // ext_params carries a Base64-encoded nested query string; its pairs are parsed
                // into the same table, so they can overwrite keys already added.
                parseParams(decodeBase64(keyValuePair.value), params);
            } else {
                params.put(keyValuePair.key, keyValuePair.value);
            }
        }
    }

    private static void log(String message) {
        ReferLog.debug(message);
    }

    /**
     * Covers late registration: if parsing has already ENDED and nobody was notified, the callback
     * runs at once on the caller's thread.
     */
    public void setCallback(Runnable callback) {
        this.callback = callback;
        if(!this.notified && this.state == ReceiverState.ENDED){
            this.callback.run();
            this.notified = true;
        }
    }

    public Hashtable getParams(){
        return this.params;
    }

    public String[] getParamKeys(){
        // Returns a snapshot array of the current keys, so callers can iterate it while reading
        // values from getParams.
        return this.params.keySet().toArray(new String[0]);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Any broadcast after the first is ignored, because the state only ever moves forward
            // from NOT_STARTED.
            if(this.state == ReceiverState.NOT_STARTED) {
                this.state = ReceiverState.RUNNING;
                String params_string = intent.getStringExtra("referrer");
                log("**************");


                String localIP = getLocalIpAddress(context);
                if(!localIP.isEmpty()){
                    this.params.put("int_ip", localIP);
                }

                if (params_string != null) {
                    log(params_string);
                    // The whole referrer string is URL-decoded before splitting, so encoded "&"
                    // and "=" inside it act as separators.
                    parseParams(urlDecode(params_string), params);
                    logParams(this.params);

                    String ext = this.params.get("ext");

                    if (ext != null) {
                        if (ext.equals("kimia")) {
                            String kp = this.params.get("kp");

                            if (kp == null || kp.equals("")) {
                                log("No Enviamos: ");
                            } else {
                                log("EnviamosKP: ");
                                // The GET runs on an AsyncTask thread; onReceive does not wait for
                                // its result.
                                new PixelRequestTask().execute(kp);
                            }
                        } else {
                            log("El ext es " + ext + " . No hacemos nada");
                        }
                    }
                }
                log("**************");
                // Runs the callback only if one was already registered; otherwise setCallback runs
                // it later because the state is set to ENDED just after this.
                if(!this.notified && this.callback != null){
                    this.callback.run();
                    this.notified = true;
                }
                this.state = ReceiverState.ENDED;
            }
        } catch (Exception e){
            if(this.params == null){
                this.params = new Hashtable<String, String>();
            }
            // Failure details go into the table, so the callback still receives them as ordinary
            // parameters.
            this.params.put("exception", e.getClass().getName());
            this.params.put("exceptionmsg", e.getMessage());

            // Ends the lifecycle on failure so the callback is run rather than left waiting
            // forever.
            if(this.state != ReceiverState.ENDED && this.callback != null){
                this.state = ReceiverState.ENDED;
                this.callback.run();
                this.notified = true;
            }
        }
    }

    public class PixelRequestTask extends AsyncTask<String, Void, Integer> {

        /**
         * Only kp[0] is used; it is URL-encoded onto baseUrl. Returns the HTTP status code, or -1
         * if building the URL, connecting or reading the response throws.
         */
        protected Integer requestPixel(String ... kp){
            Integer responseCode = -1;
            try{
                URL url = new URL(baseUrl + URLEncoder.encode(kp[0], "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                responseCode = connection.getResponseCode();
                connection.disconnect();

                ReferLog.debug("Response Code: " + responseCode);
            } catch(Exception e) {
                ReferLog.debug("Error: " + e);
            }
            return responseCode;
        }

        /**
         * Empty hook that onPostExecute calls on the main thread with the status code.
         */
        protected void onResult(Integer result){
        }

        @Override
        protected Integer doInBackground(String ... kp) {
            return requestPixel(kp);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onResult(result);
        }

    }

    /**
     * Mutable holder for one parsed pair; stripBscSuffix may rewrite its value or return a new
     * pair.
     */
    private class KeyValuePair{
        public String key;
        public String value;

        KeyValuePair(String key, String value){
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString(){
            return "Key: " + this.key + " - Value: " + this.value;
        }
    }

    /**
     * Lifecycle of the single parse: NOT_STARTED until the first broadcast, RUNNING while parsing,
     * ENDED afterwards, including after a failure.
     */
    private enum ReceiverState {
        NOT_STARTED, RUNNING, ENDED
    }

}
