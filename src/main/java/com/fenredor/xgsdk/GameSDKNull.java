/*
 * Used as the channel when none is found, as BridgeTest shows through Util.getGameSDK. Every call
 * only writes a warning that names the method, and the getters answer with empty values, so
 * callers keep running without a channel.
 */
package com.fenredor.xgsdk;

import android.app.Activity;
import android.content.Intent;

import com.fenredor.powerking.sdkclient.XGSDKLog;

/**
 * 没有渠道时使用的空实现：每个调用只记录日志，取值返回空值
 */
public class GameSDKNull implements GameSDK {

    /**
     * Prefix of each warning, so the log reads "no channel: login" and so on.
     */
    private static final String NO_CHANNEL = "no channel: ";

    @Override
    public void setActivity(Activity activity) {
        // The activity is not kept; nothing here needs it.
        XGSDKLog.logW(NO_CHANNEL + "setActivity");
    }

    @Override
    public void initSDK(String custInfo) {
        XGSDKLog.logW(NO_CHANNEL + "initSDK");
    }

    @Override
    public void login(String custInfo) {
        XGSDKLog.logW(NO_CHANNEL + "login");
    }

    @Override
    public void pay(String accountId, String productId, String productName, String productDec,
                    String price, String amount, String currencyName, String serverId, String serverName,
                    String roleId, String roleName, String balance, String ext) {
        // No Callback is invoked here, so no payment result comes from this class.
        XGSDKLog.logW(NO_CHANNEL + "pay");
    }

    @Override
    public void setOrientation(int orientation) {
        XGSDKLog.logW(NO_CHANNEL + "setOrientation");
    }

    @Override
    public void showToolBar(int place) {
        XGSDKLog.logW(NO_CHANNEL + "showToolBar");
    }

    @Override
    public void hideToolBar(int place) {
        XGSDKLog.logW(NO_CHANNEL + "hideToolBar");
    }

    @Override
    public void createRole(String roleId, String roleName, String roleLevel, String serverId,
                           String serverName, String vipLevel, String balance, String ext) {
        XGSDKLog.logW(NO_CHANNEL + "createRole");
    }

    @Override
    public void switchAccount(String serverId) {
        XGSDKLog.logW(NO_CHANNEL + "switchAccount");
    }

    @Override
    public void newIntent() {
        // Both newIntent overloads log the same name, so the log cannot tell them apart.
        XGSDKLog.logW(NO_CHANNEL + "newIntent");
    }

    @Override
    public void newIntent(Intent intent) {
        XGSDKLog.logW(NO_CHANNEL + "newIntent");
    }

    @Override
    public void logout() {
        XGSDKLog.logW(NO_CHANNEL + "logout");
    }

    @Override
    public void exit() {
        // Only logs; no activity is finished here.
        XGSDKLog.logW(NO_CHANNEL + "exit");
    }

    @Override
    public void pauseGame() {
        XGSDKLog.logW(NO_CHANNEL + "pauseGame");
    }

    @Override
    public void resumeGame() {
        XGSDKLog.logW(NO_CHANNEL + "resumeGame");
    }

    @Override
    public void enterGame(String roleId, String roleName, String roleLevel, String serverId,
                          String serverName, String vipLevel, String balance, String others) {
        XGSDKLog.logW(NO_CHANNEL + "enterGame");
    }

    @Override
    public void update() {
        XGSDKLog.logW(NO_CHANNEL + "update");
    }

    @Override
    public String getUserInfo() {
        XGSDKLog.logW(NO_CHANNEL + "getUserInfo");
        // An empty string rather than null, so callers can use the result without a null check.
        return "";
    }

    @Override
    public boolean isSupportUserCenter() {
        XGSDKLog.logW(NO_CHANNEL + "isSupportUserCenter");
        // Answers that no user center exists.
        return false;
    }

    @Override
    public void setAutoRotation() {
        XGSDKLog.logW(NO_CHANNEL + "setAutoRotation");
    }

    @Override
    public void openUserCenter() {
        XGSDKLog.logW(NO_CHANNEL + "openUserCenter");
    }

    @Override
    public void onCreate() {
        XGSDKLog.logW(NO_CHANNEL + "onCreate");
    }

    @Override
    public void onStop() {
        XGSDKLog.logW(NO_CHANNEL + "onStop");
    }

    @Override
    public void onStart() {
        XGSDKLog.logW(NO_CHANNEL + "onStart");
    }

    @Override
    public void onDestroy() {
        XGSDKLog.logW(NO_CHANNEL + "onDestroy");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result data is ignored.
        XGSDKLog.logW(NO_CHANNEL + "onActivityResult");
    }

    @Override
    public String getKey() {
        XGSDKLog.logW(NO_CHANNEL + "getKey");
        // Returns an empty string, like the other getters.
        return "";
    }

    @Override
    public String getAppId() {
        XGSDKLog.logW(NO_CHANNEL + "getAppId");
        // BridgeTest checks that this empty string is what getAppId returns when there is no
        // channel.
        return "";
    }
}
