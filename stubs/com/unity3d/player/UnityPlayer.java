/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here): it holds the
 * current activity and logs, under the tag "Unity", each message that the engine would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    /**
     * Nothing here sets it, unlike the real UnityPlayer, which holds the engine's activity.
     */
    public static Activity currentActivity;

    public static void UnitySendMessage(String objName, String methodName, String message) {
        Log.i("Unity", objName + "." + methodName + ":" + message);
    }
}
