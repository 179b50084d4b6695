/*
 * Holds a login provider and a user id. PlayerDataUtil stores it with Gson, whose JSON keys are
 * these field names.
 */
package com.ixdanix.spilsdk.models.playerdata;

public class UserProfile {

    private String provider;
    private String userID;

    public UserProfile(String provider, String userID) {
        this.provider = provider;
        this.userID = userID;
    }

    public String getProvider() {
        return provider;
    }

    public String getUserID() {
        return userID;
    }
}
