/*
 * Builds share content as JSON strings and sends it through Android intents. All the create*Media
 * methods go through media, which writes text, description, images and url. openShare and
 * directShare parse that string in sendIntent into a text/plain ACTION_SEND intent. They start it
 * from the activity stored by init or setActivity, which must be set first.
 */
package com.fenredor.xgsdk.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenredor.powerking.sdkclient.XGSDKLog;

import java.util.Arrays;
import java.util.List;

/**
 * 分享：媒体对象是其内容的JSON串，通过Android系统的分享Intent发出
 */
public class XGSDKShareUtils {

    private static Activity activity;

    public static void setActivity(Activity activity) {
        XGSDKShareUtils.activity = activity;
    }

    public static Activity getActivity() {
        return activity;
    }

    /**
     * fastjson's toJSONString leaves out null values, so any null argument is missing from the
     * result.
     */
    public static String createInitParam(String channelId, String serverId, String serverName,
                                         String accountId, String accountName, String roleId, String roleName) {
        JSONObject param = new JSONObject();
        param.put("channelId", channelId);
        param.put("serverId", serverId);
        param.put("serverName", serverName);
        param.put("accountId", accountId);
        param.put("accountName", accountName);
        param.put("roleId", roleId);
        param.put("roleName", roleName);
        return param.toJSONString();
    }

    public static void init(Activity activity, String appId, String appKey, String initParam) {
        setActivity(activity);
        XGSDKLog.logI("share init:appId=" + appId + ",param=" + initParam);
    }

    // The system share intents keep no state across the activity's lifecycle.
    public static void onPause() {
    }

    public static void onResume() {
    }

    public static void onStop() {
    }

    public static void onDestroy() {
    }

    public static void onRestart() {
    }

    public static String createTextMedia(String text, String description) {
        return media(text, description, null, null);
    }

    public static String createImageMedia(String imageUrl) {
        // A null imageUrl yields a one-element list holding null, which sendIntent later skips.
        return media(null, null, Arrays.asList(imageUrl), null);
    }

    public static String createImageMedia(String text, String description, String imageUrl) {
        return media(text, description, Arrays.asList(imageUrl), null);
    }

    public static String createImageMedia(String text, String description, List<String> imageUrls) {
        return media(text, description, imageUrls, null);
    }

    public static String createWebpageMedia(String text, String description, String imageUrl, String webpageUrl) {
        return media(text, description, Arrays.asList(imageUrl), webpageUrl);
    }

    /**
     * For createWebpageMedia("T", "D", "i.png", "u") this holds text T, description D, images
     * ["i.png"] and url u; null parts are left out.
     */
    private static String media(String text, String description, List<String> images, String url) {
        JSONObject media = new JSONObject();
        media.put("text", text);
        media.put("description", description);
        media.put("images", images);
        media.put("url", url);
        return media.toJSONString();
    }

    /**
     * 打开系统分享选择框
     */
    public static void openShare(String mediaObject) {
        // No chooser title is given.
        activity.startActivity(Intent.createChooser(sendIntent(mediaObject), null));
    }

    /**
     * 不经选择框直接分享到指定平台：SMS、EMAIL用系统的短信、邮件Intent，其他平台用分享Intent
     */
    public static void directShare(String channel, String mediaObject) {
        if (channel == null) {
            XGSDKLog.logE("share channel is null, nothing shared.");
            return;
        }
        Intent intent = sendIntent(mediaObject);
        // For SMS the send intent serves only as a source of text. Its subject and body are joined
        // by a newline into sms_body of a new smsto: intent, and its type and other extras are
        // dropped.
        if ("SMS".equals(channel)) {
            StringBuilder sms = new StringBuilder();
            line(sms, intent.getStringExtra(Intent.EXTRA_SUBJECT));
            line(sms, intent.getStringExtra(Intent.EXTRA_TEXT));
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", sms.toString());
        } else if ("EMAIL".equals(channel)) {
            // Intent.setData clears the text/plain type set in sendIntent, so this mailto: intent
            // keeps only the subject and text extras.
            intent.setAction(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:"));
        }
        // Any other channel name gets the plain send intent, started without a chooser.
        activity.startActivity(intent);
    }

    /**
     * 标题为text，正文依次为描述、链接和图片地址
     */
    private static Intent sendIntent(String mediaObject) {
        // A media string that is not valid JSON makes parseObject throw, so nothing is started.
        JSONObject media = JSON.parseObject(mediaObject);
        // For the example in media, the body becomes "D", "u" and "i.png" on three lines, and the
        // subject is "T".
        StringBuilder body = new StringBuilder();
        line(body, media.getString("description"));
        line(body, media.getString("url"));
        JSONArray images = media.getJSONArray("images");
        for (int i = 0; images != null && i < images.size(); i++) {
            line(body, images.getString(i));
        }
        return new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, media.getString("text"))
                .putExtra(Intent.EXTRA_TEXT, body.toString());
    }

    private static void line(StringBuilder body, String value) {
        if (value != null) {
            // Null values are skipped, and a newline goes only between entries. An empty first
            // value adds nothing, so the next value starts without a leading newline.
            body.append(body.length() > 0 ? "\n" : "").append(value);
        }
    }
}
