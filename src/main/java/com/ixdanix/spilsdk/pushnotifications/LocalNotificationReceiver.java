/*
 * Runs when a scheduled alarm broadcast arrives. It reads the counter, popup name and event name
 * from the intent's extras, asks the shared SpilSdk to show the notification, and then tracks an
 * event under the given name.
 */
package com.ixdanix.spilsdk.pushnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;

/**
 * Receives the alarm of a scheduled local notification: shows it and tracks its event.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SpilSdk sdk = SpilSdk.getInstance(context);
        // A missing counter extra reads as 0. The same number is passed both as a string and as an
        // int.
        int counter = intent.getIntExtra("counter", 0);
        sdk.showLocalNotification(String.valueOf(counter), intent.getStringExtra("popupName"), counter);
        Event event = new Event();
        event.setName(intent.getStringExtra("eventName"));
        sdk.trackEvent(event);
    }
}
