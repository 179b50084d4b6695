/*
 * Tests the SDK core against the backend from SdkTestBase: startup requests, the session and
 * heartbeat lifecycle, builder options, event tracking with default fields and listeners, the wait
 * for the storage permission answer, device IDs, queued and unsent events, user and plugin
 * settings, config loading, the debug log and device helpers. Events go out asynchronously, so
 * most checks trigger something and then poll the backend's received events through awaitReceived
 * or waitFor.
 */
package com.ixdanix.spilsdk;

import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.provider.Settings;

import com.ixdanix.spilsdk.config.ConfigDataCallbacks;
import com.ixdanix.spilsdk.config.SpilConfig;
import com.ixdanix.spilsdk.events.HeartbeatEvent;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.utils.IAP.IAPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CoreTest extends SdkTestBase {

    @Test
    public void startAndLifecycle() throws Exception {
        // Cleared so the assertion below proves that onCreate creates the billing helper.
        IAPUtil.mHelper = null;
        sdk.onCreate();
        // onCreate sends these three requests; awaitReceived fails after about ten seconds if one
        // of them never arrives.
        awaitReceived("requestPackages");
        awaitReceived("requestConfig");
        awaitReceived("install");
        assertNotNull(IAPUtil.mHelper);

        // Resuming twice must still start only one session, as the count check below confirms.
        sdk.onResume();
        sdk.onResume();
        assertTrue(sdk.isAppRunning());
        awaitReceived("sessionStart");
        // Advancing the main looper by a minute lets the heartbeat timer fire while the app runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        awaitReceived("heartBeat");
        sdk.onPause();
        awaitReceived("sessionStop");
        assertFalse(sdk.isAppRunning());
        assertEquals(1, backend.received.stream().filter(e -> e.optString("name").equals("sessionStart")).count());
        // The stop event is also kept in the recent-events list in shared preferences.
        assertTrue(sdk.getSharedPreferences().getString("spilSDKRecentEventList", "").contains("sessionStop"));
        // Cleared so only events after the pause count; after two idle minutes a fresh event is
        // awaited so sending has caught up, and no heartbeat may appear because the pause stopped
        // them.
        backend.received.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        sdk.trackEvent(event("afterPause"));
        awaitReceived("afterPause");
        assertNull(received("heartBeat"));

        // After onDestroy, getInstance builds a new SDK object, which must still be able to send
        // events.
        sdk.onDestroy();
        SpilSdk next = SpilSdk.getInstance(game.get());
        assertNotSame(sdk, next);
        next.trackEvent(event("afterDestroy"));
        awaitReceived("afterDestroy");
    }

    @Test
    public void builderHandsOnCallbacksAndDisablesRequests() throws Exception {
        List<String> heard = new ArrayList<>();
        // Each disable option suppresses one startup request, while the config listener passed to
        // the builder must still fire when a config response is processed.
        new SpilSdkBase.Builder(game.get()).withConfigDataListener(() -> heard.add("config"))
                .disablePackagesRequest().disableConfigRequest().disableGameDataRequest()
                .disablePlayerDataRequest().disableAdvertisementInit().disableGameStateRequest().build();
        sdk.onCreate();
        sdk.onResume();
        awaitReceived("sessionStart");
        // The first argument of assertNull names the request that was wrongly sent.
        for (String request : new String[]{"requestPackages", "requestConfig", "requestGameData", "requestPlayerData", "advertisementInit", "requestGameState"}) {
            assertNull(request, received(request));
        }
        sdk.processResponseEvent(ResponseEvent.Build("{\"type\":\"config\",\"data\":{}}"), null);
        assertEquals("[config]", heard.toString());
    }

    @Test
    public void trackEventChecksNameAddsDefaultsAndAnswersListeners() throws Exception {
        List<String> heard = new ArrayList<>();
        sdk.setOnEventReceived(response -> heard.add("global " + response.getType()));
        // A name with a space and an exclamation mark is never sent, as the last assertion checks.
        sdk.trackEvent(event("bad name!"));
        // The per-call listener answers before the global one set by setOnEventReceived, which
        // gives the order asserted below.
        sdk.trackEvent(event("requestConfig"), response -> heard.add("own " + response.getType()));
        JSONObject data = awaitReceived("requestConfig").getJSONObject("data");
        assertEquals(sdk.getSpilUID(), data.getString("uid"));
        // With Play services installed by SdkTestBase, the advertising ID is added and the Android
        // ID is left out.
        assertTrue(data.has("googleAdvertisingId"));
        assertFalse(data.has("androidId"));
        waitFor(() -> heard.size() == 2);
        assertEquals("[own config, global config]", heard.toString());
        assertNull(received("bad name!"));
    }

    @Test
    public void eventsWaitForTheStoragePermissionAnswer() throws Exception {
        // Marks the permission question as still open, so tracked events are held and no UID
        // exists yet.
        SpilSdkBase.writeExternalPermissionAsked = false;
        sdk.trackEvent(event("early"));
        // A fixed pause gives a wrongly sent event time to arrive before asserting that it did
        // not.
        Thread.sleep(300);
        assertNull(received("early"));
        assertNull(sdk.getSpilUID());
        // The answer releases the held event and creates the UID.
        sdk.onRequestPermissionsResult(1, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{0});
        awaitReceived("early");
        assertNotNull(sdk.getSpilUID());
    }

    @Test
    public void androidIdWithoutPlayServices() throws Exception {
        // Without Play services the SDK sends the Android ID from secure settings instead of an
        // advertising ID.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.google.android.gms");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        sdk.trackEvent(event("noPlayServices"));
        JSONObject data = awaitReceived("noPlayServices").getJSONObject("data");
        assertFalse(data.has("googleAdvertisingId"));
        assertEquals("android-1", data.getString("androidId"));
    }

    @Test
    public void queuedEventsAndHeartbeats() throws Exception {
        HeartbeatEvent heartbeat = new HeartbeatEvent();
        heartbeat.setName("heartBeat");
        // A queued heartbeat is dropped, while a queued ordinary event is sent with queued set to
        // true.
        sdk.trackEventQueued(heartbeat, null);
        sdk.trackEventQueued(event("later"), null);
        assertTrue(awaitReceived("later").getBoolean("queued"));
        assertNull(received("heartBeat"));
    }

    @Test
    public void unsentEventIsSentAfterTheNextSuccess() throws Exception {
        // Pointing backendUrl at a local address the backend does not serve makes the send fail,
        // so the event is stored in the persistence list.
        sdk.processResponseEvent(ResponseEvent.Build("{\"type\":\"config\",\"data\":{\"backendUrl\":\"http://localhost:1/\"}}"), null);
        sdk.trackEvent(event("lost"));
        waitFor(() -> sdk.getPersistenceEventDataList().size() == 1);
        // An empty config brings back the default backend; the next successful send also delivers
        // the stored event and empties the list.
        sdk.processResponseEvent(ResponseEvent.Build("{\"type\":\"config\",\"data\":{}}"), null);
        sdk.trackEvent(event("next"));
        awaitReceived("lost");
        waitFor(() -> sdk.getPersistenceEventDataList().isEmpty());
    }

    @Test
    public void userIdAndPluginSettingsReachEvents() throws Exception {
        sdk.setManualUUID("player-1");
        // The no-argument call must not replace a UID already set by hand.
        sdk.setManualUUID();
        assertEquals("player-1", sdk.getSpilUID());
        sdk.setPluginInformation("unity", "1.0");
        sdk.setApplicationPackageName("com.example.game");
        sdk.trackEvent(event("settings"));
        JSONObject data = awaitReceived("settings").getJSONObject("data");
        assertEquals("player-1", data.getString("uid"));
        assertEquals("unity", data.getString("pluginName"));
        assertEquals("com.example.game", data.getString("packageName"));
    }

    @Test
    public void configFromDefaultFileThenFromBackend() throws Exception {
        // "3" comes from the default config file before any backend answer; the backend's config
        // then turns lives into "5".
        assertEquals("3", sdk.getConfigValue("lives"));
        List<String> heard = new ArrayList<>();
        sdk.setConfigDataCallbacks(() -> heard.add("updated"));
        sdk.requestConfig();
        waitFor(() -> heard.size() == 1);
        assertEquals("5", sdk.getConfigValue("lives"));
        assertTrue(sdk.getConfigAll().contains("welcomeText"));
    }

    @Test
    public void debugLog() throws Exception {
        // A debuggable app plus the permission answer turns on debug mode, so SDK calls are
        // written to the log that getLog returns.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        sdk.onRequestPermissionsResult(1, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{0});
        assertTrue(SpilConfig.isDebugModeEnabled());
        sdk.getSpilUID();
        // Log lines use the V/SpilSDK: prefix and end with a newline.
        assertTrue(sdk.getLog().contains("V/SpilSDK: Called SpilSdkBase.getSpilUID()\n"));
        sdk.clearLog();
        assertFalse(sdk.getLog().contains("getSpilUID"));
    }

    @Test
    public void deviceHelpers() {
        assertTrue(sdk.isInternetAvailable());
        sdk.setEnvironment(SpilEnvironment.PRODUCTION);
        assertEquals(SpilEnvironment.PRODUCTION, sdk.getEnvironment());
        // Under Robolectric the app name reported here is the test package name.
        assertEquals("com.ixdanix.spilsdk", sdk.getAppName());
    }
}
