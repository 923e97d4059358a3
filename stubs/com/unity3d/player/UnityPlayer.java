/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer, which no registry serves and which is not
 * rebuilt here: the game sets currentActivity, and a message to a game object is only logged.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Only logs the call, unlike Unity, which invokes the named method on that game object.
     */
    public static void UnitySendMessage(String gameObject, String method, String argument) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + argument + ")");
    }
}
