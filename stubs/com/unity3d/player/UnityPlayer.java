/*
 * Stand-in for the Unity engine's UnityPlayer, which a game supplies; it is not packaged in the jar.
 * UnitySendMessage writes one line to Android's log under the tag "Unity":
 * "<game object> <method> <message>", so a run or a test reads what Unity would receive.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static final String TAG = "Unity";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + " " + method + " " + message);
    }
}
