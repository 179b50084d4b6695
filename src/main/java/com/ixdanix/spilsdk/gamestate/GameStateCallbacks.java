/*
 * Callbacks for game state updates and for another user's loaded game state.
 */
package com.ixdanix.spilsdk.gamestate;

public interface GameStateCallbacks {

    void gameStateUpdated();

    void otherUsersGameStateLoaded(String userId, String gameState);
}
