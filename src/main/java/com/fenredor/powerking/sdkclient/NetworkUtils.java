/*
 * Shared HTTP helpers. parseJson turns a response body into a JSONObject. sendSigned builds a
 * signed GET URL on the caller's thread, then sends it on a new thread and does not read the
 * response.
 */
package com.fenredor.powerking.sdkclient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 网络请求辅助类
 */
public class NetworkUtils {

    /**
     * 解析服务端返回的JSON，空响应得到空对象
     */
    public static JSONObject parseJson(String resp) {
        if (Util.strIsEmpty(resp)) {
            return new JSONObject();
        }
        return JSON.parseObject(resp);
    }

    /**
     * 在后台线程以GET发送签名后的参数：url?参数&sign=签名
     */
    public static void sendSigned(String url, Map<String, String> params, String key) {
        // As UtilTest shows, the query is the params sorted by key, with sign and blank values
        // left out and values URL-encoded; sign is the MD5 of that string with key appended.
        final String request = url + "?" + Util.getSigningString(params, "sign", false, true, false)
                + "&sign=" + Util.getMd5(params, "sign", key, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Util.executeHttpGet(request);
            }
        }).start();
    }
}
