/*
 * Checks Util's timestamp format, request signing, main-activity lookup, JSON-map conversion and
 * main method under Robolectric, where a package manager and an application exist.
 */
package com.fenredor.powerking.sdkclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void timestampEndsWithMilliseconds() {
        // 1700000007123 ms lies 27.123 seconds into its minute. Only those digits are fixed,
        // because the hour and date depend on the default time zone.
        String ts = Util.getTimestamp(new Date(1700000007123L));
        assertTrue(ts, ts.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:27\\.123"));
    }

    @Test
    public void signingStringSortsKeysSkipsEmptyValuesAndEncodes() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ts", "2026-01-02 03:04:05.006");
        params.put("appId", "1001");
        params.put("empty", " ");
        params.put("sign", "dropped");
        // Expected with flags false, true, false: keys are sorted, sign is dropped, the blank
        // value is left out, and the timestamp is URL-encoded, with space as %20 and colon as %3A.
        String signing = "appId=1001&ts=2026-01-02%2003%3A04%3A05.006";
        assertEquals(signing, Util.getSigningString(params, "sign", false, true, false));
        // With flags true, false, false the blank entry stays, with an empty value, and nothing is
        // encoded.
        assertEquals("appId=1001&empty=&ts=2026-01-02 03:04:05.006",
                Util.getSigningString(params, "sign", true, false, false));
        // The signature is the MD5 of the encoded signing string with the key appended.
        assertEquals(Util.getMD5Str(signing + "key"), Util.getMd5(params, "sign", "key", true));
        // Fixes the digest format as 32 lowercase hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.getMD5Str("abc"));
    }

    @Test
    public void mainActivityIsTheAppsFirstActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers an activity in the shadow package manager, so getMainActivity has one to find.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, "com.game.MainActivity"));
        assertEquals("com.game.MainActivity", Util.getMainActivity(app));
    }

    @Test
    public void jsonToMapTurnsNullValuesIntoEmptyStrings() {
        JSONObject json = new JSONObject();
        json.put("a", 1);
        // A null value becomes an empty string in the map, and a null JSON object gives an empty
        // map.
        json.put("b", null);
        Map<String, String> map = Util.json2Map(json);
        assertEquals("1", map.get("a"));
        assertEquals("", map.get("b"));
        assertEquals(json.getString("a"), Util.map2Json(map).getString("a"));
        assertTrue(Util.json2Map(null).isEmpty());
    }

    @Test
    public void mainPrintsTheMd5OfARandomToken() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // main prints to System.out, so the output is captured, and the stream is restored in
        // finally even if main throws.
        System.setOut(new PrintStream(printed));
        try {
            Util.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().trim().matches("[0-9a-f]{32}"));
    }
}
