/*
 * Compares the app's current versionName with the one stored under spilAppVersion, and tracks an
 * install or update event through SpilSdk when they differ.
 */
package com.ixdanix.spilsdk.utils.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;

public class DeviceUtil {

    /**
     * Tracks install on the first run and update when the app's version differs from the last run's.
     */
    public static void reportAppStatus(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String lastVersion = preferences.getString("spilAppVersion", null);
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info nothing is tracked or stored, so the check runs again next
            // time.
            return;
        }
        if (lastVersion == null || !lastVersion.equals(version)) {
            Event event = new Event();
            event.setName(lastVersion == null ? "install" : "update");
            SpilSdk.getInstance(context).trackEvent(event);
            // Stored after tracking, so the same version is not reported twice. For example,
            // stored 1.0 and current 1.1 tracks update and stores 1.1, and a later run on 1.1 does
            // nothing.
            preferences.edit().putString("spilAppVersion", version).apply();
        }
    }
}
