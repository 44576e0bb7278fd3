/*
 * Bridges string-based game calls to a channel SDK object (gameSDK) and to the analytics, update,
 * push and share helpers. A constructor must run first: it hands the activity to Util and the
 * helpers and obtains gameSDK, which almost every method dereferences. Most methods log, then use
 * runOnUiThread, where they refresh activity references through setActivity, parse JSON arguments
 * with fastjson and forward the values. Android runs that task at once if the caller is on the UI
 * thread and queues it otherwise, so an "end" log can appear before the work has run. The account
 * and role fields are written by pay, onCreateRole and onEnterGame and read later by logout and
 * the analytics calls.
 */
package com.fenredor.xgsdk;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenredor.powerking.sdkclient.ProductConfig;
import com.fenredor.powerking.sdkclient.Util;
import com.fenredor.powerking.sdkclient.XGSDKLog;
import com.fenredor.powerking.sdkclient.callback.Callback;
import com.fenredor.powerking.sdkclient.callback.CallbackImpl;
import com.fenredor.xgsdk.data.XGSDKDataAgentUtils;
import com.fenredor.xgsdk.push.XGSDKPush;
import com.fenredor.xgsdk.share.XGSDKShareUtils;
import com.fenredor.xgsdk.update.XGSDKUpdate;
import com.xgsdk.plugin.listenses.Listener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XGSDKAndroidImpl implements IConst {

    /**
     * Cached account and role values. pay writes only accountId here; the other same-named values
     * in pay are locals that shadow these fields. logout reports whatever was stored last, or null
     * if nothing has been stored yet.
     */
    private String accountId, roleId, roleName, serverId, roleLevel, serverName, roleType;
    private GameSDK gameSDK;

    /**
     * Maps numeric platform ids to share channel names. Only the static block fills it, so any id
     * not listed there has no entry.
     */
    private static final Map<Integer, String> SHARE_CHANNEL = new HashMap<Integer, String>();

    /**
     * Returns null for an id with no entry; for example 19 gives "FACEBOOK" and 2 gives null.
     */
    public static final String getShareChannel(int platformId) {
        return SHARE_CHANNEL.get(platformId);
    }

    static {
        // The ids are sparse, so gaps such as 2, 10 or 15 map to nothing.
        SHARE_CHANNEL.put(0, "WEIXIN");
        SHARE_CHANNEL.put(1, "WEIXIN_CIRCLE");
        SHARE_CHANNEL.put(3, "QQ");
        SHARE_CHANNEL.put(4, "QZONE");
        SHARE_CHANNEL.put(5, "TENCENT");
        SHARE_CHANNEL.put(6, "SINA");
        SHARE_CHANNEL.put(7, "SMS");
        SHARE_CHANNEL.put(8, "EMAIL");
        SHARE_CHANNEL.put(9, "RENREN");
        SHARE_CHANNEL.put(11, "TWITTER");
        SHARE_CHANNEL.put(12, "GOOGLEPLUS");
        SHARE_CHANNEL.put(13, "YIXIN");
        SHARE_CHANNEL.put(14, "YIXIN_CIRCLE");
        SHARE_CHANNEL.put(17, "DOUBAN");
        SHARE_CHANNEL.put(18, "EVERNOTE");
        SHARE_CHANNEL.put(19, "FACEBOOK");
        SHARE_CHANNEL.put(20, "LINKEDIN");
        SHARE_CHANNEL.put(21, "PINTEREST");
        SHARE_CHANNEL.put(22, "POCKET");
        SHARE_CHANNEL.put(24, "YNOTE");
        SHARE_CHANNEL.put(26, "FLICKR");
        SHARE_CHANNEL.put(27, "TUMBLR");
        SHARE_CHANNEL.put(29, "INSTAGRAM");
        SHARE_CHANNEL.put(32, "LINE");
        SHARE_CHANNEL.put(33, "WHATSAPP");
        SHARE_CHANNEL.put(34, "KAKAO");
    }

    /**
     * Sets the game engine to ANDROID after init; the Listener constructor leaves that setting as
     * it is.
     */
    public XGSDKAndroidImpl(Activity context) {
        init(context);
        ProductConfig.setGameEngine(ProductConfig.GAME_ENGINE.ANDROID);
    }

    /**
     * setActivity comes last because it calls gameSDK, which has to be assigned first.
     */
    private void init(Activity context) {
        Util.setActivity(context);
        gameSDK = Util.getGameSDK(context);
        XGSDKDataAgentUtils.setActivity(context);
        setActivity(context);
    }

    /**
     * Wraps the listener in CallbackImpl and registers it through Callback before init runs.
     */
    public XGSDKAndroidImpl(Listener listener, Activity context) {
        Callback.setCallBack(new CallbackImpl(listener));
        init(context);
    }

    /**
     * On the UI thread this refreshes the activity, initialises the SDK with custInfo, checks for
     * updates, then registers push, in that order.
     */
    public void init(final Activity context, final String custInfo) {
        XGSDKLog.logI("init:" + custInfo);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setActivity(context);
                gameSDK.initSDK(custInfo);
                XGSDKUpdate.checkUpdateOnStart();
                XGSDKPush.register();
            }
        });
        XGSDKLog.logI("init end.");
    }

    public void login(final Activity context, final String custInfo) {
        XGSDKLog.logI("login:" + custInfo);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setActivity(context);
                gameSDK.login(custInfo);
            }
        });
        XGSDKLog.logI("login end.");
    }

    /**
     * Validation runs on the caller's thread, so a null or empty payInfo throws right away and
     * nothing is posted. Malformed JSON only fails later, inside the UI task.
     */
    public void pay(final Activity context, final String payInfo) {

        XGSDKLog.logI("pay:" + payInfo);
        if (payInfo == null || payInfo.length() <= 0) {
            XGSDKLog.logE("pay info can not null.");
            throw new RuntimeException("pay info can not null.");
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setActivity(context);
                JSONObject payInfoObj = JSON.parseObject(payInfo);
                accountId = payInfoObj.getString("accountID");
                String productId = payInfoObj.getString("productId");
                String productName = payInfoObj.getString("productName");
                String productDec = payInfoObj.getString("productDec");
                String price = payInfoObj.getString("price");
                String amount = payInfoObj.getString("amount");
                String currencyName = payInfoObj.getString("currencyName");
                String serverId = payInfoObj.getString("serverId");
                String serverName = payInfoObj.getString("serverName");
                String roleId = payInfoObj.getString("roleId");
                String roleName = payInfoObj.getString("roleName");
                String balance = payInfoObj.getString("balance");
                String ext = payInfoObj.getString("customInfo");
                // Prefers "customInfo" and falls back to "ext" when Util.strIsEmpty reports it
                // empty; for {"ext":"a"} the value passed is "a".
                if (Util.strIsEmpty(ext)) {
                    ext = payInfoObj.getString("ext");
                }

                gameSDK.pay(accountId, productId, productName, productDec,
                        price, amount, currencyName, serverId, serverName, roleId, roleName, balance, ext);

            }
        });
        XGSDKLog.logI("pay end.");
    }

    /**
     * 设置横竖屏
     */
    public void setOrientation(final Activity context, final String orientation) {
        // Integer.valueOf throws NumberFormatException for non-numeric text such as "abc", and it
        // does so on the UI thread, not in the caller.
        XGSDKLog.logI("XGSDKSetOrientation:" + orientation);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setActivity(context);
                gameSDK.setOrientation(Integer.valueOf(orientation));
            }
        });
        XGSDKLog.logI("setOrientation end.");
    }

    /**
     * 显示小助手
     */
    public void showToolBar(final Activity context, final String place) {
        // place must be numeric text, as with setOrientation; "1" is passed as 1.
        XGSDKLog.logI("showToolBar:" + place);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setActivity(context);
                gameSDK.showToolBar(Integer.valueOf(place));
                XGSDKLog.logI("");
            }
        });
        XGSDKLog.logI("showToolBar end.");
    }

    /**
     * 隐藏小助手
     */
    public void hideToolBar(final Activity context) {
        XGSDKLog.logI("hideToolBar");
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Always passes 0 and does not call setActivity first.
                gameSDK.hideToolBar(0);
            }
        });
        XGSDKLog.logI("hideToolBar end");
    }

    /**
     * 创建角色
     */
    public void onCreateRole(final Activity context, final String custInfo) {
        XGSDKLog.logI("onCreateRole:" + custInfo);
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Keys here are "accountID", "roleID" and "serverID", unlike pay's "roleId" and
                // "serverId". vipLevel, balance and ext stay local, while the role fields are kept
                // for logout.
                JSONObject obj = JSON.parseObject(custInfo);
                accountId = obj.getString("accountID");
                roleId = obj.getString("roleID");
                roleName = obj.getString("roleName");
                roleLevel = obj.getString("roleLevel");
                serverId = obj.getString("serverID");
                serverName = obj.getString("serverName");
                String vipLevel = obj.getString("vipLevel");
                String balance = obj.getString("balance");
                String ext = obj.getString("ext");
                setActivity(context);
                gameSDK.createRole(roleId, roleName, roleLevel, serverId, serverName, vipLevel, balance, ext);


                // Records the role signup after gameSDK.createRole, with getAccountName supplying
                // accountId as the account name.
                XGSDKDataAgentUtils.roleSignup(
                        accountId,
                        getAccountName(),
                        serverId,
                        serverName,
                        roleId,
                        roleName,
                        roleType);
            }
        });
        XGSDKLog.logI("onCreateRole end.");
    }

    public void switchUser(final Activity context, final String custInfo) {
        XGSDKLog.logI("switchUser:" + custInfo);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Starts as "" so a null or empty custInfo switches with an empty server id. If
                // the JSON has no "serverID" key, fastjson's getString yields null instead.
                String serverId = "";
                if (custInfo != null && custInfo.length() > 0) {
                    XGSDKLog.logI("switch info:" + custInfo);
                    JSONObject obj = JSON.parseObject(custInfo);
                    serverId = obj.getString("serverID");
                }
                setActivity(context);
                gameSDK.switchAccount(serverId);
            }
        });
        XGSDKLog.logI("switchUser end.");
    }

    /**
     * Runs on the caller's thread with no activity refresh; the context parameter is not read.
     */
    public void onNewIntent(final Activity context) {
        XGSDKLog.logI("onNewIntent");
        gameSDK.newIntent();
        XGSDKLog.logI("onNewIntent end.");
    }

    public void onNewIntent(final Activity context, Intent intent) {
        XGSDKLog.logI("onNewIntent");
        // Forwards the intent directly on the caller's thread.
        gameSDK.newIntent(intent);
        XGSDKLog.logI("onNewIntent end.");
    }


    /**
     * The SDK logout runs first, then the role logout and account logout events, all built from
     * the cached fields.
     */
    public void logout(final Activity context, final String custInfo) {
        XGSDKLog.logI("logout");
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setActivity(context);
                gameSDK.logout();
                XGSDKDataAgentUtils.roleLogout(accountId, getAccountName(), roleId, roleName, roleType, roleLevel);
                XGSDKDataAgentUtils.accountLogout(accountId, getAccountName());
            }
        });
        XGSDKLog.logI("logout end.");
    }

    /**
     * custInfo is only logged; gameSDK.exit takes no arguments.
     */
    public void onExitGame(final Activity context, String custInfo) {
        XGSDKLog.logI("onExitGame:" + custInfo);
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                gameSDK.exit();
            }
        });
        XGSDKLog.logI("onExitGame end.");
    }

    /**
     * Pauses the SDK before notifying analytics and share.
     */
    public void onPause(final Activity context) {
        XGSDKLog.logI("onPause");

        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                gameSDK.pauseGame();

                XGSDKDataAgentUtils.onPause();
                XGSDKShareUtils.onPause();

            }
        });
        XGSDKLog.logI("onPause end.");
    }

    /**
     * Resumes analytics before the SDK, the reverse of the order in onPause.
     */
    public void onResume(final Activity context) {
        XGSDKLog.logI("XGSDKResumeGame");

        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                XGSDKDataAgentUtils.onResume();
                gameSDK.resumeGame();
                XGSDKShareUtils.onResume();
            }
        });
        XGSDKLog.logI("onResume end.");
    }

    /**
     * Unlike most methods, this body runs directly on the caller's thread. A null or empty
     * custInfo skips everything except the two log lines.
     */
    public void onEnterGame(final Activity context, String custInfo) {
        XGSDKLog.logI("onEnterGame:" + custInfo);
        if (custInfo != null && custInfo.length() > 0) {
            JSONObject obj = JSON.parseObject(custInfo);
            accountId = obj.getString("accountID");
            roleId = obj.getString("roleID");
            roleName = obj.getString("roleName");
            roleLevel = obj.getString("roleLevel");
            serverId = obj.getString("serverID");
            serverName = obj.getString("serverName");
            String vipLevel = obj.getString("vipLevel");
            String balance = obj.getString("balance");
            String others = obj.getString("others");
            setActivity(context);
            gameSDK.enterGame(roleId, roleName, roleLevel, serverId, serverName, vipLevel, balance, others);


            // Passes an empty string as the role type and adds the role level.
            XGSDKDataAgentUtils.roleLogin(
                    accountId,
                    getAccountName(),
                    serverId,
                    serverName,
                    roleId,
                    roleName,
                    "",
                    roleLevel);
            XGSDKDataAgentUtils.accountLogin(accountId, getAccountName());
            // Pings the "serverHost" value; a missing key passes null.
            String host = obj.getString("serverHost");
            XGSDKDataAgentUtils.ping(host);
            // The server id fills two slots and the account id fills two slots, with the channel
            // id taken from ProductConfig.
            String initParam = XGSDKShareUtils.createInitParam(getChannelID(), serverId,
                    serverId, accountId, accountId, roleId, roleName);
            // Share is initialised again on every successful enterGame call, using the XG app id
            // and key.
            XGSDKShareUtils.init(context, getXgAppId(), getXgAppKey(), initParam);

        }
        XGSDKLog.logI("onEnterGame end.");
    }

    /**
     * custInfo is only logged.
     */
    public void update(final Activity context, String custInfo) {
        XGSDKLog.logI("update:" + custInfo);
        context.runOnUiThread(new Runnable() {
            public void run() {
                gameSDK.update();
            }
        });

        XGSDKLog.logI("update end.");
    }

    /**
     * Reads ProductConfig, not gameSDK.
     */
    public String getChannelID() {
        return ProductConfig.getChannelId();
    }

    /**
     * 获取用户信息
     */
    public String getUserInfo(Activity context) {
        // Runs on the caller's thread, and "end" is logged before gameSDK is called.
        XGSDKLog.logI("getUserInfo");

        XGSDKLog.logI("getUserInfo end.");
        return gameSDK.getUserInfo();
    }

    /**
     * 判断是否支持打开用户中心
     */
    public boolean isSupportUserCenter(Activity context) {
        // Answered synchronously by gameSDK.
        XGSDKLog.logI("isSupportUserCenter");
        return gameSDK.isSupportUserCenter();
    }

    public void setAutoRotation(final Activity context, String param) {
        // param is only logged indirectly; gameSDK.setAutoRotation takes no arguments.
        XGSDKLog.logI("setAutoRotation");
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                gameSDK.setAutoRotation();
            }
        });

        XGSDKLog.logI("setAutoRotation end.");
    }

    public void setMessageObjName(String messageObjName) {
        XGSDKLog.logI("setMessageObjName:" + messageObjName);
        // Stored through Callback, the same class the Listener constructor registers with.
        Callback.setMessageObjName(messageObjName);
        XGSDKLog.logI("setMessageObjName end.");
    }

    public void openUserCenter(final Activity context) {
        XGSDKLog.logI("openUserCenter");
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Runs on the UI thread without calling setActivity first.
                gameSDK.openUserCenter();
            }
        });
        XGSDKLog.logI("openUserCenter end");
    }

    public void onCreate(final Activity context) {
        XGSDKLog.logI("onCreate start");
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Forwards the create step on the UI thread.
                gameSDK.onCreate();
            }
        });
        XGSDKLog.logI("onCreate end.");
    }

    public void onStop(Activity context) {
        XGSDKLog.logI("onStop start");
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Stops the SDK before the share helper.
                gameSDK.onStop();
                XGSDKShareUtils.onStop();
            }
        });
        XGSDKLog.logI("onStop end.");
    }

    public void onStart(final Activity context, String channelId, String other) {
        // Passes null for appID, appKey and deviceID, so the first two fall back to ProductConfig
        // values inside the full overload.
        onStart(context, null, null, channelId, null, other);
    }

    public void onStart(
            final Activity context, final String appID, final String appKey,
            final String channelID, final String deviceID, final String other) {
        XGSDKLog.logI("onStart");
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each empty argument falls back independently; for example appID "" becomes
                // getXgAppId() while a given appKey is kept. deviceID has no fallback and passes
                // through as given.
                String tAppId = appID;
                if (Util.strIsEmpty(appID)) {
                    tAppId = getXgAppId();
                }
                String tAppKey = appKey;
                if (Util.strIsEmpty(appKey)) {
                    tAppKey = getXgAppKey();
                }
                String tChannelID = channelID;
                if (Util.strIsEmpty(channelID)) {
                    tChannelID = getChannelID();
                }
                // The SDK starts before deviceConnect and the share restart.
                gameSDK.onStart();
                XGSDKDataAgentUtils.deviceConnect(tAppId, tAppKey, tChannelID, deviceID, other);
                XGSDKShareUtils.onRestart();
            }
        });
        XGSDKLog.logI("onStart end");
    }

    public void onDestroy(final Activity context) {
        XGSDKLog.logI("onDestroy");

        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                gameSDK.onDestroy();
                XGSDKShareUtils.onDestroy();
            }
        });
        XGSDKLog.logI("onDestroy end.");
    }

    /**
     * Forwards synchronously to analytics with no thread switch.
     */
    public void onEvent(String eventID, String jsonParam) {
        XGSDKLog.logD("onEvent");
        XGSDKDataAgentUtils.customEvent(eventID, jsonParam);
        XGSDKLog.logD("onEvent end.");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        XGSDKLog.logI("onActivityResult");
        // Forwarded directly on the caller's thread.
        gameSDK.onActivityResult(requestCode, resultCode, data);
        XGSDKLog.logI("onActivityResult end.");
    }

    /**
     * Fills requestCode with 0 and delegates to the three-argument form.
     */
    @Deprecated
    public void onActivityResult(int resultCode, Intent data) {
        onActivityResult(0, resultCode, data);
    }

    /**
     * Refreshes the activity first so XGSDKUpdate works with the current one, then checks
     * synchronously against currentVersion.
     */
    public void checkUpdate(Activity context, String currentVersion) {
        XGSDKLog.logD("checkUpdate start");
        setActivity(context);

        XGSDKUpdate.checkUpdate(currentVersion);
        XGSDKLog.logD("checkUpdate end");
    }

    /**
     * Runs synchronously; the same registration also happens inside init's UI task.
     */
    public void registerPush(Activity context) {
        XGSDKLog.logD("registerPush start");
        setActivity(context);

        XGSDKPush.register();
        XGSDKLog.logD("registerPush end");
    }

    /**
     * Pushes one activity to gameSDK and every helper; push gets the application context instead.
     * It needs gameSDK to be set already, so it only works after a constructor has run.
     */
    public void setActivity(Activity context) {
        gameSDK.setActivity(context);
        XGSDKDataAgentUtils.setActivity(context);
        XGSDKUpdate.setActivity(context);
        XGSDKPush.setContext(context.getApplicationContext());
        XGSDKShareUtils.setActivity(context);
    }

    public String getAppKey() {
        // Comes from gameSDK, unlike getXgAppKey, which reads ProductConfig.
        return gameSDK.getKey();
    }

    public String getAppId() {
        // Comes from gameSDK, unlike getXgAppId.
        return gameSDK.getAppId();
    }

    public String getXgAppKey() {
        return ProductConfig.getXgAppKey();
    }

    public String getXgAppId() {
        return ProductConfig.getXgAppId();
    }

    /**
     * The account name used in analytics is simply accountId.
     */
    private String getAccountName() {
        return accountId;
    }

    public void openShare(final String mediaObject) {
        XGSDKLog.logI("openShare");
        // Uses the activity stored in XGSDKShareUtils, so setActivity must have run to give it
        // one.
        XGSDKShareUtils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XGSDKShareUtils.openShare(mediaObject);
            }
        });
        XGSDKLog.logI("openShare end");
    }

    public void directShare(final int platform, final String mediaObject) {
        XGSDKLog.logI("directShare");
        XGSDKShareUtils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The platform id goes through SHARE_CHANNEL, so an unmapped id reaches
                // directShare as null.
                XGSDKShareUtils.directShare(getShareChannel(platform), mediaObject);
            }
        });
        XGSDKLog.logI("directShare end");
    }

    /**
     * Returns a String, the same type openShare and directShare accept as mediaObject.
     */
    public String createTextMedia(String text, String description) {
        return XGSDKShareUtils.createTextMedia(text, description);
    }

    public String createImageMedia(String imageUrl) {
        // Image-only variant that takes one URL.
        return XGSDKShareUtils.createImageMedia(imageUrl);
    }

    public String createImageMedia(String text, String description, String imageUrl) {
        // Adds text and a description to a single image URL.
        return XGSDKShareUtils.createImageMedia(text, description, imageUrl);
    }

    public String createImageMedia(String text, String description, List<String> iUrls) {
        // Same as above, but takes a list of image URLs.
        return XGSDKShareUtils.createImageMedia(text, description, iUrls);
    }

    public String createWebpageMedia(String text, String description, String imageUrl, String webpageUrl) {
        // Combines text, a description, an image URL and a page URL.
        return XGSDKShareUtils.createWebpageMedia(text, description, imageUrl, webpageUrl);
    }
}
