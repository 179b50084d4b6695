/*
 * Keeps the GCM registration token under "gcm_id" in the app-private SharedPreferences named after
 * the package, the same store GCMRegistrationIntentService reads its project ID from. It also
 * checks whether Google Play Services can be used. storeGCM writes only a changed non-null token,
 * and getGCMID reads it back.
 */
package com.ixdanix.spilsdk.utils.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

public class GCMUtils {

    private static String TAG = "GcmUtilsSpilSDK";


    public static void storeGCM(Context context, String token) {
        LoggingUtil.v("Called GCMUtils.storeGCM(Context context, String token)");
        LoggingUtil.d("trying to store token");
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String oldToken = sharedPreferences.getString("gcm_id", null);
        // Writes happen only when the new token is non-null and differs from the stored one.
        // Stored null with new "x" stores it, "x" to "y" updates it, and "x" again or a null token
        // leaves it unchanged. apply() commits asynchronously.
        if (oldToken == null && token != null) {
            LoggingUtil.d("stored new token");
            editor.putString("gcm_id", token);
            editor.apply();

        } else if (oldToken != null && token != null && !oldToken.equals(token)) {
            LoggingUtil.d("updated with new token");
            editor.putString("gcm_id", token);
            editor.apply();
        } else
        {
            LoggingUtil.d("no token changes needed");
        }
    }

    public static String getGCMID(Context context) {
        LoggingUtil.v("Called GCMUtils.getGCMID(Context context)");
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Null when no token has been stored yet.
        return sharedPreferences.getString("gcm_id", null);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    public static boolean checkPlayServices(final Context context) {
        LoggingUtil.v("Called GCMUtils.checkPlayServices(final Context context)");
        // The context must be an Activity; anything else throws ClassCastException here.
        final Activity activity = (Activity) context;
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            // A resolvable error shows the dialog later on the UI thread, so the method returns
            // false before the user acts on it; any other error only logs.
            if (apiAvailability.isUserResolvableError(resultCode)) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failures building or showing the dialog are caught so they do not escape
                        // on the UI thread.
                        try {
                            apiAvailability.getErrorDialog(activity, resultCode, 9000)
                                    .show();
                        } catch (Exception e ) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                LoggingUtil.i("This device is not supported.");

            }
            return false;
        }
        return true;
    }
}
