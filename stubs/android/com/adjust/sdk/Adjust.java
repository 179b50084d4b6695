package com.adjust.sdk;

/**
 * Stand-in for the Adjust attribution SDK: records the configuration that it was started with.
 */
public class Adjust {

    public static AdjustConfig startedConfig;

    /**
     * Only keeps the config; Adjust itself starts its SDK here.
     */
    public static void onCreate(AdjustConfig config) {
        startedConfig = config;
    }
}
