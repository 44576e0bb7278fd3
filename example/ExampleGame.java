/*
 * Plays three kinds of game inside one Robolectric test: GameActivity's onCreate drives the
 * Android bridge, then the test body drives the Unity bridge, the speech manager and the update
 * downloader against the same activity. A local BackendServer, started first, answers the HTTP
 * calls, and its records are printed last. The game Listener prints results directly, while Unity
 * and Cocos2dx output is read back from ShadowLog by tag. The main looper is idled after steps
 * whose results are posted to it.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.fenredor.powerking.sdkclient.Util;
import com.fenredor.xgsdk.XGSDKAndroidImpl;
import com.unity3d.player.UnityPlayer;
import com.xgsdk.plugin.listenses.Listener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.talvolin.plugin.XGSDKUnity3dImpl;
import org.velberia.asr.AsrManager;
import org.velberia.update.sngUpdate;

import java.io.File;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/**
 * The example: under Robolectric as the Android host, it does the part of an Android game, of Unity
 * and of Cocos2d-x native code, and prints what comes back. Run: mvn -q -ntp test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /** An Android game's activity. */
    public static class GameActivity extends Activity {
        /**
         * Package-visible so the test body can ask it for getAppId after setup.
         */
        XGSDKAndroidImpl sdk;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            sdk = new XGSDKAndroidImpl(new Listener() {
                @Override
                public void onCallback(String event, String message) {
                    System.out.println("game listener <- " + event + " " + message);
                }
            }, this);
            // Called in a game's usual order from onCreate: init, then login, then a payment and
            // entering the game.
            sdk.init(this, "");
            sdk.login(this, "");
            sdk.pay(this, "{\"accountID\":\"a1\",\"productId\":\"gems_60\",\"price\":\"6\",\"customInfo\":\"order-1\"}");
            sdk.onEnterGame(this, "{\"accountID\":\"a1\",\"roleID\":\"r1\",\"roleName\":\"Hero\",\"serverID\":\"s1\"}");
        }
    }

    @Test
    public void run() throws Exception {
        // Started before the activity is built, because the SDK created in onCreate already asks
        // the config service for the appId printed below.
        BackendServer.start(BackendServer.PORT, "stubs/backend");
        new File("/sdcard").mkdirs();
        // setup() runs the lifecycle through onCreate, so the SDK calls in GameActivity happen
        // here.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        System.out.println("channel appId from the config service: " + game.sdk.getAppId());

        // The Unity bridge gets the activity through UnityPlayer.currentActivity, so it is set
        // before any Unity call.
        UnityPlayer.currentActivity = game;
        XGSDKUnity3dImpl unity = XGSDKUnity3dImpl.getInstance();
        unity.setMessageObjName("GameRoot");
        unity.init("");
        unity.login("");
        print("Unity");

        MediaFormat amr = new MediaFormat();
        amr.setString(MediaFormat.KEY_MIME, "audio/3gpp");
        // Registers an audio/3gpp encoder in the shadow codec list, so a lookup for an AMR encoder
        // on the emulated device finds one.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("amr-enc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(amr).setIsEncoder(true).build()).build());
        AsrManager.instance().init(game);
        // The init message is handled on the main looper; idling runs it before recognition
        // starts.
        AsrManager.instance().msgHandler.sendInitMessage();
        shadowOf(Looper.getMainLooper()).idle();
        AsrManager.startRecognize();
        AsrManager.stopRecognize();
        String amrFile = Environment.getExternalStorageDirectory() + "/test/record.amr";
        System.out.println("convertToAmr -> " + AsrManager.convertToAmr(amrFile) + ", "
                + new File(amrFile).length() + " bytes in " + amrFile);
        // ShadowMediaPlayer needs media info for a data source before it can play it; here the
        // file is 300 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(amrFile), new ShadowMediaPlayer.MediaInfo(300, 0));
        AsrManager.playAmr(amrFile);
        // Advancing the clock 400 ms, past the 300 ms duration, lets playback reach its end.
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        print("Cocos2dx");

        File apk = new File("/sdcard/updateapp/sngUpdate2.0.apk");
        // Removes an APK left by an earlier run, so the size printed below comes from this
        // download.
        apk.delete();
        // The device's package manager: the game and the update's APK are signed with one key.
        Signature key = new Signature("0a0b");
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures =
                new Signature[]{key};
        PackageInfo archive = new PackageInfo();
        archive.packageName = game.getPackageName();
        archive.signatures = new Signature[]{key};
        // The package manager reports this info for the downloaded file's path, so the archive
        // looks like the same package signed with the same key.
        shadowOf(game.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        sngUpdate update = sngUpdate.getSingleton();
        update.setContext(game);
        update.init(Util.getIcon(game));
        update.startDownload("http://127.0.0.1:" + BackendServer.PORT + "/update/game.apk", "2.0", true);
        // The download runs off the main thread, so this waits up to 100 rounds of idling plus a
        // 50 ms sleep, about 5 seconds, for an install activity to be started.
        for (int i = 0; i < 100 && shadowOf(game).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // If the wait above ran out, the intent printed is null.
        System.out.println("sngUpdate install intent: " + shadowOf(game).getNextStartedActivity()
                + ", " + apk.length() + " bytes in " + apk);
        System.out.println("backend records: " + BackendServer.records);
    }

    private static void print(String tag) {
        // ShadowLog keeps each message by tag; each one is echoed with its tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            System.out.println(tag + " <- " + item.msg);
        }
    }
}
