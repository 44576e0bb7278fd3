/*
 * Shared helpers for the Robolectric tests. freshActivity resets process-wide state that would
 * otherwise leak between tests. await polls while running the main looper. awaitRecord,
 * awaitUpdatePrompt and logs read results from the backend's records, Robolectric's alert dialogs
 * and the captured log. Call freshActivity before creating the SDK, since it clears Util's static
 * fields.
 */
package com.fenredor.xgsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.fenredor.powerking.sdkclient.Util;
import com.fenredor.powerking.sdkclient.callback.Callback;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.talvolin.plugin.XGSDKUnity3dImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Starts the backend stand-in and gives each test a fresh activity and fresh SDK state. */
public class TestSupport {

    public static Activity freshActivity() throws Exception {
        // start does nothing after its first call in the process, so all tests share one server
        // and port; only its records are cleared.
        BackendServer.start(BackendServer.PORT, "stubs/backend");
        BackendServer.records.clear();
        // Sets Util's private static fields back to null by reflection, so values set during an
        // earlier test don't carry over.
        for (String name : new String[]{"channelParams", "sdkConfig", "sdkDataConfig", "sdkUpdateConfig"}) {
            setStatic(Util.class, name, null);
        }
        XGSDKUnity3dImpl.instance = null;
        Callback.setCallBack(null);
        ShadowLog.clear();
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target works because the field is static, and setAccessible lets private fields
        // be set.
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            // Null and Boolean.FALSE mean "not yet". Any other value, such as a dialog, intent or
            // record, ends the wait and is returned.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        // fail throws, so the null return is never reached.
        fail("condition not met in time");
        return null;
    }

    /** The update prompt that init's update check on start shows: version 1.0 is older than 2.0. */
    public static AlertDialog awaitUpdatePrompt() throws Exception {
        return await(new Callable<AlertDialog>() {
            @Override
            public AlertDialog call() {
                return ShadowAlertDialog.getLatestAlertDialog();
            }
        });
    }

    /** The record of the given data event or push path that the backend accepted. */
    public static Map<String, String> awaitRecord(final String key, final String value) throws Exception {
        return await(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() {
                // The server thread adds records while this loop iterates, and a synchronized list
                // must be locked by hand during iteration.
                synchronized (BackendServer.records) {
                    for (Map<String, String> record : BackendServer.records) {
                        // The first match wins, so when records repeat, the oldest is returned.
                        if (value.equals(record.get(key))) {
                            return record;
                        }
                    }
                }
                return null;
            }
        });
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
