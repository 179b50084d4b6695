/*
 * Returns the UID from the app's private preferences. When none is stored, it reads the UID from a
 * shared file on external storage, or creates a random UUID and writes it there. The file is only
 * used once SpilSdkBase.writeExternalPermissionAsked is true or the device runs Android older than
 * 5.0. Once a UID is found or created it is stored in preferences, so later calls skip the file.
 */
package com.ixdanix.spilsdk.utils.userid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import com.ixdanix.spilsdk.SpilSdkBase;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * The Spil UID, kept in preferences and shared with other games through a file on external storage.
 */
public class UserIDGenerator {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Returns null while there is no UID and the storage permission has not been answered yet, so
     * that events wait for it.
     */
    public static String getSharedUID(Context context) {
        String uid = preferences(context).getString("spilUID", null);
        if (uid == null && (SpilSdkBase.writeExternalPermissionAsked || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
            File file = new File(Environment.getExternalStorageDirectory(), ".spilgames/uid");
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                // Only the first line is read. An empty or missing file leaves uid null, so a new
                // UID is created and written over the file.
                uid = reader.readLine();
            } catch (IOException e) {
                LoggingUtil.d("No shared UID found on external storage");
            }
            if (uid == null) {
                uid = UUID.randomUUID().toString();
                file.getParentFile().mkdirs();
                try (FileWriter writer = new FileWriter(file)) {
                    writer.write(uid);
                } catch (IOException e) {
                    // A failed write still stores the new UID in this game's preferences; only
                    // sharing it through the file is lost.
                    LoggingUtil.w("Could not share the UID on external storage: " + e.getMessage());
                }
            }
            preferences(context).edit().putString("spilUID", uid).apply();
        }
        return uid;
    }

    public static void manualUUIDGeneration(Context context, String uuid) {
        // A given uuid always replaces the stored one. With null, a random UUID is stored only
        // when none exists yet.
        if (uuid != null || preferences(context).getString("spilUID", null) == null) {
            preferences(context).edit().putString("spilUID", uuid != null ? uuid : UUID.randomUUID().toString()).apply();
        }
    }
}
