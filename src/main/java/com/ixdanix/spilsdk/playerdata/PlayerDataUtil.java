/*
 * Keeps one shared instance that stores the player's profile, wallet and inventory as JSON strings
 * in the app's private preferences, under spilUserProfile, spilWallet and spilInventory. Each read
 * parses the stored string again, so every getter returns a fresh object. Changing that object
 * alters nothing until it is passed to the matching setter.
 */
package com.ixdanix.spilsdk.playerdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdanix.spilsdk.models.playerdata.UserProfile;

/**
 * The player's user profile, wallet {"cash":…,"bonus":…} and inventory, kept in preferences.
 */
public class PlayerDataUtil {

    private static PlayerDataUtil instance;
    private Context context;

    public static synchronized PlayerDataUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerDataUtil();
        }
        if (context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public UserProfile getUserProfile() {
        // With nothing stored, Gson receives a null string and returns null, so there is no
        // profile until setUserProfile runs.
        return new Gson().fromJson(preferences().getString("spilUserProfile", null), UserProfile.class);
    }

    public void setUserProfile(UserProfile userProfile) {
        preferences().edit().putString("spilUserProfile", new Gson().toJson(userProfile)).apply();
    }

    public JsonObject getWallet() {
        // When no wallet is stored, the default string is parsed into a wallet with cash 0 and
        // bonus 0.
        return JsonParser.parseString(preferences().getString("spilWallet", "{\"cash\":0,\"bonus\":0}")).getAsJsonObject();
    }

    /**
     * A null wallet empties it.
     */
    public void setWallet(JsonObject wallet) {
        // putString with null removes the key, so the next getWallet returns the zero wallet.
        preferences().edit().putString("spilWallet", wallet != null ? wallet.toString() : null).apply();
    }

    public JsonArray getInventory() {
        // With nothing stored, an empty JsonArray is returned.
        return JsonParser.parseString(preferences().getString("spilInventory", "[]")).getAsJsonArray();
    }

    public void setInventory(JsonArray inventory) {
        preferences().edit().putString("spilInventory", inventory.toString()).apply();
    }
}
