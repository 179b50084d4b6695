/*
 * Each level method writes to Android's log under the SpilSDK tag and then calls writeToFile.
 * writeToFile does nothing unless SpilConfig's static debug flag is set. Writing, reading and
 * deleting the file all share the class lock, so getLog never sees a half-written line and
 * clearLog cannot run in the middle of a write.
 */
package com.ixdanix.spilsdk.utils.logging;

import android.os.Environment;
import android.util.Log;

import com.ixdanix.spilsdk.config.SpilConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Logs to Android's log; in debug mode every message is also appended to a log file on external
 * storage, one a line.
 */
public class LoggingUtil {

    private static final String TAG = "SpilSDK";

    public static void v(String message) {
        Log.v(TAG, message);
        writeToFile("V", message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
        writeToFile("D", message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
        writeToFile("I", message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
        writeToFile("W", message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
        writeToFile("E", message);
    }

    private static File logFile() {
        return new File(Environment.getExternalStorageDirectory(), "SpilSDK/log.txt");
    }

    private static synchronized void writeToFile(String level, String message) {
        // Checked on every call, so switching debug mode takes effect from the next message.
        if (!SpilConfig.isDebugModeEnabled()) {
            return;
        }
        // Creates the SpilSDK folder if needed. The FileWriter, opened in append mode, creates the
        // file itself.
        logFile().getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(logFile(), true)) {
            writer.write(level + "/" + TAG + ": " + message + "\n");
        } catch (IOException e) {
            // Goes straight to Log and not through writeToFile, so a failing write cannot call
            // itself again.
            Log.e(TAG, "Could not write the log file: " + e.getMessage());
        }
    }

    public static synchronized String getLog() {
        try (InputStream in = new FileInputStream(logFile())) {
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            // The \\A delimiter reads the whole file as one token. A missing or unreadable file
            // gives "" through the catch.
            return scanner.hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            return "";
        }
    }

    public static synchronized void clearLog() {
        logFile().delete();
    }
}
