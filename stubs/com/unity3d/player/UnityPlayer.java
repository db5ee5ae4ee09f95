// Stand-in for the Unity engine's player class (com.unity3d.player.UnityPlayer), which exists only
// inside a Unity build. It holds the activity Unity would run in and prints every message the SDK
// sends to the game's scripts through UnitySendMessage.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
    }
}
