/*
 * Reports analytics events. Each public method names an event and its fields; report adds the app
 * ID, channel ID and app key from ProductConfig with a null device ID. send then builds the
 * parameter map and hands it to NetworkUtils.sendSigned, which signs it and sends it on a new
 * thread. The activity must be set first, because a null deviceId is replaced with
 * Util.getDeviceID of that activity. Only deviceConnect passes its own IDs and key.
 */
package com.fenredor.xgsdk.data;

import android.app.Activity;

import com.fenredor.powerking.sdkclient.NetworkUtils;
import com.fenredor.powerking.sdkclient.ProductConfig;
import com.fenredor.powerking.sdkclient.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据上报：每个事件带设备号、应用和渠道ID及时间戳，签名后在后台线程发给数据服务
 */
public class XGSDKDataAgentUtils {

    /**
     * Shared by every report; the last setActivity call wins.
     */
    private static Activity activity;

    public static void setActivity(Activity activity) {
        XGSDKDataAgentUtils.activity = activity;
    }

    /**
     * 设备连接，deviceId为空时取本机设备号
     */
    public static void deviceConnect(String appId, String appKey, String channelId, String deviceId,
                                     String other) {
        // Only a null deviceId is replaced by the device's ID; an empty string is sent as given.
        send(appId, appKey, channelId, deviceId, "deviceConnect", "other", other);
    }

    public static void roleSignup(String accountId, String accountName, String serverId,
                                  String serverName, String roleId, String roleName, String roleType) {
        report("roleSignup", "accountId", accountId, "accountName", accountName, "serverId", serverId,
                "serverName", serverName, "roleId", roleId, "roleName", roleName, "roleType", roleType);
    }

    public static void roleLogin(String accountId, String accountName, String serverId, String serverName,
                                 String roleId, String roleName, String roleType, String roleLevel) {
        report("roleLogin", "accountId", accountId, "accountName", accountName, "serverId", serverId,
                "serverName", serverName, "roleId", roleId, "roleName", roleName, "roleType", roleType,
                "roleLevel", roleLevel);
    }

    public static void roleLogout(String accountId, String accountName, String roleId, String roleName,
                                  String roleType, String roleLevel) {
        report("roleLogout", "accountId", accountId, "accountName", accountName, "roleId", roleId,
                "roleName", roleName, "roleType", roleType, "roleLevel", roleLevel);
    }

    public static void accountLogin(String accountId, String accountName) {
        report("accountLogin", "accountId", accountId, "accountName", accountName);
    }

    public static void accountLogout(String accountId, String accountName) {
        report("accountLogout", "accountId", accountId, "accountName", accountName);
    }

    /**
     * 游戏服务器地址上报，host可为空
     */
    public static void ping(String host) {
        // The host is passed on as given, including null.
        report("ping", "host", host);
    }

    public static void customEvent(String eventId, String jsonParam) {
        report("customEvent", "eventId", eventId, "param", jsonParam);
    }

    public static void onPause() {
        report("pause");
    }

    public static void onResume() {
        report("resume");
    }

    private static void report(String event, String... fields) {
        send(ProductConfig.getXgAppId(), ProductConfig.getXgAppKey(), ProductConfig.getChannelId(), null,
                event, fields);
    }

    /**
     * fields为成对的键和值，空值不上报
     */
    private static void send(String appId, String appKey, String channelId, String deviceId,
                             String event, String... fields) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", appId);
        params.put("channelId", channelId);
        params.put("deviceId", deviceId == null ? Util.getDeviceID(activity) : deviceId);
        params.put("event", event);
        // Each event carries the time it was sent.
        params.put("ts", Util.getTimestamp());
        // Fields are read as key-value pairs, and an odd last key without a value is skipped. For
        // report("ping", "host", "h") the map gets host=h beside appId, channelId, deviceId, event
        // and ts. A field key equal to one of those five replaces it, because fields go in last.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            params.put(fields[i], fields[i + 1]);
        }
        // appKey is used only as the signing key and is not itself put in the map.
        NetworkUtils.sendSigned(Util.getDataConfig("data_url", ""), params, appKey);
    }
}
