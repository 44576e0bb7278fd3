/*
 * Robolectric tests of AsrManager's recognition sessions, PCM-to-WAV-to-AMR conversion, user words
 * and AMR playback, plus AsrJsonParser. AsrManager keeps one shared instance across tests. Before
 * each test, setUp cancels any leftover session, re-inits the instance with the new activity and
 * runs its posted init message. Calls that would reach native code show up as messages logged
 * under the Cocos2dx tag, which count() tallies. The recorded PCM file's path is read from
 * AsrManager's private PCM_FILE field.
 */
package org.velberia.asr;

import static com.fenredor.xgsdk.TestSupport.logs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;

import com.fenredor.xgsdk.TestSupport;
import com.iflytek.cloud.ui.RecognizerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AsrTest {

    private Activity activity;
    private File pcm;

    @Before
    public void setUp() throws Exception {
        ShadowLog.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AsrManager.cancelRecognize();
        AsrManager.instance().init(activity);
        // The init message runs only when the main looper is idled; before that, startRecognize
        // fails, as recordingFailureReachesNativeCode shows.
        AsrManager.instance().msgHandler.sendInitMessage();
        idle();
        Field path = AsrManager.class.getDeclaredField("PCM_FILE");
        path.setAccessible(true);
        pcm = new File((String) path.get(null));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int count(String notification) {
        // Counts exact matches only, so a notification with other arguments isn't counted.
        return java.util.Collections.frequency(logs("Cocos2dx"), notification);
    }

    @Test
    public void recognitionSessionDeliversItsResultAndRecordsPcm() {
        assertTrue(AsrManager.startRecognize());
        // A second start while a session runs is refused.
        assertFalse(AsrManager.startRecognize());
        AsrManager.stopRecognize();
        // Stopping delivers exactly one result notification and leaves the recording on disk.
        assertEquals(1, count("nativeNotifyRecoResult:,true"));
        assertTrue(AsrManager.isPCMFileExist());
        assertTrue(pcm.length() > 0 && pcm.length() % 320 == 0);

        assertTrue(AsrManager.startRecognize());
        // A new session starts without the previous recording: the PCM file is missing or empty.
        assertFalse(AsrManager.isPCMFileExist() && pcm.length() > 0);
        AsrManager.cancelRecognize();
        assertTrue(AsrManager.startRecognize());
        // Cancelling frees the recognizer for the next start. destroy ends that session without a
        // second result notification.
        AsrManager.instance().destroy();
        assertEquals(1, count("nativeNotifyRecoResult:,true"));
    }

    @Test
    public void recordingFailureReachesNativeCode() throws Exception {
        // Replacing the PCM file's folder with a plain file makes recording impossible, so start
        // must fail and notify native code once.
        File dir = pcm.getParentFile();
        if (dir.isDirectory()) {
            for (File f : dir.listFiles()) {
                f.delete();
            }
        }
        dir.delete();
        assertTrue(dir.createNewFile());
        try {
            assertFalse(AsrManager.startRecognize());
            assertEquals(1, count("nativeNotifyRecoEndFailed"));
        } finally {
            // Deleting the blocking file in finally keeps a failed assertion from breaking later
            // tests. Once it is gone, the next start succeeds.
            dir.delete();
        }
        assertTrue(AsrManager.startRecognize());
        AsrManager.cancelRecognize();

        // Native code may start before the posted MSC init has run: that start fails, the next one runs.
        TestSupport.setStatic(AsrManager.class, "sharedInstance", null);
        // sharedInstance was cleared, so this builds a new manager whose init message is only
        // posted, not yet run.
        AsrManager.instance().init(activity);
        AsrManager.instance().msgHandler.sendInitMessage();
        assertFalse(AsrManager.startRecognize());
        idle();
        assertTrue(AsrManager.startRecognize());
        AsrManager.cancelRecognize();
    }

    @Test
    public void convertToAmrWritesWavAndAmr() throws Exception {
        // Registers an encoder for audio/3gpp in Robolectric's codec list so the conversion can
        // find an AMR encoder.
        MediaFormat amr = new MediaFormat();
        amr.setString(MediaFormat.KEY_MIME, "audio/3gpp");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("amr-enc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(amr).setIsEncoder(true).build()).build());
        // A recorded session supplies the PCM to convert.
        AsrManager.startRecognize();
        AsrManager.stopRecognize();
        byte[] audio = Files.readAllBytes(pcm.toPath());

        final File out = new File(pcm.getParentFile(), "record.amr");
        // convertToAmr writes record.wav beside the PCM file as well as the AMR output. It returns
        // 0 on success and -1 for a null path.
        assertEquals(0, AsrManager.convertToAmr(out.getPath()));
        byte[] wav = Files.readAllBytes(new File(pcm.getParentFile(), "record.wav").toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4));
        // This is the standard 44-byte WAV header. The RIFF size is the data length plus 36 (44
        // minus the 8 bytes of RIFF id and size field). The format is PCM (1), mono, at 16000 Hz.
        // The byte rate is 16000 × 1 × 2 = 32000, the block align is 2 and the sample size is 16
        // bits. Then come the data size and the unchanged samples.
        assertEquals(audio.length + 36, header.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8));
        assertEquals(16, header.getInt(16));
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(16000, header.getInt(24));
        assertEquals(32000, header.getInt(28));
        assertEquals(2, header.getShort(32));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(wav, 36, 4));
        assertEquals(audio.length, header.getInt(40));
        assertArrayEquals(audio, Arrays.copyOfRange(wav, 44, wav.length));

        byte[] encoded = Files.readAllBytes(out.toPath());
        // Only the AMR file header and the presence of some encoder output after it are checked,
        // not the frames.
        assertEquals("#!AMR\n", new String(encoded, 0, 6));
        assertTrue("no encoder output after the header", encoded.length > 6);
        assertEquals(-1, AsrManager.convertToAmr(null));

        // A source not named .pcm keeps its audio; a wav written over it would never finish.
        final File raw = new File(pcm.getParentFile(), "record.raw");
        Files.write(raw.toPath(), audio);
        // Runs on a daemon thread with a 10-second join, so a conversion that never ends fails the
        // test instead of hanging the run.
        Thread convert = new Thread(new Runnable() {
            @Override
            public void run() {
                AsrManager.convertPcmToAmr(raw.getPath(), out.getPath());
            }
        });
        convert.setDaemon(true);
        convert.start();
        convert.join(10000);
        assertFalse("conversion did not end", convert.isAlive());
        // The source must be left intact. The WAV goes to the source path plus .wav and has the
        // same size as the one made from the .pcm file.
        assertArrayEquals(audio, Files.readAllBytes(raw.toPath()));
        assertEquals(wav.length, new File(raw.getPath() + ".wav").length());
    }

    @Test
    public void uploadedUserWordsTellNativeCodeWhenDone() {
        // With no words, or with only an empty word, upload notifies nothing. One non-empty word
        // gives one done notification.
        AsrManager.uploadUserWords();
        assertEquals(0, count("nativeNotifyUploadUserWordsDone"));
        AsrManager.addUserWord("");
        AsrManager.uploadUserWords();
        assertEquals(0, count("nativeNotifyUploadUserWordsDone"));
        AsrManager.addUserWord("Velberia");
        AsrManager.uploadUserWords();
        assertEquals(1, count("nativeNotifyUploadUserWordsDone"));
    }

    @Test
    public void playAmrPlaysAndTellsNativeCodeWhenItEnds() throws Exception {
        File clip = new File(activity.getFilesDir(), "clip.amr");
        Files.write(clip.toPath(), "#!AMR\n".getBytes());
        // The player is told the clip lasts 500 ms with no preparation delay, so idling the looper
        // for 600 ms plays it to its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        assertFalse(AsrManager.isPlaying());
        AsrManager.playAmr(clip.getPath());
        assertTrue(AsrManager.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        assertFalse(AsrManager.isPlaying());
        assertEquals(1, count("nativeNotifyPlayAmrStatus:1"));

        // Two plays in a row add only one more status-1 notification, and stopAmr then leaves
        // nothing playing.
        AsrManager.playAmr(clip.getPath());
        AsrManager.playAmr(clip.getPath());
        assertEquals(2, count("nativeNotifyPlayAmrStatus:1"));
        AsrManager.stopAmr();
        assertFalse(AsrManager.isPlaying());
    }

    @Test
    public void showMessageShowsTheRecognizerDialog() {
        RecognizerDialog dialog = new RecognizerDialog(activity, null);
        // The show request is posted, so the dialog stays hidden until the main looper runs it.
        AsrManager.instance().msgHandler.sendShowMessage(dialog);
        assertFalse(dialog.isShowing());
        idle();
        assertTrue(dialog.isShowing());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void parseIatResultJoinsTheFirstCandidateOfEachSegment() {
        // Each ws segment contributes its first cw word, and a segment with an empty cw list adds
        // nothing. With no segments the result is an empty string.
        assertEquals("今天天气", AsrJsonParser.parseIatResult("{\"sn\":1,\"ls\":true,\"ws\":["
                + "{\"cw\":[{\"w\":\"今天\"},{\"w\":\"金天\"}]},{\"cw\":[{\"w\":\"天气\"}]},{\"cw\":[]}]}"));
        assertEquals("", AsrJsonParser.parseIatResult("{\"sn\":1,\"ls\":true,\"ws\":[]}"));
    }
}
