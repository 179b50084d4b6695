/*
 * Tests per-user storage of private and public game state, loading another user's public state,
 * and the package and promotion lookups. listen records each GameStateCallbacks call in heard, so
 * tests can wait on it and check the order of calls.
 */
package com.ixdanix.spilsdk;

import com.ixdanix.spilsdk.gamestate.GameStateCallbacks;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GameStateTest extends SdkTestBase {

    /**
     * JUnit builds a new instance for each test, so every test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();

    private void listen() {
        sdk.setGameStateCallbacks(new GameStateCallbacks() {
            @Override
            public void gameStateUpdated() {
                heard.add("updated");
            }

            @Override
            public void otherUsersGameStateLoaded(String userId, String gameState) {
                heard.add(userId + "=" + gameState);
            }
        });
    }

    @Test
    public void ownGameStateIsKeptPerUid() throws Exception {
        listen();
        sdk.setManualUUID("alice");
        sdk.setPrivateGameState("{\"level\":4}", null);
        sdk.setPublicGameState("{\"score\":99}", null);
        assertEquals("{\"level\":4}", sdk.getPrivateGameState());
        flush();
        // The flush makes sure updateGameState reached the backend; the last one received is for
        // public access.
        assertEquals("public", received("updateGameState").getJSONObject("data").getString("access"));

        // Bob's write must not overwrite Alice's state; after switching back, requestGameState
        // restores Alice's public state and keeps her private state.
        sdk.setManualUUID("bob");
        sdk.setPublicGameState("{\"score\":1}", null);
        sdk.setManualUUID("alice");
        sdk.requestGameState();
        waitFor(() -> heard.contains("updated"));
        assertEquals("{\"score\":99}", sdk.getPublicGameState());
        assertEquals("{\"level\":4}", sdk.getPrivateGameState());
    }

    @Test
    public void otherUsersGameState() throws Exception {
        listen();
        sdk.setManualUUID("carol");
        sdk.setPublicGameState("{\"score\":7}", null);
        sdk.setManualUUID("dave");
        sdk.requestOtherUsersGameState("carol", "public");
        // An unknown user yields an empty game state string, which shows up as "nobody=" in heard.
        sdk.requestOtherUsersGameState("nobody", "public");
        waitFor(() -> heard.size() == 2);
        assertEquals("[carol={\"score\":7}, nobody=]", heard.toString());
    }

    @Test
    public void packagesAndPromotions() throws Exception {
        // No package is known before requestPackages returns; unknown IDs and packages without a
        // promotion give null.
        assertNull(sdk.getPackage("coins_small"));
        sdk.requestPackages();
        waitFor(() -> sdk.getAllPackages() != null);
        assertTrue(sdk.getAllPackages().contains("coins_large"));
        assertTrue(sdk.getPackage("coins_small").contains("Small coin pack"));
        assertTrue(sdk.getPromotion("coins_large").contains("20%"));
        assertNull(sdk.getPackage("coins_huge"));
        assertNull(sdk.getPromotion("coins_small"));
    }
}
