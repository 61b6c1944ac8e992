/*
 * Tests the app's push message service by delivering intents to it the way Firebase Messaging
 * would. A message with a notification body must log that body under the FCM tag, and a data-only
 * message must log nothing there.
 */
package com.bralezo.pushlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /** Delivers a message as the host does: to the service that the manifest names for the action. */
    private static void deliver(Intent message) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        message.setAction("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(message, 0);
        // Exactly one service in the manifest must claim the messaging action.
        assertEquals(1, services.size());
        Class<? extends Service> service = Class.forName(services.get(0).serviceInfo.name).asSubclass(Service.class);
        // startCommand with flags 0 and start id 1 hands the intent to the service after create,
        // in the same order the system uses.
        Robolectric.buildService(service, message).create().startCommand(0, 1);
    }

    @Test
    public void messageWithANotificationLogsItsBody() throws Exception {
        // gcm.notification.body is the extra key Firebase Messaging reads a notification's body
        // from.
        deliver(new Intent().putExtra("gcm.notification.body", "Hello there"));
        assertEquals("Message Notification Body: Hello there", ShadowLog.getLogsForTag("FCM").get(0).msg);
    }

    @Test
    public void messageWithoutANotificationLogsNothing() throws Exception {
        deliver(new Intent().putExtra("score", "7"));
        assertTrue(ShadowLog.getLogsForTag("FCM").isEmpty());
    }
}
