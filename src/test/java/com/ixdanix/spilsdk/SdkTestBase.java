/*
 * Base for the SDK tests: before each test it starts the shared backend once, prepares the device,
 * resets the SDK's static state, and builds a new game Activity with its SDK. The helpers then
 * poll the backend's received events: waitFor idles the main looper between checks, received finds
 * the latest event with a name, and flush sends a marker event to learn that earlier ones have
 * arrived.
 */
package com.ixdanix.spilsdk;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.os.Looper;

import com.ixdanix.spilsdk.events.Event;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A game's Activity with a fresh SDK, the backend stand-in, and a device that has Play services and
 * the platform's storage permission.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * Static so that one server on port 8765 serves every test; only its received list is cleared
     * for each test.
     */
    protected static BackendServer backend;
    protected ActivityController<Activity> game;
    protected SpilSdk sdk;

    /**
     * Declares the storage permission with the dangerous protection level and, when asked,
     * installs the Play services package that some tests later delete.
     */
    public static void setUpDevice(boolean playServices) {
        Application application = RuntimeEnvironment.getApplication();
        PermissionInfo storage = new PermissionInfo();
        storage.name = "android.permission.WRITE_EXTERNAL_STORAGE";
        storage.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(application.getPackageManager()).addPermissionInfo(storage);
        if (playServices) {
            PackageInfo gms = new PackageInfo();
            gms.packageName = "com.google.android.gms";
            shadowOf(application.getPackageManager()).installPackage(gms);
        }
    }

    @Before
    public void setUpGame() throws Exception {
        if (backend == null) {
            backend = new BackendServer(8765);
        }
        setUpDevice(true);
        // The SDK's static fields outlive a test, so they are reset here; marking the permission
        // as already asked lets events go out without waiting for an answer.
        SpilSdkBase.context = null;
        SpilSdkBase.settings = new SpilSdkSettings();
        SpilSdkBase.started = false;
        SpilSdkBase.writeExternalPermissionAsked = true;
        game = Robolectric.buildActivity(Activity.class).create();
        sdk = SpilSdk.getInstance(game.get());
        // Cleared after getInstance, so events from earlier tests or from creating the SDK do not
        // count.
        backend.received.clear();
    }

    /**
     * Idles the main looper until the condition holds, for ten seconds at most.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give the ten-second limit.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * The last event of that name that the backend received.
     */
    protected static JSONObject received(String name) {
        JSONObject last = null;
        for (JSONObject event : backend.received) {
            // Each later match replaces the earlier one, so the latest event with that name wins.
            last = name.equals(event.optString("name")) ? event : last;
        }
        return last;
    }

    protected static Event event(String name) {
        Event event = new Event();
        event.setName(name);
        return event;
    }

    /**
     * Returns once the backend has received every event tracked before.
     */
    protected void flush() throws InterruptedException {
        // The nanosecond time makes the marker name unique, so a marker from an earlier flush
        // cannot end the wait.
        String name = "flush" + System.nanoTime();
        sdk.trackEvent(event(name));
        awaitReceived(name);
    }

    protected static JSONObject awaitReceived(String name) throws InterruptedException {
        waitFor(() -> received(name) != null);
        return received(name);
    }
}
