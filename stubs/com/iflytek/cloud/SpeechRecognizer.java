/*
 * Stand-in for the speech cloud SDK (not served by any registry): the recognizer, standing in
 * for the service and the microphone. Mandarin recognition can't be had here: a session records
 * silence (16-bit PCM at the sample_rate parameter) to the asr_audio_path parameter, in whole 20 ms
 * frames covering its length, and its final result holds no words.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private final Map<String, String> params = new HashMap<String, String>();
    private RecognizerListener listener;
    private OutputStream audio;
    private long startedAt;

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        listener.onInit(ErrorCode.SUCCESS);
        return new SpeechRecognizer();
    }

    /** PARAMS with a null value clears every parameter. */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener listener) {
        // Without an asr_audio_path parameter this ends in ERROR_AUDIO_RECORD, because new
        // File(null) throws and is caught; in the SDK that parameter is optional.
        String path = params.get(SpeechConstant.ASR_AUDIO_PATH);
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            audio = new FileOutputStream(file);
        } catch (Exception e) {
            listener.onError(new SpeechError(ErrorCode.ERROR_AUDIO_RECORD, "cannot record to " + path));
            return ErrorCode.ERROR_AUDIO_RECORD;
        }
        this.listener = listener;
        startedAt = System.currentTimeMillis();
        listener.onBeginOfSpeech();
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        RecognizerListener session = endSession();
        if (session == null) {
            return;
        }
        try {
            int rate = Integer.parseInt(params.containsKey(SpeechConstant.SAMPLE_RATE)
                    ? params.get(SpeechConstant.SAMPLE_RATE) : "16000");
            long frames = Math.max(1, (System.currentTimeMillis() - startedAt + 19) / 20);
            audio.write(new byte[(int) (frames * rate / 50 * 2)]);
            audio.close();
        } catch (IOException e) {
            session.onError(new SpeechError(ErrorCode.ERROR_AUDIO_RECORD, e.getMessage()));
            return;
        }
        session.onEndOfSpeech();
        session.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"ws\":[]}"), true);
    }

    /** Ends the session with no result. */
    public void cancel() {
        if (endSession() != null) {
            try {
                audio.close();
            } catch (IOException ignored) {
            }
        }
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    public int updateLexicon(String lexiconName, String lexiconContents, LexiconListener listener) {
        // Reports success at once and uploads nothing, whereas the SDK sends the word list to the
        // speech service.
        listener.onLexiconUpdated(lexiconName, null);
        return ErrorCode.SUCCESS;
    }

    private RecognizerListener endSession() {
        RecognizerListener session = listener;
        listener = null;
        return session;
    }
}
