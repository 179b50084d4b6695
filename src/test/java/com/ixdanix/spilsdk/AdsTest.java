/*
 * Tests the SDK's advertising callbacks, the start of Adjust after the storage permission answer,
 * and messages sent to Unity. Each test runs on the fresh SDK and running backend that SdkTestBase
 * prepares, so results that arrive asynchronously are awaited with waitFor.
 */
package com.ixdanix.spilsdk;

import android.content.pm.ApplicationInfo;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.ixdanix.spilsdk.ads.AdCallbacks;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class AdsTest extends SdkTestBase {

    /**
     * Passed with request code 1 and a grant result of 0, which is
     * PackageManager.PERMISSION_GRANTED, so the SDK sees the user allowing storage.
     */
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    @Test
    public void advertisementInit() throws Exception {
        List<String> heard = new ArrayList<>();
        new SpilSdkBase.Builder(game.get()).withAdCallbacks(new AdCallbacks() {
            @Override
            public void adAvailable(String provider) {
                heard.add(provider);
            }

            @Override
            public void adNotAvailable() {
                heard.add("none");
            }
        }).build();
        sdk.onResume();
        // onResume's ad init reports two providers; waiting for both fixes their order before the
        // empty providers list below adds "none".
        waitFor(() -> heard.size() == 2);
        sdk.processResponseEvent(ResponseEvent.Build("{\"type\":\"advertisement\",\"data\":{\"providers\":[]}}"), null);
        assertEquals("[DFP, Fyber, none]", heard.toString());
    }

    @Test
    public void adjustStartsAfterTheStorageAnswer() {
        Adjust.startedConfig = null;
        sdk.onRequestPermissionsResult(1, STORAGE, new int[]{0});
        assertEquals("exampleadjusttoken", Adjust.startedConfig.appToken);
        assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, Adjust.startedConfig.environment);

        // Marking the app debuggable makes the next Adjust start use the sandbox environment
        // instead of production.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        sdk.onRequestPermissionsResult(1, STORAGE, new int[]{0});
        assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, Adjust.startedConfig.environment);

        Adjust.startedConfig = null;
        // An empty adjustAppToken in the config makes startAdjust leave Adjust unstarted.
        sdk.processResponseEvent(ResponseEvent.Build("{\"type\":\"config\",\"data\":{\"adjustAppToken\":\"\"}}"), null);
        sdk.startAdjust();
        assertNull(Adjust.startedConfig);
    }

    @Test
    public void sendDataToUnity() {
        sdk.sendDataToUnity("OnResponseReceived", "{\"name\":\"config\"}");
        // UnityPlayer records each message as game object, method and payload, and the last one
        // must match.
        assertArrayEquals(new String[]{"SpilSDK", "OnResponseReceived", "{\"name\":\"config\"}"},
                UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1));
    }
}
