/*
 * Stand-in for a channel's sign-in and billing SDK (not rebuilt here): the test channel that
 * Util.getGameSDK falls back to. It reports init, login, logout, account switch and exit through
 * Callback, answers every payment as unpaid, and only logs its UI calls.
 */
package com.fenredor.god.xgsdk;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.fenredor.powerking.sdkclient.Util;
import com.fenredor.powerking.sdkclient.XGSDKLog;
import com.fenredor.powerking.sdkclient.callback.Callback;
import com.fenredor.xgsdk.GameSDK;

public class XGSDKImpl implements GameSDK {

    private Activity activity;
    private String userId;

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void initSDK(String custInfo) {
        Callback.onCallback("onInit", result("custInfo", custInfo));
    }

    /** The user id is made for this device. */
    @Override
    public void login(String custInfo) {
        userId = "god_" + Util.getMD5Str(Util.getDeviceID(activity)).substring(0, 16);
        Callback.onCallback("onLogin", getUserInfo());
    }

    @Override
    public void pay(String accountId, String productId, String productName, String productDec,
                    String price, String amount, String currencyName, String serverId, String serverName,
                    String roleId, String roleName, String balance, String ext) {
        JSONObject order = new JSONObject();
        order.put("accountId", accountId);
        order.put("productId", productId);
        order.put("productName", productName);
        order.put("productDec", productDec);
        order.put("price", price);
        order.put("amount", amount);
        order.put("currencyName", currencyName);
        order.put("serverId", serverId);
        order.put("serverName", serverName);
        order.put("roleId", roleId);
        order.put("roleName", roleName);
        order.put("balance", balance);
        order.put("ext", ext);
        order.put("msg", "unpaid");
        Callback.onCallback("onPayFail", order.toJSONString());
    }

    @Override
    public void setOrientation(int orientation) {
        XGSDKLog.logI("god setOrientation:" + orientation);
    }

    @Override
    public void showToolBar(int place) {
        XGSDKLog.logI("god showToolBar:" + place);
    }

    @Override
    public void hideToolBar(int place) {
        XGSDKLog.logI("god hideToolBar");
    }

    @Override
    public void createRole(String roleId, String roleName, String roleLevel, String serverId,
                           String serverName, String vipLevel, String balance, String ext) {
        XGSDKLog.logI("god createRole:" + roleId);
    }

    @Override
    public void switchAccount(String serverId) {
        Callback.onCallback("onSwitchAccount", result("serverId", serverId));
    }

    @Override
    public void newIntent() {
        XGSDKLog.logI("god newIntent");
    }

    @Override
    public void newIntent(Intent intent) {
        XGSDKLog.logI("god newIntent:" + intent);
    }

    @Override
    public void logout() {
        String user = result("userId", userId);
        userId = null;
        Callback.onCallback("onLogout", user);
    }

    @Override
    public void exit() {
        Callback.onCallback("onExit", result("userId", userId));
    }

    @Override
    public void pauseGame() {
        XGSDKLog.logI("god pauseGame");
    }

    @Override
    public void resumeGame() {
        XGSDKLog.logI("god resumeGame");
    }

    @Override
    public void enterGame(String roleId, String roleName, String roleLevel, String serverId,
                          String serverName, String vipLevel, String balance, String others) {
        XGSDKLog.logI("god enterGame:" + roleId);
    }

    @Override
    public void update() {
        XGSDKLog.logI("god update");
    }

    /** The logged-in user, or null before login. */
    @Override
    public String getUserInfo() {
        return userId == null ? null : result("userId", userId);
    }

    @Override
    public boolean isSupportUserCenter() {
        return false;
    }

    @Override
    public void setAutoRotation() {
        XGSDKLog.logI("god setAutoRotation");
    }

    @Override
    public void openUserCenter() {
        XGSDKLog.logI("god openUserCenter");
    }

    @Override
    public void onCreate() {
        XGSDKLog.logI("god onCreate");
    }

    @Override
    public void onStop() {
        XGSDKLog.logI("god onStop");
    }

    @Override
    public void onStart() {
        XGSDKLog.logI("god onStart");
    }

    @Override
    public void onDestroy() {
        XGSDKLog.logI("god onDestroy");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        XGSDKLog.logI("god onActivityResult:" + requestCode + "," + resultCode);
    }

    @Override
    public String getKey() {
        return Util.getMetaData("appKey", "");
    }

    @Override
    public String getAppId() {
        return Util.getMetaData("appId", "");
    }

    private static String result(String key, String value) {
        JSONObject result = new JSONObject();
        result.put(key, value);
        return result.toJSONString();
    }
}
