/*
 * Implements the game-facing SDK on top of SpilSdkBase. Request methods send named events through
 * trackEvent. processResponseEvent takes the answers, stores their data in SharedPreferences, the
 * config store or the player-data store, and calls whichever callback the game registered; getters
 * read that stored data back as JSON text. Wallet and inventory changes are applied locally first,
 * then reported in an updatePlayerData event carrying the whole wallet and inventory. Images
 * download into a cache folder on background threads, and local notifications go through
 * AlarmManager and NotificationManager, keyed by the channel id.
 */
package com.ixdanix.spilsdk;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdanix.spilsdk.ads.AdCallbacks;
import com.ixdanix.spilsdk.config.ConfigDataCallbacks;
import com.ixdanix.spilsdk.config.SpilConfig;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.EventActionListener;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.gamedata.SpilGameDataCallbacks;
import com.ixdanix.spilsdk.gamestate.GameStateCallbacks;
import com.ixdanix.spilsdk.models.playerdata.UserProfile;
import com.ixdanix.spilsdk.playerdata.PlayerDataCallbacks;
import com.ixdanix.spilsdk.playerdata.PlayerDataUtil;
import com.ixdanix.spilsdk.pushnotifications.LocalNotificationReceiver;
import com.ixdanix.spilsdk.pushnotifications.NotificationDataCallbacks;
import com.ixdanix.spilsdk.utils.gcm.RegisterDevice;
import com.ixdanix.spilsdk.utils.images.ImageLoadCallbacks;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.ixdanix.spilsdk.utils.permissions.PermissionBuilder;
import com.ixdanix.spilsdk.web.WebActivity;
import com.ixdanix.spilsdk.web.dailybonus.DailyBonusCallbacks;
import com.ixdanix.spilsdk.web.splashscreen.SplashScreenCallbacks;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;

/**
 * The Spil SDK as a game uses it: one instance per running game, made by getInstance.
 */
public class SpilSdk extends SpilSdkBase {

    /**
     * Shared instance handed out by getInstance; every callback field below lives on it, so a
     * replacement instance starts with no callbacks set.
     */
    private static SpilSdk mInstance;

    private AdCallbacks adCallbacks;
    private SpilGameDataCallbacks gameDataCallbacks;
    private PlayerDataCallbacks playerDataCallbacks;
    private NotificationDataCallbacks notificationDataCallbacks;
    private ConfigDataCallbacks configDataCallbacks;
    private GameStateCallbacks gameStateCallbacks;
    /**
     * Unlike the other callbacks these two are public, so they can be set directly as well as
     * through their setters; processResponseEvent reads them when a splashscreen or dailyBonus
     * answer arrives.
     */
    public SplashScreenCallbacks splashScreenCallbacks;
    public DailyBonusCallbacks dailyBonusCallbacks;

    private SpilSdk(Context context) {
        super(context);
    }

    /**
     * After onDestroy has cleared the context, a new instance is made for the given context.
     */
    public static synchronized SpilSdk getInstance(Context context) {
        // The check and the replacement run under the class lock, so two threads cannot both
        // create an instance.
        if (mInstance == null || SpilSdkBase.context == null) {
            mInstance = new SpilSdk(context);
        }
        return mInstance;
    }

    public void setNativeAdCallbacks(AdCallbacks adCallbacks) {
        this.adCallbacks = adCallbacks;
    }

    public void setGameDataCallbacks(SpilGameDataCallbacks gameDataCallbacks) {
        this.gameDataCallbacks = gameDataCallbacks;
    }

    public void setPlayerDataCallbacks(PlayerDataCallbacks playerDataCallbacks) {
        this.playerDataCallbacks = playerDataCallbacks;
    }

    public void setNotificationDataCallbacks(NotificationDataCallbacks notificationDataCallbacks) {
        this.notificationDataCallbacks = notificationDataCallbacks;
    }

    public void setConfigDataCallbacks(ConfigDataCallbacks configDataCallbacks) {
        this.configDataCallbacks = configDataCallbacks;
    }

    public void setGameStateCallbacks(GameStateCallbacks gameStateCallbacks) {
        this.gameStateCallbacks = gameStateCallbacks;
    }

