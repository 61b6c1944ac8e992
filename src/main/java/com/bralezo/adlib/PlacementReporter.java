/*
 * Sends a placement report on a background thread. It posts the app name, ad type and placement id
 * as a JSON body to a fixed HTTP endpoint and logs the response message. Any exception is logged
 * and swallowed, and the result is always null.
 */
package com.bralezo.adlib;

import android.os.AsyncTask;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class PlacementReporter extends AsyncTask {
    /**
     * params must hold exactly three strings in the order app name, ad type, placement id.
     */
    protected String doInBackground(String... params) {
        HttpURLConnection client = null;
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.accumulate("appName", params[0]);
            jsonParam.accumulate("adType", params[1]);
            jsonParam.accumulate("placementId", params[2]);
            String body = jsonParam.toString();

            URL url = new URL("https://placement-api.example/v1/invalidplacement");
            client = (HttpURLConnection) url.openConnection();
            client.setDoInput(true);
            client.setDoOutput(true);

            // The length is the UTF-8 byte count rather than the character count. For example, "é"
            // counts as 2.
            client.addRequestProperty("Content-Length", Integer.toString(body.getBytes("UTF-8").length));
            client.addRequestProperty("Content-Type", "application/json");
            client.setRequestMethod("POST");

            OutputStreamWriter wr = new OutputStreamWriter(client.getOutputStream(), "UTF-8");
            wr.write(body);
            wr.flush();
            wr.close();

            client.connect();
            AdLogger.logDebug(client.getResponseMessage());
        } catch (Exception e) {
            AdLogger.logError(e.toString());
        } finally {
            if (client != null) client.disconnect();
        }
        return null;
    }

    /**
     * The raw AsyncTask calls this Object[] overload. The cast succeeds because reportPlacement
     * passes a String[].
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground((String[]) params);
    }
}
