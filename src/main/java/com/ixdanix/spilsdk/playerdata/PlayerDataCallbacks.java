/*
 * Callbacks for player data becoming available, or failing with a message.
 */
package com.ixdanix.spilsdk.playerdata;

public interface PlayerDataCallbacks {

    void playerDataAvailable();

    void playerDataError(String message);
}
