package com.google.android.gms.gcm;

/**
 * Stand-in for Play services' GoogleCloudMessaging: the scope of GCM tokens.
 */
public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
