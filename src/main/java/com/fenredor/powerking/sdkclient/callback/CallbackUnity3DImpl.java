/*
 * Sends each result to Unity, using the event as the method name on the object set by
 * setMessageObjName.
 */
package com.fenredor.powerking.sdkclient.callback;

import com.unity3d.player.UnityPlayer;

/**
 * Unity的回调：结果通过UnitySendMessage发给messageObjName对象
 */
public class CallbackUnity3DImpl extends Callback {

    @Override
    protected void callback(String event, String message) {
        UnityPlayer.UnitySendMessage(messageObjName, event, message);
    }
}
