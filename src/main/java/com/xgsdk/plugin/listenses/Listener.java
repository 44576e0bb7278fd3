/*
 * Receives every result as an event name with its message string.
 */
package com.xgsdk.plugin.listenses;

/**
 * 游戏实现的结果监听：渠道的初始化、登录、支付等结果都从这里返回
 */
public interface Listener {

    void onCallback(String event, String message);
}
