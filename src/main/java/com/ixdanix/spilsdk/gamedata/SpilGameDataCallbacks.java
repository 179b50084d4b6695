/*
 * A callback telling the game that game data has become available.
 */
package com.ixdanix.spilsdk.gamedata;

public interface SpilGameDataCallbacks {

    void gameDataAvailable();
}
