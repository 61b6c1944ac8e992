/*
 * Stand-in for Firebase Cloud Messaging's message: the notification is null when the message has
 * none, and its body is taken from the extra gcm.notification.body.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

public final class RemoteMessage {
    private final Bundle data;

    RemoteMessage(Bundle data) {
        this.data = data;
    }

    public Notification getNotification() {
        String body = data.getString("gcm.notification.body");
        return body == null ? null : new Notification(body);
    }

    public static final class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
