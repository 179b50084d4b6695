package com.ixdanix.spilsdk.example;

import android.app.Application;
import android.os.Looper;

import com.ixdanix.spilsdk.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the example game: starts the backend stand-in, takes the game's Activity
 * through create and resume, grants the storage permission that the game asks for, waits for the
 * answers, then pauses and destroys it. Run: mvn test -Dtest=ExampleRunner
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        BackendServer backend = new BackendServer(8765);
        SdkTestBase.setUpDevice(true);
        Application application = RuntimeEnvironment.getApplication();

        ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).create().start().resume();
        ShadowActivity.PermissionsRequest asked = shadowOf(game.get()).getLastRequestedPermission();
        System.out.println("android: the game asks for " + String.join(", ", asked.requestedPermissions) + "; the player grants it");
        shadowOf(application).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED, so every
        // requested permission reads as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        game.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        // The queued events go out once the permission is answered; their answers come back on the main looper.
        for (int i = 0; i < 100 && backend.received.size() < 9; i++) {
            // Polls every 100 ms, at most 100 times (about 10 s), until 9 events have arrived; a
            // timeout does not fail the run.
            Thread.sleep(100);
        }
        // Answers are posted to the main looper, which under Robolectric runs them only when
        // idled; ten rounds cover about 1 s.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        game.pause().stop().destroy();
        // Waits up to 5 s more for a tenth event after pause, stop and destroy.
        for (int i = 0; i < 50 && backend.received.size() < 10; i++) {
            Thread.sleep(100);
        }
        System.out.println("backend received:");
        for (JSONObject event : backend.received) {
            // Throws and ends the run if a received event lacks name or customData.
            System.out.println("  " + event.getString("name") + " " + event.getJSONObject("customData"));
        }
        backend.stop();
    }
}
