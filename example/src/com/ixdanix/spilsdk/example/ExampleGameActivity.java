/*
 * Runs a sample game against the SDK. onCreate builds the SDK with listeners that print config,
 * game data, player data and ad answers. It then fetches the shared instance, sets a listener for
 * every answer, starts the SDK, asks for permissions and tracks a levelStart event. Each lifecycle
 * callback and the permission answer are passed on to the SDK after the Activity's own work.
 */
package com.ixdanix.spilsdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.SpilSdkBase;
import com.ixdanix.spilsdk.ads.AdCallbacks;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.playerdata.PlayerDataCallbacks;

/**
 * An example game: it creates the SDK with callbacks that print what they get, forwards its
 * lifecycle and the permission answer, and tracks an event of its own.
 */
public class ExampleGameActivity extends Activity {

    private SpilSdk spilSdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listeners read the spilSdk field only when they run, so they depend on the
        // assignment after build having happened by then.
        new SpilSdkBase.Builder(this)
                .withConfigDataListener(() -> System.out.println("game: config updated, lives = " + spilSdk.getConfigValue("lives")))
                .withGameDataListener(() -> System.out.println("game: game data available: " + spilSdk.getSpilGameData()))
                .withPlayerDataListener(new PlayerDataCallbacks() {
                    @Override
                    public void playerDataAvailable() {
                        System.out.println("game: player data available, wallet " + spilSdk.getWallet());
                    }

                    @Override
                    public void playerDataError(String message) {
                        System.out.println("game: player data error: " + message);
                    }
                })
                .withAdCallbacks(new AdCallbacks() {
                    @Override
                    public void adAvailable(String provider) {
                        System.out.println("game: ad available from " + provider);
                    }

                    @Override
                    public void adNotAvailable() {
                        System.out.println("game: no ads available");
                    }
                })
                .build();
        // getInstance returns the shared instance unless none exists yet or the base class's
        // context has been cleared.
        spilSdk = SpilSdk.getInstance(this);
        spilSdk.setOnEventReceived(response -> System.out.println("game: answer " + response.getType() + " to " + response.getName()));
        spilSdk.onCreate();
        // The player's answer comes back through onRequestPermissionsResult below, which hands it
        // to the SDK.
        spilSdk.requestAllDangerousPermissions();

        Event levelStart = new Event();
        levelStart.setName("levelStart");
        // Custom data values are text, so the level is given as "1".
        levelStart.addCustomData("level", "1");
        spilSdk.trackEvent(levelStart);
    }

    @Override
    protected void onResume() {
        super.onResume();
        spilSdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        spilSdk.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        spilSdk.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        spilSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
