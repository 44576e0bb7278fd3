/*
 * Forwards each result unchanged to the game's Listener given at construction. That listener must
 * not be null, or callback throws NullPointerException.
 */
package com.fenredor.powerking.sdkclient.callback;

import com.xgsdk.plugin.listenses.Listener;

/**
 * Android游戏的回调：结果交给游戏的Listener
 */
public class CallbackImpl extends Callback {

    private Listener listener;

    public CallbackImpl(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void callback(String event, String message) {
        listener.onCallback(event, message);
    }
}
