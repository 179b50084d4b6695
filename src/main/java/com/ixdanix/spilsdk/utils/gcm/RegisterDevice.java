package com.ixdanix.spilsdk.utils.gcm;

import android.content.Context;
import android.content.Intent;

import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

public class RegisterDevice {

    public static String TAG = "SpilSDK";


    /**
     * Use this to register the device on Google Cloud Messaging.
     *
     * @param context
     * @param projectID - the project ID is the projectnumber belonging to the Google Credentials
     */
    public static void register(final Context context, final String projectID) {

        LoggingUtil.v("Called RegisterDevice.register(final Context context, final String projectID)");
        try {
            // Play Services are checked first, so a missing projectID is only reported on devices
            // that have them.
            if (!GCMUtils.checkPlayServices(context)) {
                LoggingUtil.d("Google Play Services are not present on the device");
            } else if (projectID == null) {
                LoggingUtil.d("Project Id not set! GCM key will not be recieved!");
            } else {
                LoggingUtil.d("Registering device with project id: " + projectID);
                Intent intent = new Intent(context, GCMRegistrationIntentService.class);
                // GCMRegistrationIntentService reads this extra and falls back to a projectID
                // stored in preferences when it is absent.
                intent.putExtra("projectID",projectID);

                context.startService(intent);
            }
        }catch (Exception e ){
            e.printStackTrace();
        }

    }
}
