/*
 * Obtains a GCM registration token on a worker thread, retrying up to MAX_ATTEMPTS times, for a
 * project ID taken from the intent or, failing that, from the package-named SharedPreferences. A
 * token is handed to GCMUtils.storeGCM, and the outcome is announced as a local broadcast whose
 * action is REGISTRATION_COMPLETE or REGISTRATION_FAIL, unless the intent marks a token refresh.
 * Without a project ID nothing is fetched or broadcast.
 */
package com.ixdanix.spilsdk.utils.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.io.IOException;
import java.util.Random;

public class GCMRegistrationIntentService extends IntentService {

    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final String TAG = "GCM_RegIntentService";
    private static final Random random = new Random();
    private static final String[] TOPICS = {"global"};
    public static String REGISTRATION_COMPLETE = "complete";
    public static String REGISTRATION_FAIL = "fail";
    public static String SENT_TOKEN_TO_SERVER = "send_token_to_server";

    public GCMRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LoggingUtil.v("Called GCMRegistrationIntentService.onHandleIntent(Intent intent)");

        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        String projectID = null;
        try{
        // A null intent or missing extras raises NullPointerException here, which is caught so the
        // stored project ID can still be used.
        projectID = intent.getExtras().getString("projectID", null);
        }catch(NullPointerException e){
            e.printStackTrace();
        }

        if (projectID == null) {
            projectID = sharedPreferences.getString("projectID", null);
        }

        if (projectID != null) {
            // Starts as failure so that any exception below still leads to a fail broadcast.
            String result = REGISTRATION_FAIL;
            try {
                // register gcm
                InstanceID instanceID = InstanceID.getInstance(GCMRegistrationIntentService.this);

                String token = null;
                int attempts = 0;
                // Fixed once per intent at 2000 to 2249 ms, since nextInt(250) returns 0 to 249.
                long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(250);
                int attempt = 1;
                // attempt counts tries against the limit, while attempts counts getToken calls for
                // the log. With five IOExceptions there are five calls and four sleeps, because
                // the last failure skips the sleep and falls through to the break.
                while (attempt <= MAX_ATTEMPTS) {

                    attempts++;
                    try {
                        token = instanceID.getToken(projectID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                        // A null token is retried at once without sleeping; after the fifth null
                        // the loop ends with token still null.
                        if (token == null) {
                            // No token returned, retry
                            attempt++;

                            continue;
                        }
                    } catch (IOException ex) {
                        LoggingUtil.e("error registering new gcm " + ex.getMessage());

                        if (attempt != MAX_ATTEMPTS) {
                            // Wait Backoff milliseconds and then retry the registration
                            try
                            {
                                Thread.sleep(backoff);
                            }
                            catch (InterruptedException e1)
                            {
                                // Restores the interrupt flag and still moves on to the next
                                // attempt.
                                Thread.currentThread().interrupt();
                            }

                            backoff *= 1;
                            attempt++;
                            continue;

                        }
                    }

                    // Reached on success, or on an IOException at the last attempt.
                    break;
                }
                if (token != null) {
                    // you now have a gcm
                    LoggingUtil.i("Received GCM Registration Token after " + attempts + " attempts");
                    GCMUtils.storeGCM(GCMRegistrationIntentService.this, token);
                    result = REGISTRATION_COMPLETE;
                } else { // something bad happened. ouch
                    LoggingUtil.e("Unable to fetch GCM token. whats wrong?");
                }
            }catch (Exception e){
                //if some exception occured
                LoggingUtil.d("Failed to complete token refresh: " + e);
            }


            // a token refresh does not send the registration complete broadcast
            if (intent.getBooleanExtra("onTokenRefresh", false)) {
                // Refresh-triggered runs store the token but send no broadcast.
                LoggingUtil.d("coming from a token refresh. do not start anything");
            } else {
                LoggingUtil.d("send registration " + result);
                // Notify that registration has completed or failed.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(result));
            }
        }
    }
}
