/*
 * Exercises the Android and Unity bridges against the god channel and a local config service,
 * inside Robolectric. Channel results are posted to the main looper, so each test idles it before
 * reading them. Android results land in the results map through the listener, Unity results in the
 * log under the Unity tag, and channel calls in the XGSDK log. The last test loads Util through a
 * class loader that hides the channel classes, to reach the no-channel path.
 */
package com.fenredor.xgsdk;

import static com.fenredor.xgsdk.TestSupport.freshActivity;
import static com.fenredor.xgsdk.TestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenredor.powerking.sdkclient.Util;
import com.unity3d.player.UnityPlayer;
import com.xgsdk.plugin.listenses.Listener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.talvolin.plugin.XGSDKUnity3dImpl;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    private Activity activity;
    /**
     * Keeps only the latest message per event, so a second onPayFail replaces the first; insertion
     * order is kept.
     */
    private final Map<String, String> results = new LinkedHashMap<String, String>();
    private final Listener listener = new Listener() {
        @Override
        public void onCallback(String event, String message) {
            results.put(event, message);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Each test gets its own activity from TestSupport.freshActivity.
        activity = freshActivity();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void androidGameInitLoginPayAndLogoutReachTheListener() throws Exception {
        XGSDKAndroidImpl sdk = new XGSDKAndroidImpl(listener, activity);
        // No user is known before login, so getUserInfo is null.
        assertNull(sdk.getUserInfo(activity));
        sdk.init(activity, "start");
        sdk.login(activity, "");
        idle();
        assertEquals("start", JSON.parseObject(results.get("onInit")).getString("custInfo"));
        // The god channel gives user IDs that start with god_, and getUserInfo afterwards returns
        // this same login message.
        String userId = JSON.parseObject(results.get("onLogin")).getString("userId");
        assertTrue(userId, userId.startsWith("god_"));
        assertEquals(results.get("onLogin"), sdk.getUserInfo(activity));
        TestSupport.awaitUpdatePrompt();

        // The bridge maps field names: accountID becomes accountId, and customInfo, when present,
        // wins over ext as the reported ext.
        sdk.pay(activity, "{\"accountID\":\"a1\",\"productId\":\"p1\",\"price\":\"6\",\"roleId\":\"r1\","
                + "\"customInfo\":\"order-9\",\"ext\":\"ignored\"}");
        idle();
        JSONObject unpaid = JSON.parseObject(results.get("onPayFail"));
        assertEquals("a1", unpaid.getString("accountId"));
        assertEquals("p1", unpaid.getString("productId"));
        assertEquals("r1", unpaid.getString("roleId"));
        assertEquals("order-9", unpaid.getString("ext"));
        assertEquals("unpaid", unpaid.getString("msg"));

        // Without customInfo, the ext field itself is used.
        sdk.pay(activity, "{\"accountID\":\"a1\",\"ext\":\"from-ext\"}");
        idle();
        assertEquals("from-ext", JSON.parseObject(results.get("onPayFail")).getString("ext"));

        sdk.switchUser(activity, "");
        sdk.logout(activity, "");
        idle();
        // switchUser with an empty argument reports an empty serverId. logout reports the
        // logged-in user and clears the user info.
        assertEquals("", JSON.parseObject(results.get("onSwitchAccount")).getString("serverId"));
        assertEquals(userId, JSON.parseObject(results.get("onLogout")).getString("userId"));
        assertNull(sdk.getUserInfo(activity));
    }

    @Test
    public void emptyPayInfoThrowsBeforeAnythingIsPosted() {
        XGSDKAndroidImpl sdk = new XGSDKAndroidImpl(listener, activity);
        try {
            // The empty string is rejected with a RuntimeException before any result is posted, so
            // idling afterwards finds nothing.
            sdk.pay(activity, "");
            fail("empty pay info accepted");
        } catch (RuntimeException expected) {
            assertEquals("pay info can not null.", expected.getMessage());
        }
        idle();
        assertTrue(results.isEmpty());
    }

    @Test
    public void unityResultsGoToTheMessageObject() throws Exception {
        UnityPlayer.currentActivity = activity;
        XGSDKUnity3dImpl unity = XGSDKUnity3dImpl.getInstance();
        unity.setMessageObjName("GameRoot");
        unity.init("");
        unity.login("");
        idle();
        String user = unity.getUserInfo();
        assertTrue(logs("Unity").contains("GameRoot.onLogin:" + user));
        assertTrue(logs("Unity").contains("GameRoot.onInit:{\"custInfo\":\"\"}"));
        // The Unity bridge answers with a string: "0" for no user center.
        assertEquals("0", unity.isSupportUserCenter());
        TestSupport.awaitUpdatePrompt();
        // Exiting reports onExit with the current user info as the message.
        unity.onExitGame("");
        idle();
        assertTrue(logs("Unity").contains("GameRoot.onExit:" + user));
    }

    @Test
    public void channelPassthroughsAndLifecycleReachTheChannel() {
        XGSDKAndroidImpl sdk = new XGSDKAndroidImpl(listener, activity);
        sdk.setOrientation(activity, "1");
        sdk.showToolBar(activity, "2");
        sdk.hideToolBar(activity);
        sdk.openUserCenter(activity);
        sdk.setAutoRotation(activity, "");
        sdk.update(activity, "");
        sdk.onCreate(activity);
        sdk.onStop(activity);
        sdk.onDestroy(activity);
        sdk.onNewIntent(activity, new Intent("x"));
        sdk.onActivityResult(5, 6, null);
        // The two-argument form reaches the channel with requestCode 0.
        sdk.onActivityResult(7, null);
        idle();
        assertTrue(logs("XGSDK").containsAll(java.util.Arrays.asList("god setOrientation:1",
                "god showToolBar:2", "god hideToolBar", "god openUserCenter", "god setAutoRotation",
                "god update", "god onCreate", "god onStop", "god onDestroy",
                "god onActivityResult:5,6", "god onActivityResult:0,7")));
        try {
            // String arguments are parsed to int, so non-numeric text throws NumberFormatException
            // in the bridge.
            sdk.setOrientation(activity, "portrait");
            fail("a non-numeric orientation reached the channel");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void idsComeFromTheSettingsAndTheConfigService() {
        XGSDKAndroidImpl sdk = new XGSDKAndroidImpl(listener, activity);
        // The channel and XG IDs come from the local settings; appId and appKey come from the
        // config service's reply.
        assertEquals("god", sdk.getChannelID());
        assertEquals("1001", sdk.getXgAppId());
        assertEquals("7d08797c8dee0802", sdk.getXgAppKey());
        assertEquals("god-server-1001", sdk.getAppId());
        assertEquals("god-server-key-1001", sdk.getAppKey());
    }

    @Test
    public void channelParamsFallBackToSettingsWhenTheServerRefusesTheSign() throws Exception {
        // Swaps Util's static sdkConfig for a copy with a wrong xg_app_key, so the config service
        // refuses the signed request.
        Properties wrongKey = Util.getProperties(activity, "sdk_config.properties");
        wrongKey.setProperty("xg_app_key", "not-the-key");
        TestSupport.setStatic(Util.class, "sdkConfig", wrongKey);
        XGSDKAndroidImpl sdk = new XGSDKAndroidImpl(listener, activity);
        // After the bad-sign reply, getAppId falls back to the locally configured value.
        assertEquals("god-local-1001", sdk.getAppId());
        assertTrue(logs("XGSDK").contains("code=-1,msg=bad sign"));
    }

    /** Util loaded where neither channel class exists. */
    @Test
    public void withoutAChannelClassTheSdkFallsBackToGameSDKNull() throws Exception {
        final ClassLoader sandbox = getClass().getClassLoader();
        // Loads com.fenredor classes child-first from target/classes, so this loader defines its
        // own Util. Everything else, including Android and fastjson, comes from the Robolectric
        // parent.
        ClassLoader noChannel = new URLClassLoader(new URL[]{new File("target/classes").toURI().toURL()}, sandbox) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Hiding these classes makes every channel lookup in the loaded Util fail.
                if (name.startsWith("com.fenredor.god.") || name.equals("com.fenredor.xgsdk.XGSDKImpl")) {
                    throw new ClassNotFoundException(name);
                }
                if (!name.startsWith("com.fenredor.")) {
                    return super.loadClass(name, resolve);
                }
                // Uses the standard per-name lock and reuses a class already defined here, because
                // defining the same name twice in one loader throws LinkageError.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    return loaded != null ? loaded : findClass(name);
                }
            }
        };
        Object sdk = noChannel.loadClass(Util.class.getName())
                .getMethod("getGameSDK", Activity.class).invoke(null, activity);
        // Compared by name, because the loader's GameSDKNull is a different Class object from the
        // test's own.
        assertEquals(GameSDKNull.class.getName(), sdk.getClass().getName());
        assertEquals("", sdk.getClass().getMethod("getAppId").invoke(sdk));
    }
}
