/*
 * Keeps one shared instance that reads the game config from the app's private preferences under
 * spilGameConfig, or from the bundled asset file when no server config has been stored. SDK values
 * such as the backend URL are looked up in that config first and then in the asset file, so a key
 * missing from the server's copy still comes from the file. It also reads the device's advertising
 * and Android ids. It holds the static debug-mode flag that LoggingUtil checks before writing its
 * file, and that flag changes only when setDebugModeEnabled runs.
 */
package com.ixdanix.spilsdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The game's config: the server's, once a config answer has been stored, else the game's
 * assets/defaultGameConfig.json. An SDK key is taken from the server's config when that has it, else
 * from the file.
 */
public class SpilConfig {

    /**
     * Created on first use and never replaced.
     */
    private static SpilConfig instance;
    /**
     * Static so that LoggingUtil can read it without a context. It stays false until
     * setDebugModeEnabled computes it.
     */
    private static boolean debugModeEnabled;
    private Context context;
    /**
     * Caches the asset file's text. It stays null after a failed read, so the next call tries
     * again.
     */
    private String defaultConfigJson;

    public static synchronized SpilConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SpilConfig();
        }
        // A null context keeps the context from an earlier call. Storing the application context
        // keeps the singleton from holding on to an Activity.
        if (context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * The file ships with the game, so it is read once.
     */
    private synchronized String defaultConfig() {
        if (defaultConfigJson == null) {
            try (InputStream in = context.getAssets().open("defaultGameConfig.json")) {
                // The \\A delimiter matches only at the start of input, so next() returns the
                // whole stream as one token. An empty file gives "{}".
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                defaultConfigJson = scanner.hasNext() ? scanner.next() : "{}";
            } catch (IOException e) {
                LoggingUtil.e("Could not read assets/defaultGameConfig.json: " + e.getMessage());
                // This "{}" is not cached, so a later call reads the asset again.
                return "{}";
            }
        }
        return defaultConfigJson;
    }

    public String getConfigAll() {
        String serverConfig = preferences().getString("spilGameConfig", null);
        // Once storeConfig has run, the stored server JSON wins here even when it lacks keys that
        // the file has. Only getSdkValue falls back to the file key by key.
        return serverConfig != null ? serverConfig : defaultConfig();
    }

    public void storeConfig(JsonObject config) {
        // apply() writes to disk in the background, but the in-memory preferences change at once.
        // A following getConfigAll therefore already sees the new config.
        preferences().edit().putString("spilGameConfig", config.toString()).apply();
    }

    private String getSdkValue(String key) {
        JsonObject config = JsonParser.parseString(getConfigAll()).getAsJsonObject();
        // Example: the server config lacks backendUrl but the asset file has it, so the file's
        // value is returned. When neither has the key, the result is null.
        if (!config.has(key)) {
            config = JsonParser.parseString(defaultConfig()).getAsJsonObject();
        }
        return config.has(key) ? config.get(key).getAsString() : null;
    }

    public String getBackendUrl() {
        return getSdkValue("backendUrl");
    }

    public String getGoogleIAPKey() {
        return getSdkValue("googleIAPKey");
    }

    public String getAdjustAppToken() {
        return getSdkValue("adjustAppToken");
    }

    public String getZendeskHelpCenterUrl() {
        return getSdkValue("zendeskHelpCenterUrl");
    }

    public String getZendeskContactUrl() {
        return getSdkValue("zendeskContactUrl");
    }

    /**
     * Returns null when Play services are missing; the Android id is sent instead.
     */
    public String getGoogleAdvertisingId() {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (IOException e) {
            return null;
        }
    }

    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Only stores the flag. Debug mode stays as it is until setDebugModeEnabled reads the flag
     * again.
     */
    public void setCheckedForFilePermission(Context context, boolean checked) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("spilCheckedForFilePermission", checked).apply();
    }

    /**
     * Debug mode is on when the file permission has been checked and the app is debuggable.
     */
    public void setDebugModeEnabled(Context context) {
        // A release build, whose FLAG_DEBUGGABLE bit is clear, never turns debug mode on. A flag
        // that was never stored reads as false.
        debugModeEnabled = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("spilCheckedForFilePermission", false)
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebugModeEnabled() {
        return debugModeEnabled;
    }
}