    public void setSplashScreenCallbacks(SplashScreenCallbacks splashScreenCallbacks) {
        this.splashScreenCallbacks = splashScreenCallbacks;
    }

    public void setDailyBonusCallbacks(DailyBonusCallbacks dailyBonusCallbacks) {
        this.dailyBonusCallbacks = dailyBonusCallbacks;
    }

    /*
    Helpers
     */

    /**
     * Tracks an event with the given name and data, given as key, value, key, value…
     */
    private void track(String name, EventActionListener listener, Object... data) {
        // Pairs are read two at a time, so data needs an even length and a String at each even
        // index. An odd count throws ArrayIndexOutOfBoundsException, and a non-String key throws
        // ClassCastException. For example, requestOtherUsersGameState passes four values, giving
        // the data fields user and type.
        Event event = new Event();
        event.setName(name);
        for (int i = 0; i < data.length; i += 2) {
            event.addData((String) data[i], data[i + 1]);
        }
        trackEvent(event, listener);
    }

    private void store(String key, String value) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // stored sees the value right away. A null value removes the key, so a field missing from
        // an answer clears what was stored before.
        getSharedPreferences().edit().putString(key, value).apply();
    }

    private String stored(String key) {
        // Null means the key was never stored or was removed by a null value.
        return getSharedPreferences().getString(key, null);
    }

    private PlayerDataUtil playerData() {
        return PlayerDataUtil.getInstance(context);
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        // Returns null for a missing key or JSON null, the bare text of a primitive (number 3
        // gives "3"), and JSON text for objects and arrays, so a stored array can be parsed again
        // later.
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static JsonObject findById(JsonArray array, String id) {
        for (JsonElement element : array) {
            // Ids are compared as text, so a numeric id 7 matches "7", which buyBundle relies on.
            // The first match wins, and an element that is not an object throws.
            if (id.equals(string(element.getAsJsonObject(), "id"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Dispatches an answer of the backend (or a push) on its type, then hands it to the listener of
     * its event and to the global listener.
     */
    @Override
    public void processResponseEvent(ResponseEvent responseEvent, String key) {
        LoggingUtil.v("Called SpilSdk.processResponseEvent(ResponseEvent responseEvent, String key)");
        JsonObject data = responseEvent.getData();
        // String.valueOf turns a null type into "null", which matches no case. Such an answer,
        // like any unknown type, skips the dispatch and still reaches the listeners below.
        switch (String.valueOf(responseEvent.getType())) {
            case "config":
                // The config is stored before the callback fires, so configDataUpdated can already
                // read the new values through getConfigValue.
                SpilConfig.getInstance(context).storeConfig(data);
                if (configDataCallbacks != null) {
                    configDataCallbacks.configDataUpdated();
                }
                break;
            case "packages":
                // Both lists are stored as JSON text; a missing key stores null and so removes the
                // earlier list.
                store("spilPackages", string(data, "packages"));
                store("spilPromotions", string(data, "promotions"));
                break;
            case "gameData":
                store("spilGameData", data.toString());
                if (gameDataCallbacks != null) {
                    gameDataCallbacks.gameDataAvailable();
                }
                break;
            case "playerData":
                // Wallet and inventory reach the player-data store before playerDataAvailable, so
                // getWallet inside the callback returns the new wallet, as the example game's
                // listener expects.
                playerData().setWallet(data.getAsJsonObject("wallet"));
                playerData().setInventory(data.getAsJsonArray("inventory"));
                if (playerDataCallbacks != null) {
                    playerDataCallbacks.playerDataAvailable();
                }
                break;
            case "gameState":
                store("spilPrivateGameState", string(data, "private"));
                store("spilPublicGameState", string(data, "public"));
                if (gameStateCallbacks != null) {
                    gameStateCallbacks.gameStateUpdated();
                }
                break;
            case "otherUsersGameState":
                if (gameStateCallbacks != null) {
                    gameStateCallbacks.otherUsersGameStateLoaded(string(data, "user"), string(data, "data"));
                }
                break;
            case "splashscreen":
                // openWebPage returns false for a missing or empty url, which leads to
                // splashScreenNotAvailable instead of an open page.
                if (openWebPage(string(data, "url"), "splashscreen")) {
                    if (splashScreenCallbacks != null) {
                        splashScreenCallbacks.splashScreenOpen();
                    }
                } else if (splashScreenCallbacks != null) {
                    splashScreenCallbacks.splashScreenNotAvailable();
                }
                break;
            case "dailyBonus":
                if (openWebPage(string(data, "url"), "dailyBonus")) {
                    if (dailyBonusCallbacks != null) {
                        dailyBonusCallbacks.dailyBonusOpen();
                    }
                } else if (dailyBonusCallbacks != null) {
                    dailyBonusCallbacks.dailyBonusNotAvailable();
                }
                break;
            case "advertisement":
                // A missing providers list counts as empty. Each provider triggers one
                // adAvailable, and adNotAvailable fires only when there are none. Without
                // adCallbacks the answer is ignored.
                JsonArray providers = data.has("providers") ? data.getAsJsonArray("providers") : new JsonArray();
                if (adCallbacks != null) {
                    for (JsonElement provider : providers) {
                        adCallbacks.adAvailable(provider.getAsString());
                    }
                    if (providers.size() == 0) {
                        adCallbacks.adNotAvailable();
                    }
                }
                break;
            case "notification":
                // Notifications are shown unless disableNotifications stored false. The id's hash
                // is the system notification id, so a repeated push id replaces its earlier
                // notification, and a null id hashes as "null". The received event goes out
                // whether or not the notification is shown, carrying the show flag.
                boolean show = getSharedPreferences().getBoolean("spilNotificationsEnabled", true);
                String id = string(data, "id");
                if (show) {
                    postNotification(String.valueOf(id).hashCode(), string(data, "message"), 1);
                }
                sendNotificationEvent("received", id, show);
                if (notificationDataCallbacks != null) {
                    notificationDataCallbacks.notificationReceived(data.toString());
                }
                break;
        }
        // Runs after the dispatch, so both listeners see the data already stored; the per-event
        // listener is looked up by key in the base class's actionListenerList.
        EventActionListener listener = actionListenerList.get(key);
        if (listener != null) {
            listener.onResponse(responseEvent);
        }
        if (globalEventActionListener != null) {
            globalEventActionListener.onResponse(responseEvent);
        }
    }

    /*
    Config, packages and game data
     */

    @Override
    public void requestConfig() {
        // Sends nothing unless the settings allow a config request; the answer arrives later as a
        // config response.
        if (settings.isConfigRequest()) {
            track("requestConfig", null);
        }
    }

    @Override
    public String getConfigAll() {
        return SpilConfig.getInstance(context).getConfigAll();
    }

    @Override
    public String getConfigValue(String key) {
        // Parses the whole config text on each call and returns the value as text, or null when
        // the key is absent.
        return string(JsonParser.parseString(getConfigAll()).getAsJsonObject(), key);
    }

    @Override
    public void requestPackages() {
        // The answer is handled by the packages case of processResponseEvent, which fills what
        // getPackage and getPromotion read.
        if (settings.isPackagesRequest()) {
            track("requestPackages", null);
        }
    }

    @Override
    public String getAllPackages() {
        return stored("spilPackages");
    }

    private String findStored(String key, String id) {
        // Reads the stored list once to test it for null and again to parse it. The result is the
        // matching object's JSON text, or null when nothing is stored or no id matches.
        JsonObject found = stored(key) != null ? findById(JsonParser.parseString(stored(key)).getAsJsonArray(), id) : null;
        return found != null ? found.toString() : null;
    }

    @Override
    public String getPackage(String name) {
        return findStored("spilPackages", name);
    }

    @Override
    public String getPromotion(String name) {
        return findStored("spilPromotions", name);
    }

    @Override
    public void requestGameData() {
        if (settings.isGameDataRequest()) {
            track("requestGameData", null);
        }
    }

    @Override
    public String getSpilGameData() {
        return stored("spilGameData");
    }

    /*
    Images
     */

    private File imageFile(String name) {
        // Each cached image lives in spilImages under the cache directory, named by its key; an
        // empty name gives the folder itself, which clearDiskCache uses.
        return new File(new File(context.getCacheDir(), "spilImages"), name);
    }

    @Override
    public String getImagePath(String assetName) {
        File file = imageFile(assetName);
        // Null means the image was never downloaded or its download failed.
        return file.exists() ? file.getPath() : null;
    }

    @Override
    public Bitmap getBitmapImage(String assetName) {
        String path = getImagePath(assetName);
        // decodeFile itself returns null for a file it cannot decode.
        return path != null ? BitmapFactory.decodeFile(path) : null;
    }

    /**
     * Downloads source into the image cache under key; the callback, if any, gets the outcome and
     * state on the main thread.
     */
    @Override
    public void requestImage(final String source, final int state, final String key, final ImageLoadCallbacks imageCallback) {
        // Each call starts its own thread; callbacks are posted to the main looper because the
        // download runs off it.
        final File file = imageFile(key);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // Creates spilImages on the first download; an existing folder is left as is.
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(source).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Data moves in 8 KB blocks, and read returns -1 at the end of the stream, which
                // ends the copy.
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                }
                if (imageCallback != null) {
                    mainHandler.post(() -> imageCallback.imageLoadSuccess(file.getPath(), state));
                }
            } catch (IOException e) {
                // Removes a partial file, so getImagePath never reports a broken download as
                // cached.
                file.delete();
                LoggingUtil.e("Could not load image " + source + ": " + e);
                if (imageCallback != null) {
                    mainHandler.post(() -> imageCallback.imageLoadFailed(e.toString(), state));
                }
            }
        }).start();
    }

    @Override
    public void clearDiskCache() {
        // listFiles gives null when the folder was never created, and that is handled as an empty
        // list.
        File[] files = imageFile("").listFiles();
        for (File file : files != null ? files : new File[0]) {
            file.delete();
        }
    }

    @Override
    public void preloadItemAndBundleImages() {
        // Without game data there is nothing to preload.
        if (getSpilGameData() == null) {
            return;
        }
        JsonObject gameData = JsonParser.parseString(getSpilGameData()).getAsJsonObject();
        for (String list : new String[]{"items", "bundles"}) {
            for (JsonElement element : gameData.has(list) ? gameData.getAsJsonArray(list) : new JsonArray()) {
                String url = string(element.getAsJsonObject(), "imageUrl");
                if (url != null) {
                    // The key is the url's last path segment, so a url ending in /img/sword.png is
                    // cached as sword.png, and two urls ending in the same name share one file.
                    // State 0 is used, with no callback.
                    requestImage(url, 0, url.substring(url.lastIndexOf('/') + 1), null);
                }
            }
        }
    }

    /*
    Wallet, inventory and player data
     */

    private void playerDataError(String message) {
        LoggingUtil.e(message);
        if (playerDataCallbacks != null) {
            playerDataCallbacks.playerDataError(message);
        }
    }

    /**
     * Adds cash and bonus (negative to pay) to the wallet, or reports an error and changes nothing
     * when the wallet has too little.
     */
    private boolean changeWallet(int cash, int bonus) {
        // Both sums are checked before either is written, so the wallet changes completely or not
        // at all. With cash 100 and bonus 5, paying cash 30 and bonus 10 gives 70 and -5, which is
        // rejected and leaves 100 and 5. The stored wallet must hold cash and bonus.
        JsonObject wallet = playerData().getWallet();
        int newCash = wallet.get("cash").getAsInt() + cash;
        int newBonus = wallet.get("bonus").getAsInt() + bonus;
        if (newCash < 0 || newBonus < 0) {
            playerDataError("Not enough currency in the wallet");
            return false;
        }
        wallet.addProperty("cash", newCash);
        wallet.addProperty("bonus", newBonus);
        // The changed wallet is written back so the player-data store holds the new totals.
        playerData().setWallet(wallet);
        return true;
    }

    /**
     * Builds the record used both as an inventory entry and as the extra fields of an
     * updatePlayerData event.
     */
    private static JsonObject change(int cash, int bonus, String action, String sourceType, String source, String name) {
        JsonObject change = new JsonObject();
        change.addProperty("name", name);
        change.addProperty("cash", cash);
        change.addProperty("bonus", bonus);
        change.addProperty("action", action);
        change.addProperty("sourceType", sourceType);
        change.addProperty("source", source);
        return change;
    }

    @Override
    public void addCurrencyToWallet(int cash, int bonus, String action, String sourceType, String source, String name) {
        // The event is sent only when the wallet change succeeded.
        if (changeWallet(cash, bonus)) {
            updatePlayerData(change(cash, bonus, action, sourceType, source, name));
        }
    }

    @Override
    public void subtractCurrencyFromWallet(int cash, int bonus, String action, String sourceType, String source, String name) {
        // The wallet gets the negated amounts, while the change record carries cash and bonus as
        // given.
        if (changeWallet(-cash, -bonus)) {
            updatePlayerData(change(cash, bonus, action, sourceType, source, name));
        }
    }

    @Override
    public void resetWallet() {
        playerData().setWallet(null);
        updatePlayerData();
    }

    @Override
    public String getWallet() {
        return playerData().getWallet().toString();
    }

    @Override
    public String getInventory() {
        return playerData().getInventory().toString();
    }

    @Override
    public void resetInventory() {
        // The emptied inventory is stored first, so the update event reports it empty.
        playerData().setInventory(new JsonArray());
        updatePlayerData();
    }

    @Override
    public void addItemToInventory(int cash, int bonus, String action, String sourceType, String source, String name) {
        JsonArray inventory = playerData().getInventory();
        // Each call appends a new entry, so adding the same item twice gives two entries with the
        // same name.
        inventory.add(change(cash, bonus, action, sourceType, source, name));
        playerData().setInventory(inventory);
        updatePlayerData(change(cash, bonus, action, sourceType, source, name));
    }

    @Override
    public void subtractItemFromInventory(int cash, int bonus, String action, String sourceType, String source, String name) {
        JsonArray inventory = playerData().getInventory();
        // Only the first entry with that name is removed, and name must not be null. No match
        // reports an error and sends nothing.
        for (int i = 0; i < inventory.size(); i++) {
            if (name.equals(string(inventory.get(i).getAsJsonObject(), "name"))) {
                inventory.remove(i);
                playerData().setInventory(inventory);
                updatePlayerData(change(cash, bonus, action, sourceType, source, name));
                return;
            }
        }
        playerDataError("Item " + name + " is not in the inventory");
    }

    /**
     * Pays the bundle of the game data with that id from the wallet and adds its items.
     */
    @Override
    public void buyBundle(int identifier, String name, String source, String sourceName, String sourcePosition) {
        // Missing game data or a missing bundles list means no bundle is found, which is reported
        // as an error. Identifier 12 matches a bundle whose id is 12 or "12".
        JsonObject gameData = getSpilGameData() != null ? JsonParser.parseString(getSpilGameData()).getAsJsonObject() : new JsonObject();
        JsonObject bundle = findById(gameData.has("bundles") ? gameData.getAsJsonArray("bundles") : new JsonArray(), String.valueOf(identifier));
        if (bundle == null) {
            playerDataError("Bundle " + identifier + " is not in the game data");
        } else if (changeWallet(-bundle.get("cash").getAsInt(), -bundle.get("bonus").getAsInt())) {
            JsonArray inventory = playerData().getInventory();
            for (JsonElement item : bundle.getAsJsonArray("items")) {
                // Each name in the bundle's items becomes its own zero-amount entry, with source
                // as its sourceType and sourceName as its source.
                inventory.add(change(0, 0, "buyBundle", source, sourceName, item.getAsString()));
            }
            playerData().setInventory(inventory);
            JsonObject change = new JsonObject();
            change.addProperty("bundleId", identifier);
            change.addProperty("name", name);
            change.addProperty("source", source);
            change.addProperty("sourceName", sourceName);
            change.addProperty("sourcePosition", sourcePosition);
            // The event's extra fields describe the bundle and where it was bought, not its price.
            updatePlayerData(change);
        }
    }

    @Override
    public void requestPlayerData() {
        if (settings.isPlayerDataRequest()) {
            track("requestPlayerData", null);
        }
    }

    @Override
    public void updatePlayerData() {
        // An empty change sends only the wallet and inventory.
        updatePlayerData(new JsonObject());
    }

    /**
     * Sends the wallet, the inventory and the fields of the change that led to it.
     */
    private void updatePlayerData(JsonObject change) {
        Event event = new Event();
        event.setName("updatePlayerData");
        // Wallet and inventory are read fresh from the store, so the event holds the totals after
        // the change; the change's fields are added after them.
        event.addData("wallet", playerData().getWallet());
        event.addData("inventory", playerData().getInventory());
        for (String key : change.keySet()) {
            event.addData(key, change.get(key));
        }
        trackEvent(event);
    }

    @Override
    public void resetPlayerData() {
        playerData().setWallet(null);
        playerData().setInventory(new JsonArray());
        updatePlayerData();
    }

    @Override
    public String getUserProfile() {
        UserProfile userProfile = playerData().getUserProfile();
        // Serialized with the base class's Gson; null when no profile has been set.
        return userProfile != null ? getGson().toJson(userProfile) : null;
    }

    @Override
    public void updateUserProfile(UserProfile userProfile) {
        playerData().setUserProfile(userProfile);
    }

    @Override
    public String getUserProvider() {
        UserProfile userProfile = playerData().getUserProfile();
        return userProfile != null ? userProfile.getProvider() : null;
    }

    @Override
    public String getUserId() {
        UserProfile userProfile = playerData().getUserProfile();
        return userProfile != null ? userProfile.getUserID() : null;
    }

    @Override
    public void setUserId(String userId, String provider) {
        // Replaces the whole profile with one holding only the provider and id.
        updateUserProfile(new UserProfile(provider, userId));
    }

    /*
    Game state
     */

    @Override
    public void requestGameState() {
        if (settings.isGameStateRequest()) {
            track("requestGameState", null);
        }
    }

    @Override
    public void setPrivateGameState(String privateGameData, EventActionListener eventActionListener) {
        // The state is stored locally before sending, so getPrivateGameState returns it at once; a
        // later gameState answer overwrites it.
        store("spilPrivateGameState", privateGameData);
        track("updateGameState", eventActionListener, "access", "private", "data", privateGameData);
    }

    @Override
    public void setPublicGameState(String publicGameData, EventActionListener eventActionListener) {
        store("spilPublicGameState", publicGameData);
        track("updateGameState", eventActionListener, "access", "public", "data", publicGameData);
    }

    @Override
    public String getPrivateGameState() {
        return stored("spilPrivateGameState");
    }

    @Override
    public String getPublicGameState() {
        return stored("spilPublicGameState");
    }

    @Override
    public void requestOtherUsersGameState(String UId, String type) {
        // The answer comes back as otherUsersGameState and goes to otherUsersGameStateLoaded.
        track("requestOtherUsersGameState", null, "user", UId, "type", type);
    }

    /*
    Web pages
     */

    @Override
    public void requestSplashScreen() {
        // The answer arrives as a splashscreen response, which opens the page or reports it
        // unavailable.
        track("requestSplashscreen", null);
    }

    @Override
    public void requestDailyBonus() {
        track("requestDailyBonus", null);
    }

    /**
     * Opens the web Activity on url; returns false, opening nothing, when there is no url.
     */
    private boolean openWebPage(String url, String type) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        // FLAG_ACTIVITY_NEW_TASK lets the page start from a context that is not an Activity, which
        // Android otherwise refuses; the web Activity gets url and type as extras.
        context.startActivity(new Intent(context, WebActivity.class).putExtra("url", url).putExtra("type", type)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    @Override
    public void showZendeskHelpCenter() {
        showZendeskPage(SpilConfig.getInstance(context).getZendeskHelpCenterUrl(), "zendeskHelpCenterUrl");
    }

    @Override
    public void showContactZendeskCenter() {
        showZendeskPage(SpilConfig.getInstance(context).getZendeskContactUrl(), "zendeskContactUrl");
    }

    private void showZendeskPage(String url, String key) {
        // Logs when the config has no url for that page.
        if (!openWebPage(url, "zendesk")) {
            LoggingUtil.e("No " + key + " in the game config, the help center can't be shown");
        }
    }

    @Override
    public void showZendeskWebViewHelpCenter(String springboardLink) {
        // A null or empty link opens nothing and logs nothing.
        openWebPage(springboardLink, "zendesk");
    }

    /*
    Notifications
     */

    @Override
    public void registerDevice(String registrationId) {
        RegisterDevice.register(context, registrationId);
    }

    @Override
    public void enableNotifications() {
        // Read by the notification case of processResponseEvent, where the default is enabled.
        getSharedPreferences().edit().putBoolean("spilNotificationsEnabled", true).apply();
    }

    @Override
    public void disableNotifications() {
        getSharedPreferences().edit().putBoolean("spilNotificationsEnabled", false).apply();
    }

    @Override
    public void sendNotificationEvent(String action, String pushNotificationId, boolean showNotification) {
        // The show flag goes out as a boolean value, unlike the text fields.
        track("notification", null, "action", action, "pushNotificationId", pushNotificationId, "showNotification", showNotification);
    }

    private void postNotification(int id, String text, int number) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        // From Android O a notification needs a channel; creating the spilsdk channel again on
        // later calls leaves it unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("spilsdk", "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("spilsdk");
        }
        // The app's label is the title, and posting again with the same id replaces the earlier
        // notification.
        manager.notify(id, builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(text).setNumber(number).setAutoCancel(true).build());
    }

    @Override
    public void showLocalNotification(String number, String text, int channelId) {
        // number must be decimal text, or parseInt throws NumberFormatException; channelId is also
        // the notification id, which cancelLocalNotification removes.
        postNotification(channelId, text, Integer.parseInt(number));
    }

    private PendingIntent alarmIntent(int channelId, Intent intent, int flags) {
        // The channel id is the request code and the receiver class is set here. A PendingIntent
        // built later with the same id therefore matches the scheduled one, since extras are not
        // compared. FLAG_IMMUTABLE is added to whatever flags are passed.
        return PendingIntent.getBroadcast(context, channelId, intent.setClass(context, LocalNotificationReceiver.class),
                flags | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void scheduleLocalNotification(Date dateTime, String eventName, String popupName, int counter) {
        // counter is both an extra and the request code, so scheduling again with the same counter
        // updates the extras and replaces the earlier alarm. RTC_WAKEUP fires at the wall-clock
        // time of dateTime and wakes the device.
        Intent intent = new Intent().putExtra("eventName", eventName).putExtra("popupName", popupName).putExtra("counter", counter);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.RTC_WAKEUP, dateTime.getTime(), alarmIntent(counter, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @Override
    public void cancelLocalNotification(int channelId) {
        // FLAG_NO_CREATE yields null when nothing is scheduled under that id, so only an existing
        // alarm is cancelled; the shown notification with that id is removed either way.
        PendingIntent pendingIntent = alarmIntent(channelId, new Intent(), PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(channelId);
    }

    /*
    Permissions
     */

    @Override
    public void requestAllDangerousPermissions(boolean permissionRateUs) {
        PermissionBuilder.getInstance().requestAllDangerousPermissions(permissionRateUs);
    }

    @Override
    public void requestAllDangerousPermissions() {
        // Asks without the rate-us option.
        requestAllDangerousPermissions(false);
    }

    @Override
    public void requestPermission(String title, String message, boolean permissionRateUs) {
        PermissionBuilder.getInstance().requestPermission(title, message, permissionRateUs);
    }

    @Override
    public void requestPermission(String title, String message) {
        requestPermission(title, message, false);
    }

    /*
    Ads, attribution and Unity
     */

    @Override
    public void advertisementInit() {
        if (settings.isAdvertisementInitRequest()) {
            track("advertisementInit", null);
        }
    }

    public void startAdjust() {
        String appToken = SpilConfig.getInstance(context).getAdjustAppToken();
        // Without an app token in the config, Adjust is not started.
        if (appToken == null || appToken.isEmpty()) {
            LoggingUtil.e("No adjustAppToken in the game config, Adjust is not started");
            return;
        }
        // Debug mode selects Adjust's sandbox environment, otherwise production.
        Adjust.onCreate(new AdjustConfig(context, appToken,
                SpilConfig.isDebugModeEnabled() ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION));
    }

    @Override
    public void sendDataToUnity(String method, String data) {
        // Sends to the Unity GameObject named SpilSDK, calling method with data as its string
        // argument.
        UnityPlayer.UnitySendMessage("SpilSDK", method, data);
    }
}
