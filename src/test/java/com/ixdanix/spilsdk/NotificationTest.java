/*
 * Tests device registration for push messages, the handling of incoming pushes, notification
 * events, and local notifications shown at once or through alarms. Robolectric shadows of the
 * notification and alarm managers show what the SDK posted, and services are created and started
 * by hand so that their work runs inside the test.
 */
package com.ixdanix.spilsdk;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.ixdanix.spilsdk.utils.gcm.GCMListenerService;
import com.ixdanix.spilsdk.utils.gcm.GCMRegistrationIntentService;
import com.ixdanix.spilsdk.utils.gcm.GCMUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends SdkTestBase {

    /**
     * The same application whose package manager SdkTestBase prepared with Play services.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Shadow of the notification manager, used to count and read posted notifications.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) application.getSystemService(Application.NOTIFICATION_SERVICE));
    }

    @Test
    public void registerDevice() throws Exception {
        List<String> broadcasts = new ArrayList<>();
        // Records REGISTRATION_COMPLETE broadcasts to tell when registration has finished.
        android.support.v4.content.LocalBroadcastManager.getInstance(application).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new android.content.IntentFilter(GCMRegistrationIntentService.REGISTRATION_COMPLETE));
        // A null sender ID starts no registration service.
        sdk.registerDevice(null);
        assertNull(shadowOf(application).getNextStartedService());
        sdk.registerDevice("1234");
        Intent started = shadowOf(application).getNextStartedService();
        // The started service does not run by itself; building and starting it here performs the
        // registration.
        Robolectric.buildService(GCMRegistrationIntentService.class, started).create().startCommand(0, 1);
        // Registration is done once a GCM ID is stored and the completion broadcast has been sent.
        waitFor(() -> GCMUtils.getGCMID(application) != null && !broadcasts.isEmpty());
        sdk.trackEvent(event("registered"));
        // Events tracked afterwards carry the stored GCM ID as gcmId.
        assertEquals(GCMUtils.getGCMID(application), awaitReceived("registered").getJSONObject("data").getString("gcmId"));

        // Without Play services, registerDevice starts no service even with a sender ID.
        shadowOf(application.getPackageManager()).deletePackage("com.google.android.gms");
        sdk.registerDevice("1234");
        assertNull(shadowOf(application).getNextStartedService());
    }

    /**
     * Delivers a push by starting the listener service; a null message leaves the extra out.
     */
    private void push(String message) {
        Intent intent = new Intent(application, GCMListenerService.class);
        if (message != null) {
            intent.putExtra("message", message);
        }
        Robolectric.buildService(GCMListenerService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushNotifications() throws Exception {
        List<String> heard = new ArrayList<>();
        sdk.setNotificationDataCallbacks(heard::add);
        // A notification push posts one system notification with the message as its text and
        // reaches the data callback.
        push("{\"type\":\"notification\",\"data\":{\"id\":\"p1\",\"message\":\"Come back!\"}}");
        assertEquals(1, notifications().size());
        assertEquals("Come back!", notifications().getAllNotifications().get(0).extras.getString("android.text"));
        // After disableNotifications, a push still reaches the callback and the backend but posts
        // nothing, and a push without a message reaches neither, which gives one notification and
        // two callbacks.
        sdk.disableNotifications();
        push("{\"type\":\"notification\",\"data\":{\"id\":\"p2\",\"message\":\"Hidden\"}}");
        push(null);
        assertEquals(1, notifications().size());
        assertEquals(2, heard.size());
        flush();
        assertEquals("false", received("notification").getJSONObject("data").getString("showNotification"));
        assertEquals("p2", received("notification").getJSONObject("data").getString("pushNotificationId"));
    }

    @Test
    public void sendNotificationEvent() throws Exception {
        // The three arguments become action, pushNotificationId and showNotification in the event
        // data; checking with contains accepts any key order.
        sdk.sendNotificationEvent("opened", "p3", true);
        String data = awaitReceived("notification").getJSONObject("data").toString();
        assertTrue(data.contains("\"action\":\"opened\"") && data.contains("\"pushNotificationId\":\"p3\"") && data.contains("\"showNotification\":true"));
    }

    @Test
    public void localNotifications() throws Exception {
        // The arguments are the count as text, the message and the notification ID; "3" shows up
        // as the notification's number.
        sdk.showLocalNotification("3", "Lives are full", 5);
        assertEquals("Lives are full", notifications().getNotification(5).extras.getString("android.text"));
        assertEquals(3, notifications().getNotification(5).number);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Application.ALARM_SERVICE));
        Date at = new Date(System.currentTimeMillis() + 60000);
        // The alarm is set for exactly the given date; sending its PendingIntent and idling the
        // main looper shows notification 6 and tracks an event named after the second argument.
        sdk.scheduleLocalNotification(at, "livesFull", "Lives are full again", 6);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(at.getTime(), alarm.getTriggerAtMs());
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lives are full again", notifications().getNotification(6).extras.getString("android.text"));
        awaitReceived("livesFull");

        // Cancelling removes both the pending alarm and any posted notification with that ID.
        sdk.scheduleLocalNotification(at, "livesFull", "Lives are full again", 6);
        sdk.cancelLocalNotification(6);
        sdk.cancelLocalNotification(5);
        assertNull(alarms.getNextScheduledAlarm());
        assertNull(notifications().getNotification(6));
        assertNull(notifications().getNotification(5));
    }
}
