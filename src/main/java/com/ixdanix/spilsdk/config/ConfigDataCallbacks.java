/*
 * A single callback telling the game that its config data was updated.
 */
package com.ixdanix.spilsdk.config;

public interface ConfigDataCallbacks {

    void configDataUpdated();
}
