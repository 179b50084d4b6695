/*
 * Keeps the session start in a static field, in memory only. The session id and the accumulated
 * total time are kept in the app's private preferences.
 */
package com.ixdanix.spilsdk.utils.session;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The current session (id and start) and the total time that the game has been open, in seconds.
 */
public class SessionUtil {

    /**
     * Zero means no session is running. Otherwise it holds milliseconds from
     * System.currentTimeMillis.
     */
    private static long sessionStart;

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void startSession(Context context) {
        sessionStart = System.currentTimeMillis();
        // Each start replaces the stored id with a new random UUID.
        preferences(context).edit().putString("spilSessionId", UUID.randomUUID().toString()).apply();
    }

    public static void stopSession(Context context) {
        // Adds the running session to the stored total and then zeroes the start, so the same time
        // is never added twice.
        preferences(context).edit().putLong("spilTotalTimeOpen", getTotalTimeOpen(context)).apply();
        sessionStart = 0;
    }

    public static String getSessionId(Context context) {
        return preferences(context).getString("spilSessionId", null);
    }

    public static long getSessionTime() {
        // Integer division drops the fraction, so 90500 ms since the start gives 90.
        return sessionStart == 0 ? 0 : (System.currentTimeMillis() - sessionStart) / 1000;
    }

    public static long getTotalTimeOpen(Context context) {
        return preferences(context).getLong("spilTotalTimeOpen", 0) + getSessionTime();
    }
}
