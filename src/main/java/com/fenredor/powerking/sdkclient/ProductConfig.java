/*
 * Reads the SDK's product settings through Util.getXgsdkConfig, each getter with an empty-string
 * default, and holds the game engine type in a static field.
 */
package com.fenredor.powerking.sdkclient;

/**
 * 产品配置，取自sdk_config.properties
 */
public class ProductConfig {

    /**
     * 获取渠道参数的接口路径
     */
    public static final String GET_CHANNEL_PARAM_URI = "/config/channelParam";

    public enum GAME_ENGINE {ANDROID, UNITY3D}

    /**
     * One value for the whole process, ANDROID until setGameEngine is called.
     */
    private static GAME_ENGINE gameEngine = GAME_ENGINE.ANDROID;

    public static void setGameEngine(GAME_ENGINE gameEngine) {
        ProductConfig.gameEngine = gameEngine;
    }

    public static String getChannelId() {
        return Util.getXgsdkConfig("channel_id", "");
    }

    public static String getXgAppId() {
        return Util.getXgsdkConfig("xg_app_id", "");
    }

    public static String getXgAppKey() {
        return Util.getXgsdkConfig("xg_app_key", "");
    }

    public static String getConfigUrl() {
        return Util.getXgsdkConfig("config_url", "");
    }
}
