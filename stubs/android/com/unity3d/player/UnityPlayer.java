package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's UnityPlayer: records each message sent to a game object as
 * {gameObject, method, data}.
 */
public class UnityPlayer {

    public static final List<String[]> sentMessages = new ArrayList<>();

    /**
     * Only records the message; no game object receives it.
     */
    public static void UnitySendMessage(String gameObject, String method, String data) {
        sentMessages.add(new String[]{gameObject, method, data});
    }
}
