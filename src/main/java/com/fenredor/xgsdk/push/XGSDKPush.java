/*
 * Registers the device with the push service by sending deviceId, appId and channelId, signed with
 * the app key, through NetworkUtils.sendSigned on a new thread. setContext must come first,
 * because the device ID is read from that context.
 */
package com.fenredor.xgsdk.push;

import android.content.Context;

import com.fenredor.powerking.sdkclient.NetworkUtils;
import com.fenredor.powerking.sdkclient.ProductConfig;
import com.fenredor.powerking.sdkclient.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送：向推送服务注册本设备
 */
public class XGSDKPush {

    private static Context context;

    public static void setContext(Context context) {
        XGSDKPush.context = context;
    }

    /**
     * 在后台线程注册设备号、应用和渠道ID
     */
    public static void register() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", Util.getDeviceID(context));
        params.put("appId", ProductConfig.getXgAppId());
        params.put("channelId", ProductConfig.getChannelId());
        NetworkUtils.sendSigned(Util.getDataConfig("push_url", ""), params, ProductConfig.getXgAppKey());
    }
}
