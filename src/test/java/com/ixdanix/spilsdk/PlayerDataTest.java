/*
 * Tests game data, image download and caching, wallet, inventory and bundle purchases, the sync of
 * player data with the backend, and the user profile. listen and loadGameData write callback calls
 * into heard, so tests can wait on them and check the exact order of errors and loads.
 */
package com.ixdanix.spilsdk;

import com.ixdanix.spilsdk.models.playerdata.UserProfile;
import com.ixdanix.spilsdk.playerdata.PlayerDataCallbacks;
import com.ixdanix.spilsdk.utils.images.ImageLoadCallbacks;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PlayerDataTest extends SdkTestBase {

    private final List<String> heard = new ArrayList<>();

    private void listen() {
        sdk.setPlayerDataCallbacks(new PlayerDataCallbacks() {
            @Override
            public void playerDataAvailable() {
                heard.add("available");
            }

            @Override
            public void playerDataError(String message) {
                heard.add("error");
            }
        });
    }

    /**
     * Bundle and item definitions such as starterPack come from this game data, so buying bundles
     * and preloading images need it first.
     */
    private void loadGameData() throws InterruptedException {
        sdk.setGameDataCallbacks(() -> heard.add("gameData"));
        sdk.requestGameData();
        waitFor(() -> heard.contains("gameData"));
    }

    @Test
    public void gameData() throws Exception {
        loadGameData();
        assertTrue(sdk.getSpilGameData().contains("starterPack"));
    }

    @Test
    public void images() throws Exception {
        ImageLoadCallbacks callbacks = new ImageLoadCallbacks() {
            @Override
            public void imageLoadSuccess(String localPath, int state) {
                heard.add("loaded " + state);
            }

            @Override
            public void imageLoadFailed(String error, int state) {
                heard.add("failed " + state);
            }
        };
        // The backend serves sword.png but not missing.png; the int is passed back to the
        // callbacks so the two results can be told apart, and the name is the key for
        // getBitmapImage and getImagePath.
        sdk.requestImage("http://localhost:8765/images/sword.png", 7, "mySword", callbacks);
        sdk.requestImage("http://localhost:8765/images/missing.png", 8, "missing", callbacks);
        waitFor(() -> heard.size() == 2);
        assertTrue(heard.contains("loaded 7") && heard.contains("failed 8"));
        assertNotNull(sdk.getBitmapImage("mySword"));
        assertNull(sdk.getImagePath("missing"));

        loadGameData();
        // Preloading fetches the images of the game data's items and bundles, cached under their
        // file names.
        sdk.preloadItemAndBundleImages();
        waitFor(() -> sdk.getImagePath("shield.png") != null && sdk.getImagePath("starterPack.png") != null);
        // Clearing the disk cache also removes the earlier download, so mySword has no path any
        // more.
        sdk.clearDiskCache();
        assertNull(sdk.getImagePath("mySword"));
    }

    @Test
    public void wallet() throws Exception {
        listen();
        // 100 cash and 10 bonus minus 30 and 5 leave 70 cash and 5 bonus.
        sdk.addCurrencyToWallet(100, 10, "reward", "level", "1", "levelEnd");
        sdk.subtractCurrencyFromWallet(30, 5, "buy", "shop", "main", "hat");
        assertEquals("{\"cash\":70,\"bonus\":5}", sdk.getWallet());
        // Subtracting 71 from 70 would go below zero, so an error is reported and the wallet stays
        // unchanged.
        sdk.subtractCurrencyFromWallet(71, 0, "buy", "shop", "main", "car");
        assertEquals("[error]", heard.toString());
        assertEquals("{\"cash\":70,\"bonus\":5}", sdk.getWallet());
        sdk.resetWallet();
        assertEquals("{\"cash\":0,\"bonus\":0}", sdk.getWallet());
    }

    @Test
    public void inventoryAndBundles() throws Exception {
        listen();
        // Item 0 is added once, so the second subtract finds nothing, reports the only error, and
        // the inventory ends empty.
        sdk.addItemToInventory(0, 0, "found", "level", "1", "key");
        sdk.subtractItemFromInventory(0, 0, "used", "level", "1", "key");
        sdk.subtractItemFromInventory(0, 0, "used", "level", "1", "key");
        assertEquals("[error]", heard.toString());
        assertEquals("[]", sdk.getInventory());

        loadGameData();
        // With an empty wallet, buying starterPack fails and the unknown bundle fails too;
        // together with the earlier inventory error and the game data load, this gives the order
        // asserted below.
        sdk.buyBundle(10, "starterPack", "shop", "main", "top");
        sdk.buyBundle(99, "unknown", "shop", "main", "top");
        assertEquals("[error, gameData, error, error]", heard.toString());
        sdk.addCurrencyToWallet(60, 5, "reward", "level", "2", "levelEnd");
        sdk.buyBundle(10, "starterPack", "shop", "main", "top");
        // 60 cash and 5 bonus minus the bundle's price leave 10 and 0, and the bundle's items
        // sword and shield reach the inventory in that order.
        assertEquals("{\"cash\":10,\"bonus\":0}", sdk.getWallet());
        assertTrue(sdk.getInventory().matches(".*\"name\":\"sword\".*\"name\":\"shield\".*"));
        sdk.resetInventory();
        assertEquals("[]", sdk.getInventory());
    }

    @Test
    public void playerDataIsSyncedWithTheBackend() throws Exception {
        listen();
        sdk.addCurrencyToWallet(5, 1, "reward", "level", "1", "levelEnd");
        sdk.addItemToInventory(0, 0, "found", "level", "1", "key");
        // The wallet change and the item change each send updatePlayerData; the last one is for
        // the item, so its action is "found" while its wallet shows cash 5.
        flush();
        JSONObject data = received("updatePlayerData").getJSONObject("data");
        assertEquals(5, data.getJSONObject("wallet").getInt("cash"));
        assertEquals("found", data.getString("action"));
        // The game is installed again: its own data is gone until the backend's arrives.
        sdk.getSharedPreferences().edit().remove("spilWallet").remove("spilInventory").apply();
        // With the local data removed, the backend's copy restores both wallet and inventory.
        sdk.requestPlayerData();
        waitFor(() -> heard.contains("available"));
        assertEquals("{\"cash\":5,\"bonus\":1}", sdk.getWallet());
        assertTrue(sdk.getInventory().contains("key"));
        // Resetting sends an empty inventory to the backend and sets the wallet to zero.
        sdk.resetPlayerData();
        flush();
        assertEquals("[]", received("updatePlayerData").getJSONObject("data").getJSONArray("inventory").toString());
        assertEquals("{\"cash\":0,\"bonus\":0}", sdk.getWallet());
    }

    @Test
    public void userProfile() throws Exception {
        // The profile is stored as JSON with provider and userID keys; setUserId then sets the
        // external user that events carry as externalUserId with provider and userId.
        sdk.updateUserProfile(new UserProfile("facebook", "fb-1"));
        assertEquals("{\"provider\":\"facebook\",\"userID\":\"fb-1\"}", sdk.getUserProfile());
        sdk.setUserId("g-2", "google");
        assertEquals("g-2", sdk.getUserId());
        assertEquals("google", sdk.getUserProvider());
        sdk.trackEvent(event("withUser"));
        JSONObject externalUserId = awaitReceived("withUser").getJSONObject("data").getJSONObject("externalUserId");
        assertEquals("google", externalUserId.getString("provider"));
        assertEquals("g-2", externalUserId.getString("userId"));
    }
}
