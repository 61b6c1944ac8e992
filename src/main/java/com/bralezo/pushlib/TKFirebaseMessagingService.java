/*
 * Receives incoming Firebase Cloud Messaging messages and, when one carries a notification
 * payload, writes its body to the debug log under the FCM tag; data-only messages are ignored.
 */
package com.bralezo.pushlib;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class TKFirebaseMessagingService extends FirebaseMessagingService {

    private static String logTag = "FCM";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(logTag, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }
}
