/*
 * Robolectric tests of the sharing side of XGSDKAndroidImpl. The create*Media methods return JSON
 * strings, which openShare and directShare turn into started intents, and onEnterGame logs the
 * parameters it initialises sharing with. Every intent check goes through share(), which first
 * runs posted main-looper work and then takes the next started intent.
 */
package com.fenredor.xgsdk;

import static com.fenredor.xgsdk.TestSupport.freshActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private Activity activity;
    private XGSDKAndroidImpl sdk;

    @Before
    public void setUp() throws Exception {
        activity = freshActivity();
        sdk = new XGSDKAndroidImpl(activity);
    }

    /**
     * Returns null when nothing was started. The intent is consumed, so each call sees only later
     * starts.
     */
    private Intent share() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mediaObjectsHoldTheirInputs() {
        JSONObject text = JSON.parseObject(sdk.createTextMedia("Title", "Body"));
        assertEquals("Title", text.getString("text"));
        assertEquals("Body", text.getString("description"));
        // Every image form stores images as a JSON array, even when given a single path.
        assertEquals("[\"a.png\"]", JSON.parseObject(sdk.createImageMedia("a.png")).getString("images"));
        assertEquals("[\"b.png\"]", JSON.parseObject(sdk.createImageMedia("T", "D", "b.png")).getString("images"));
        assertEquals("[\"c.png\",\"d.png\"]", JSON.parseObject(
                sdk.createImageMedia("T", "D", Arrays.asList("c.png", "d.png"))).getString("images"));
        JSONObject page = JSON.parseObject(sdk.createWebpageMedia("T", "D", "e.png", "https://game.local/news"));
        assertEquals("https://game.local/news", page.getString("url"));
        assertEquals("[\"e.png\"]", page.getString("images"));
    }

    @Test
    public void openShareStartsAChooserForTheSendIntent() {
        sdk.openShare(sdk.createWebpageMedia("Title", "Body", "e.png", "https://game.local/news"));
        Intent chooser = share();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Title", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The send text joins description, URL and image with newlines, while the title goes into
        // the subject.
        assertEquals("Body\nhttps://game.local/news\ne.png", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void directShareSendsToTheListedPlatformOnly() {
        String media = sdk.createTextMedia("Title", "Body");
        // Only platform codes 7, 8 and 0 are expected to start anything. SMS gets title and body
        // together, mail gets the body alone, 0 gives a generic send, and 2 starts nothing.
        sdk.directShare(7, media);
        Intent sms = share();
        assertEquals("smsto:", sms.getDataString());
        assertEquals("Title\nBody", sms.getStringExtra("sms_body"));
        sdk.directShare(8, media);
        Intent mail = share();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
        sdk.directShare(0, media);
        assertEquals(Intent.ACTION_SEND, share().getAction());
        sdk.directShare(2, media);
        assertNull(share());
    }

    @Test
    public void enterGameInitialisesSharingWithTheInitParam() {
        sdk.onEnterGame(activity, "{\"accountID\":\"a1\",\"roleID\":\"r1\",\"roleName\":\"Hero\",\"serverID\":\"s1\"}");
        String init = null;
        for (String line : TestSupport.logs("XGSDK")) {
            // Keeps the text after the 28-character prefix "share init:appId=1001,param=" from the
            // last such line.
            init = line.startsWith("share init:appId=1001,param=") ? line.substring(28) : init;
        }
        // The two are compared as parsed JSON so key order doesn't matter. accountName and
        // serverName repeat the account and server ids because the input gives no names for them.
        assertEquals(JSON.parseObject("{\"accountId\":\"a1\",\"accountName\":\"a1\",\"channelId\":\"god\","
                + "\"roleId\":\"r1\",\"roleName\":\"Hero\",\"serverId\":\"s1\",\"serverName\":\"s1\"}"),
                JSON.parseObject(init));
    }
}
