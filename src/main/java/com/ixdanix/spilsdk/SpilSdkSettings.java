/*
 * Holds six on/off flags, one for each request the SDK makes by itself, as plain getters and
 * setters. Every flag starts true, so a request is skipped only after its setter has been called
 * with false.
 */
package com.ixdanix.spilsdk;

/**
 * The requests that the SDK sends by itself; SpilSdkBase.Builder can disable each of them.
 */
public class SpilSdkSettings {

    /**
     * All six fields are plain, unsynchronized booleans. An instance that no setter has touched
     * leaves every automatic request on. For example, calling setConfigRequest(false) turns off
     * only the config request.
     */
    private boolean packagesRequest = true;
    private boolean configRequest = true;
    private boolean gameDataRequest = true;
    private boolean playerDataRequest = true;
    private boolean advertisementInitRequest = true;
    private boolean gameStateRequest = true;

    public boolean isPackagesRequest() {
        return packagesRequest;
    }

    public void setPackagesRequest(boolean packagesRequest) {
        this.packagesRequest = packagesRequest;
    }

    public boolean isConfigRequest() {
        return configRequest;
    }

    public void setConfigRequest(boolean configRequest) {
        this.configRequest = configRequest;
    }

    public boolean isGameDataRequest() {
        return gameDataRequest;
    }

    public void setGameDataRequest(boolean gameDataRequest) {
        this.gameDataRequest = gameDataRequest;
    }

    public boolean isPlayerDataRequest() {
        return playerDataRequest;
    }

    public void setPlayerDataRequest(boolean playerDataRequest) {
        this.playerDataRequest = playerDataRequest;
    }

    public boolean isAdvertisementInitRequest() {
        return advertisementInitRequest;
    }

    public void setAdvertisementInitRequest(boolean advertisementInitRequest) {
        this.advertisementInitRequest = advertisementInitRequest;
    }

    public boolean isGameStateRequest() {
        return gameStateRequest;
    }

    public void setGameStateRequest(boolean gameStateRequest) {
        this.gameStateRequest = gameStateRequest;
    }
}
