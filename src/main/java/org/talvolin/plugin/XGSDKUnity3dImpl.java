/*
 * Bridges calls from the Unity engine to a wrapped XGSDKAndroidImpl, passing along the Unity
 * player's current activity. A single shared instance is created lazily by getInstance, which also
 * marks the product config's engine as Unity3D. The constructor builds the wrapped SDK and
 * installs a Unity callback implementation for results. Most methods call getActivity first, which
 * points the wrapped SDK at UnityPlayer.currentActivity so each call uses the activity current at
 * that moment. Two overloads pack separate role fields into a JSON string and reuse the
 * string-based method.
 */
package org.talvolin.plugin;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.fenredor.powerking.sdkclient.ProductConfig;
import com.fenredor.powerking.sdkclient.Util;
import com.fenredor.powerking.sdkclient.XGSDKLog;
import com.fenredor.powerking.sdkclient.callback.Callback;
import com.fenredor.powerking.sdkclient.callback.CallbackUnity3DImpl;
import com.fenredor.xgsdk.IConst;
import com.fenredor.xgsdk.XGSDKAndroidImpl;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class XGSDKUnity3dImpl implements IConst {
    private XGSDKAndroidImpl sourceSdk;
    /**
     * Shared instance, set by getInstance on its first call; it is public and static, so other
     * code can read or replace it directly.
     */
    public static XGSDKUnity3dImpl instance;


    /**
     * Util's activity is refreshed on every call, even when the instance already exists, but the
     * engine is set to Unity3D only when the instance is first created.
     */
    public static XGSDKUnity3dImpl getInstance() {
        XGSDKLog.logI("getInstance");
        Util.setActivity(UnityPlayer.currentActivity);
        if (instance == null) {
            instance = new XGSDKUnity3dImpl();
            ProductConfig.setGameEngine(ProductConfig.GAME_ENGINE.UNITY3D);
        }
        return instance;
    }

    /**
     * Besides returning the current Unity activity, this re-points the wrapped SDK at it, so every
     * method that calls getActivity refreshes the SDK's activity as a side effect.
     */
    public Activity getActivity() {
        setActivity(UnityPlayer.currentActivity);
        return UnityPlayer.currentActivity;
    }

    /**
     * UnityPlayer.currentActivity must already be available here, because the wrapped SDK is built
     * with it. Setting the callback replaces the one held statically by Callback, so results from
     * then on go through the Unity implementation.
     */
    public XGSDKUnity3dImpl() {
        XGSDKLog.logI("constructor XGSDKUnity3dImpl start.");
        sourceSdk = new XGSDKAndroidImpl(UnityPlayer.currentActivity);
        Callback.setCallBack(new CallbackUnity3DImpl());
        XGSDKLog.logI("constructor XGSDKUnity3dImpl end.");
    }

    public void init(String custInfo) {
        sourceSdk.init(getActivity(), custInfo);
    }

    public void login(String custInfo) {
        sourceSdk.login(getActivity(), custInfo);
    }

    public void pay(String payInfo) {
        sourceSdk.pay(getActivity(), payInfo);
    }

    public void setOrientation(String orientation) {
        sourceSdk.setOrientation(getActivity(), orientation);
    }

    public void showToolBar(String place) {
        sourceSdk.showToolBar(getActivity(), place);
    }

    public void hideToolBar() {
        sourceSdk.hideToolBar(getActivity());
    }

    public void onCreateRole(String custInfo) {
        sourceSdk.onCreateRole(getActivity(), custInfo);
    }

    /**
     * Builds the same payload the string overload expects, with others stored under the key ext.
     * For accountID "a1" and roleID "r1", the string passed on starts with accountID "a1" and
     * roleID "r1".
     */
    public void onCreateRole(String accountID, String roleID, String roleName, String serverID, String serverName, String others) {
        JSONObject custInfo = new JSONObject();
        custInfo.put("accountID", accountID);
        custInfo.put("roleID", roleID);
        custInfo.put("roleName", roleName);
        custInfo.put("serverID", serverID);
        custInfo.put("serverName", serverName);
        custInfo.put("ext", others);
        onCreateRole(custInfo.toJSONString());
    }

    public void switchUser(String custInfo) {
        sourceSdk.switchUser(getActivity(), custInfo);
    }

    public void onNewIntent() {
        sourceSdk.onNewIntent(getActivity());
    }

    public void onNewIntent(Intent intent) {
        XGSDKLog.logI("onNewIntent");
        sourceSdk.onNewIntent(getActivity(), intent);
        XGSDKLog.logI("onNewIntent end.");
    }

    public void logout(String custInfo) {
        sourceSdk.logout(getActivity(), custInfo);
    }

    public void onExitGame(String custInfo) {
        sourceSdk.onExitGame(getActivity(), custInfo);
    }

    public void onEvent(String eventID, String eventContent) {
        sourceSdk.onEvent(eventID, eventContent);
    }

    public void checkUpdate(String currentVersion) {
        sourceSdk.checkUpdate(getActivity(), currentVersion);
    }

    /**
     * The custInfo argument is ignored; only the activity is forwarded. onResume, onCreate, onStop
     * and onDestroy also drop their string arguments.
     */
    public void onPause(String custInfo) {
        sourceSdk.onPause(getActivity());
    }

    public void onResume(String custInfo) {
        sourceSdk.onResume(getActivity());
    }

    public void onEnterGame(String custInfo) {
        sourceSdk.onEnterGame(getActivity(), custInfo);
    }

    /**
     * Same packing as the role-creation overload, except others is stored under the key others
     * rather than ext.
     */
    public void onEnterGame(String accountID, String roleID, String roleName, String serverID, String serverName, String others) {
        JSONObject custInfo = new JSONObject();
        custInfo.put("accountID", accountID);
        custInfo.put("roleID", roleID);
        custInfo.put("roleName", roleName);
        custInfo.put("serverID", serverID);
        custInfo.put("serverName", serverName);
        custInfo.put("others", others);
        onEnterGame(custInfo.toJSONString());
    }

    public void update(String custInfo) {
        sourceSdk.update(getActivity(), custInfo);
    }

    /**
     * Simple getters like this one and getAppKey forward directly and do not call getActivity, so
     * they leave the SDK's activity unchanged.
     */
    public String getChannelId() {
        return sourceSdk.getChannelID();
    }

    public String getUserInfo() {
        return sourceSdk.getUserInfo(getActivity());
    }

    /**
     * The boolean is returned as the string "1" or "0" rather than as a boolean.
     */
    public String isSupportUserCenter() {
        return sourceSdk.isSupportUserCenter(getActivity()) ? "1" : "0";
    }

    public void setAutoRotation(String param) {
        sourceSdk.setAutoRotation(getActivity(), param);
    }

    /**
     * Sets the message object name statically on Callback, so it applies to all callback results,
     * not only to this instance.
     */
    public void setMessageObjName(String messageObjName) {
        Callback.setMessageObjName(messageObjName);
    }

    public void openUserCenter() {
        sourceSdk.openUserCenter(getActivity());
    }

    public void onCreate(String others) {
        sourceSdk.onCreate(getActivity());
    }

    public void onStop(String others) {
        sourceSdk.onStop(getActivity());
    }

    public void onStart(String channelId, String others) {
        sourceSdk.onStart(getActivity(), channelId, others);
    }

    @Deprecated
    public void onStart(String appID, String appKey, String channelId, String deviceID, String other) {
        sourceSdk.onStart(getActivity(), appID, appKey, channelId, deviceID, other);
    }

    public void onDestroy(String others) {
        sourceSdk.onDestroy(getActivity());
    }

    /**
     * Forwards with requestCode fixed at 0.
     */
    @Deprecated
    public void onActivityResult(int resultCode, Intent intent) {
        onActivityResult(0, resultCode, intent);
    }

    /**
     * Unlike most methods, this passes no activity and does not refresh the SDK's activity first.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        sourceSdk.onActivityResult(requestCode, resultCode, intent);
    }

    public void setActivity(Activity currentActivity) {
        sourceSdk.setActivity(currentActivity);
    }

    public String getAppKey() {
        return sourceSdk.getAppKey();
    }

    public String getAppId() {
        return sourceSdk.getAppId();
    }

    public String getXgAppKey() {
        return sourceSdk.getXgAppKey();
    }

    public String getXgAppId() {
        return sourceSdk.getXgAppId();
    }

    /**
     * The share calls take no activity and do not refresh it; they rely on whatever activity the
     * wrapped SDK last received.
     */
    public void openShare(String mediaObject) {
        sourceSdk.openShare(mediaObject);
    }

    public void directShare(int platform, String mediaObject) {
        sourceSdk.directShare(platform, mediaObject);
    }

    /**
     * Returns the wrapped SDK's string for the media object unchanged; the other create methods
     * behave the same way.
     */
    public String createTextMedia(String text, String description) {
        return sourceSdk.createTextMedia(text, description);
    }

    public String createImageMedia(String imageUrl) {
        return sourceSdk.createImageMedia(imageUrl);
    }

    public String createImageMedia(String text, String description, String imageUrl) {
        return sourceSdk.createImageMedia(text, description, imageUrl);
    }

    public String createImageMedia(String text, String description, List<String> iUrls) {
        return sourceSdk.createImageMedia(text, description, iUrls);
    }

    public String createWebpageMedia(String text, String description, String imageUrl, String webpageUrl) {
        return sourceSdk.createWebpageMedia(text, description, imageUrl, webpageUrl);
    }
}
