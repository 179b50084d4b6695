package com.ixdanix.spilsdk.utils.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

public class GCMListenerService extends GcmListenerService {

    private String TAG = "SpilSDKGCMHandler";


    /**
     * This method is called when a push notification is received.
     *
     * @param data Data bundle containing message data as key/value pairs.
     * For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        LoggingUtil.v("Called GCMListenerService.onMessageReceived(String from, Bundle extras)");
        LoggingUtil.d("handle incoming notification");
        // Only the "message" extra is read; a push without one is logged and ignored.
        if (!data.containsKey("message")) {
            LoggingUtil.e("no message found in message");
        }else {
            try {
                String message = data.getString("message");
                // Any failure while parsing the message or processing the response is caught and
                // printed, so a bad payload never escapes onMessageReceived.
                ResponseEvent notification = ResponseEvent.Build(message);

                SpilSdk.getInstance(getApplicationContext()).processResponseEvent(notification, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
