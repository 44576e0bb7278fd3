/*
 * The operations a channel implements; the bridges call them, and GameSDKNull is used when no
 * channel class exists. As BridgeTest shows, XGSDKAndroidImpl parses string arguments, such as an
 * orientation of "1", into the int parameters here. A non-numeric string therefore fails before
 * reaching the channel.
 */
package com.fenredor.xgsdk;

import android.app.Activity;
import android.content.Intent;

/**
 * 渠道SDK接口，由渠道实现，XGSDKAndroidImpl通过它调用渠道的登录、支付等功能
 */
public interface GameSDK {

    void setActivity(Activity activity);

    void initSDK(String custInfo);

    void login(String custInfo);

    void pay(String accountId, String productId, String productName, String productDec,
             String price, String amount, String currencyName, String serverId, String serverName,
             String roleId, String roleName, String balance, String ext);

    void setOrientation(int orientation);

    void showToolBar(int place);

    void hideToolBar(int place);

    void createRole(String roleId, String roleName, String roleLevel, String serverId,
                    String serverName, String vipLevel, String balance, String ext);

    void switchAccount(String serverId);

    void newIntent();

    void newIntent(Intent intent);

    void logout();

    void exit();

    void pauseGame();

    void resumeGame();

    void enterGame(String roleId, String roleName, String roleLevel, String serverId,
                   String serverName, String vipLevel, String balance, String others);

    void update();

    String getUserInfo();

    boolean isSupportUserCenter();

    void setAutoRotation();

    void openUserCenter();

    void onCreate();

    void onStop();

    void onStart();

    void onDestroy();

    /**
     * The two-argument bridge form arrives here with requestCode 0, as the "god
     * onActivityResult:0,7" log in BridgeTest shows.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    String getKey();

    String getAppId();
}
