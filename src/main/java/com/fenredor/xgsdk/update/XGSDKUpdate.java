/*
 * Checks the update service for a newer version. When one is offered, its URL, version and force
 * flag go to sngUpdate on the UI thread. The request runs on a new thread. The activity must be
 * set beforehand, because it supplies the version name, the UI thread and the sngUpdate context.
 */
package com.fenredor.xgsdk.update;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.fenredor.powerking.sdkclient.NetworkUtils;
import com.fenredor.powerking.sdkclient.ProductConfig;
import com.fenredor.powerking.sdkclient.Util;
import com.fenredor.powerking.sdkclient.XGSDKLog;

import org.velberia.update.sngUpdate;

/**
 * 版本更新：向更新服务查询，有新版本时由sngUpdate提示、下载和安装
 */
public class XGSDKUpdate {

    private static Activity activity;

    public static void setActivity(Activity activity) {
        XGSDKUpdate.activity = activity;
    }

    /**
     * xgsdk_service_update.properties的check_on_start为true时，以应用的版本名检查更新
     */
    public static void checkUpdateOnStart() {
        // Boolean.parseBoolean is true only for "true" in any letter case, so the default "false"
        // or any other text skips the check.
        if (Boolean.parseBoolean(Util.getUpdateConfig("check_on_start", "false"))) {
            checkUpdate(Util.getVersionName(activity));
        }
    }

    public static void checkUpdate(String currentVersion) {
        // Captured now, so a later setActivity does not change the activity this check uses.
        final Activity context = activity;
        final String url = Util.getUpdateConfig("update_url", "") + "?appId=" + ProductConfig.getXgAppId()
                + "&channelId=" + ProductConfig.getChannelId() + "&version=" + currentVersion;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject resp = NetworkUtils.parseJson(sngUpdate.HttpGet(url));
                final JSONObject data = resp.getJSONObject("data");
                // Goes on only for code "1" with a data object whose hasUpdate is true. An empty
                // response parses to an empty object and ends here too.
                if (!"1".equals(resp.getString("code")) || data == null || !data.getBooleanValue("hasUpdate")) {
                    XGSDKLog.logI("no update:" + resp.toJSONString());
                    return;
                }
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sngUpdate update = sngUpdate.getSingleton();
                        update.setContext(context);
                        update.init(Util.getIcon(context));
                        update.startDownload(data.getString("url"), data.getString("version"),
                                data.getBooleanValue("force"));
                    }
                });
            }
        }).start();
    }
}
