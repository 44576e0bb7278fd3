/*
 * Robolectric tests that drive XGSDKAndroidImpl and sngUpdate against the local backend and check
 * what reaches it. Data events and push registrations should appear in BackendServer.records, and
 * an update check should end in a prompt, a download, an install intent or nothing. Each test gets
 * a new activity and cleared SDK state from TestSupport.freshActivity. setUp also removes any
 * downloaded APK and makes the package manager report the app and the APK as signed by one key.
 * Background work is observed by polling through TestSupport.await, which runs the main looper
 * between polls, so results posted from worker threads are seen without fixed sleeps.
 */
package com.fenredor.xgsdk;

import static com.fenredor.xgsdk.TestSupport.await;
import static com.fenredor.xgsdk.TestSupport.awaitRecord;
import static com.fenredor.xgsdk.TestSupport.freshActivity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.velberia.update.sngUpdate;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * This is where the tests expect sngUpdate to save the downloaded update. setUp deletes it so
     * a file left by one test can't satisfy another test's exists or byte checks.
     */
    private static final File APK = new File("/sdcard/updateapp/sngUpdate2.0.apk");

    private Activity activity;
    private XGSDKAndroidImpl sdk;

    @Before
    public void setUp() throws Exception {
        activity = freshActivity();
        sdk = new XGSDKAndroidImpl(activity);
        // The device's storage, which sngUpdate names as /sdcard.
        new File("/sdcard").mkdirs();
        APK.delete();
        // The device's package manager: this app and the update's APK are signed with one key.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .signatures = new Signature[]{new Signature("0a0b")};
        // By default the archive carries the app's own signature, so a downloaded update can be
        // installed; updateSignedWithAnotherKeyIsRemovedNotInstalled re-registers it with a
        // different key.
        registerApk("0a0b");
    }

    /**
     * Makes the shadow package manager answer archive queries for APK's path with a package of the
     * app's name, signed with the given hex key.
     */
    private void registerApk(String key) {
        PackageInfo apk = new PackageInfo();
        apk.packageName = activity.getPackageName();
        apk.signatures = new Signature[]{new Signature(key)};
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(APK.getPath(), apk);
    }

    @Test
    public void gameEventsReachTheDataServiceWithTheirFields() throws Exception {
        // The third argument comes back as the record's "other" field. appId 1001 and channel god
        // are the values expected for this app in every test, and only a non-empty deviceId is
        // required.
        sdk.onStart(activity, "", "first-start");
        Map<String, String> connect = awaitRecord("event", "deviceConnect");
        assertEquals("1001", connect.get("appId"));
        assertEquals("god", connect.get("channelId"));
        assertEquals("first-start", connect.get("other"));
        assertFalse(connect.get("deviceId").isEmpty());

        // Each awaitRecord polls until a matching record arrives, so the order in which the SDK's
        // requests land doesn't matter. Field names differ from the JSON keys: roleID becomes
        // roleId, and accountID becomes accountName here.
        sdk.onCreateRole(activity, "{\"accountID\":\"a1\",\"roleID\":\"r1\",\"roleName\":\"Hero\","
                + "\"serverID\":\"s1\",\"serverName\":\"North\"}");
        Map<String, String> signup = awaitRecord("event", "roleSignup");
        assertEquals("r1", signup.get("roleId"));
        assertEquals("s1", signup.get("serverId"));
        assertEquals("a1", signup.get("accountName"));

        // One onEnterGame is expected to produce three records: roleLogin, accountLogin and a ping
        // that carries serverHost as host.
        sdk.onEnterGame(activity, "{\"accountID\":\"a2\",\"roleID\":\"r2\",\"roleName\":\"Mage\","
                + "\"roleLevel\":\"3\",\"serverID\":\"s2\",\"serverHost\":\"s2.game.local\"}");
        assertEquals("3", awaitRecord("event", "roleLogin").get("roleLevel"));
        assertEquals("a2", awaitRecord("event", "accountLogin").get("accountId"));
        assertEquals("s2.game.local", awaitRecord("event", "ping").get("host"));

        // logout is given no role, so the roleLogout and accountLogout records can only name r2
        // and a2 if the SDK kept them from the last onEnterGame.
        sdk.logout(activity, "");
        assertEquals("r2", awaitRecord("event", "roleLogout").get("roleId"));
        assertEquals("a2", awaitRecord("event", "accountLogout").get("accountId"));

        // Custom events are keyed by eventId instead of event, and the JSON argument is passed
        // through unchanged as param.
        sdk.onEvent("level_up", "{\"level\":4}");
        assertEquals("{\"level\":4}", awaitRecord("eventId", "level_up").get("param"));
        // Both calls run before either record is awaited. awaitRecord searches all records, so
        // pause and resume are found whichever landed first.
        sdk.onPause(activity);
        sdk.onResume(activity);
        awaitRecord("event", "pause");
        awaitRecord("event", "resume");
    }

    @Test
    public void initChecksForUpdateAndRegistersTheDeviceAsRegisterPushDoes() throws Exception {
        // init is expected both to register the device at /push/register and to run an update
        // check that ends in the prompt.
        sdk.init(activity, "");
        Map<String, String> device = awaitRecord("path", "/push/register");
        assertEquals("1001", device.get("appId"));
        assertTrue(shadowOf(TestSupport.awaitUpdatePrompt()).getMessage().toString().contains("新版本"));
        // Clearing the records means the next /push/register match can only come from
        // registerPush. Equal deviceIds show that both calls register the same device.
        backend.BackendServer.records.clear();
        sdk.registerPush(activity);
        assertEquals(device.get("deviceId"), awaitRecord("path", "/push/register").get("deviceId"));
    }

    @Test
    public void olderVersionPromptsThenDownloadsNotifiesAndInstalls() throws Exception {
        // 1.5 is older than the backend's latest, 2.0, but not old enough to force the update, so
        // a prompt appears. Clicking its positive button starts the download.
        sdk.checkUpdate(activity, "1.5");
        AlertDialog prompt = TestSupport.awaitUpdatePrompt();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = awaitStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + APK, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file must match, byte for byte, the APK the backend serves from its data
        // folder.
        assertArrayEquals(Files.readAllBytes(new File("stubs/backend/game.apk").toPath()),
                Files.readAllBytes(APK.toPath()));
        NotificationManager notifications =
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected by the time the install starts.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void forcedUpdateSkipsThePrompt() throws Exception {
        // 0.9 is below the backend's minimum version, so there is no prompt. The download starts
        // at once, and the only dialog shown has 2.0 in its title.
        sdk.checkUpdate(activity, "0.9");
        awaitStartedActivity();
        assertTrue(APK.exists());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("2.0"));
    }

    @Test
    public void updateSignedWithAnotherKeyIsRemovedNotInstalled() throws Exception {
        // A different build already sits at APK's path, and the archive is registered with another
        // key, so its signature differs from the app's.
        APK.getParentFile().mkdirs();
        Files.write(APK.toPath(), "another build".getBytes());
        registerApk("0c0d");
        sdk.checkUpdate(activity, "0.9");
        // The file disappearing shows the update ended by removing it. By then no install intent
        // may have been started.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !APK.exists();
            }
        });
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void currentVersionShowsNothing() throws Exception {
        // 2.0 equals the latest version, so the backend answers hasUpdate false. Waiting for the
        // SDK's "no update:" log line makes sure the check has finished before the test asserts
        // that no dialog was shown.
        sdk.checkUpdate(activity, "2.0");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.logs("XGSDK").toString().contains("no update:");
            }
        });
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void httpGetGivesTheBodyOn200AndEmptyOtherwise() {
        // HttpGet returns the body for a 200 answer and an empty string, not null, for the
        // backend's 404.
        assertTrue(sngUpdate.HttpGet("http://127.0.0.1:18765/update/check?version=1.0").contains("\"hasUpdate\":true"));
        assertEquals("", sngUpdate.HttpGet("http://127.0.0.1:18765/missing"));
    }

    @Test
    public void initWithoutNetworkShowsTheQuitDialog() {
        ConnectivityManager connectivity =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Drives sngUpdate directly. The first init(0) runs with Robolectric's default connected
        // network and must show no alert.
        sngUpdate update = sngUpdate.getSingleton();
        update.setContext(activity);
        update.init(0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With no active network, isNetworkConnected reports false, and the same init call then
        // shows an alert, checked by a word in its message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(update.isNetworkConnected(activity));
        update.init(0);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("网络"));
    }

    @Test
    public void isLandscapeFollowsTheConfiguration() {
        // The default configuration is portrait; the "land" qualifier switches the application's
        // configuration to landscape.
        assertFalse(sngUpdate.isLandscape(RuntimeEnvironment.getApplication()));
        RuntimeEnvironment.setQualifiers("land");
        assertTrue(sngUpdate.isLandscape(RuntimeEnvironment.getApplication()));
    }

    /**
     * getNextStartedActivity returns null until an activity is started and removes the intent it
     * returns, so each call yields a given start at most once.
     */
    private Intent awaitStartedActivity() throws Exception {
        return await(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(activity).getNextStartedActivity();
            }
        });
    }
}
