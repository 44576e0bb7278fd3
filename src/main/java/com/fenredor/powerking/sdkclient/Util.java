/*
 * Static helpers for an Android game SDK client: HTTP GET, MD5 signing, device and package
 * lookups, JSON/map conversion, and config reads. Config values come from three asset properties
 * files and a channel-parameter JSON fetched once from a server; all are cached in static fields
 * on first use. Those loaders read assets through the stored activity, so getGameSDK or
 * setActivity must run before the first lookup. getChannelParam(key) checks the server parameters
 * first and falls back to the bundled config file. getMd5 builds a sorted key=value string with
 * getSigningString, appends secrets and hashes it with getMD5Str.
 */
package com.fenredor.powerking.sdkclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenredor.xgsdk.GameSDK;
import com.fenredor.xgsdk.GameSDKNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Sdk工具类
 */
public class Util {

    public static final String TAG = "XGSDK_Util";

    /**
     * Asset file names and their Properties caches; each cache is filled on its first lookup and
     * never reloaded, so a failed load stays empty and every later lookup returns the default.
     */
    private static final String sdkUpdateConfigFileName = "xgsdk_service_update.properties";
    private static String sdkConfigFileName = "sdk_config.properties";
    private static String sdkDataConfigFileName = "xgsdk_service_data.properties";
    private static Properties sdkConfig;
    private static Properties sdkDataConfig;
    private static Properties sdkUpdateConfig;

    /**
     * Source of assets for every config loader; while it is null, getProperties yields empty
     * Properties.
     */
    private static Activity activity;

    /**
     * http GET请求超时时间
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 30000;

    /**
     * http GET请求超时时间
     */
    public static final int DEFAULT_READ_TIMEOUT = 30000;

    public static final String ENCODING = "UTF-8";
    public static final String REQUEST_SEPARATOR = "&";
    public static final String REQUEST_EQUAL = "=";

    public static void setDebug(MODEL localEnv){
        switch (localEnv) {
            case CI :
                break;
            case SENDBOX:
                break;
            case ONSITE:
                break;
        }
    }

    /**
     * Server channel parameters, fetched once; an empty object from a failed fetch is cached too,
     * so later lookups fall through to the bundled config instead of retrying.
     */
    private static JSONObject channelParams;


    /**
     * http GET
     */
    public static String executeHttpGet(String urlsrc) {
        // Returns the response body with its lines joined without separators, or null on any
        // failure. The connect and read timeouts are each 30 s, and the body is decoded with the
        // platform default charset.
        InputStreamReader in = null;
        URL url = null;
        HttpURLConnection connection = null;
        String result = null;
        try {
            url = new URL(urlsrc);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            connection.setReadTimeout(DEFAULT_READ_TIMEOUT);
            in = new InputStreamReader(connection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(in);
            StringBuffer strBuffer = new StringBuffer();
            String line ;
            while ((line = bufferedReader.readLine()) != null) {
                strBuffer.append(line);
            }
            result = strBuffer.toString();
            XGSDKLog.logI("result = " + result);
        } catch (Exception e) {
            e.printStackTrace();
            XGSDKLog.logE(e.getMessage(),e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    /**
     * 获取MD5
     */
    public static String getMD5Str(String str) {
        // Returns 32 lowercase hex characters. A byte whose hex form has one digit gets a leading
        // zero: 0x0a gives "a", so "0a" is appended.
        byte[] digest = null;
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            XGSDKLog.logE(e.getMessage(),e);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            XGSDKLog.logE(e.getMessage(),e);
        }
        digest = md5.digest();
        StringBuffer md5StrBuff = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & digest[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & digest[i]));
            }
        }
        return md5StrBuff.toString();
    }

    public static String getLocalIpAddress() {
        // Only interfaces named exactly eth0 or wlan0 are scanned, and each IPv4 address found
        // overwrites ip, so the last match in enumeration order wins. Returns null when none
        // matches or listing the interfaces fails.
        String ip = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                if (intf.getDisplayName().equals("eth0")) {
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (inetAddress instanceof Inet4Address) {
                            ip = inetAddress.getHostAddress();
                        }
                    }
                } else if (intf.getDisplayName().equals("wlan0")) {
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (inetAddress instanceof Inet4Address) {
                            ip = inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return ip;
    }



    /**
     * Hash input is the signing string followed directly by appId and then key, with no
     * separators; any Throwable is logged and yields "". Empty values are skipped and lowercasing
     * is off.
     */
    public static String getMd5(Object model, String signName, String appId, String key,
                                boolean urlEncode) {
        try {
            String signingStr = getSigningString(model, signName, false, urlEncode, false);
            StringBuilder sb = new StringBuilder(signingStr);
            sb.append(appId)
                    .append(key);
            XGSDKLog.logI("begin to verify the SignCore sign.");
            XGSDKLog.logI(signingStr);
            String md5 = getMD5Str(sb.toString());
            XGSDKLog.logI(md5);
            XGSDKLog.logI("end to verify the SignCore sign.");
            return md5;
        } catch (Throwable e) {
            XGSDKLog.logE(e.getMessage(),e);
        }
        return "";
    }

    /**
     * Same as the other overload but appends only key after the signing string.
     */
    public static String getMd5(Object model, String signName, String key, boolean urlEncode) {
        try {
            String signingStr = getSigningString(model, signName, false, urlEncode, false);
            StringBuilder sb = new StringBuilder(signingStr);
            sb.append(key);
            XGSDKLog.logI("begin to verify the SignCore sign.");
            XGSDKLog.logI(signingStr);
            String md5 = getMD5Str(sb.toString());
            XGSDKLog.logI(md5);
            XGSDKLog.logI("end to verify the SignCore sign.");
            return md5;
        } catch (Throwable e) {
            XGSDKLog.logE(e.getMessage(),e);
        }
        return "";
    }

    /**
     * Serializes model to JSON, drops the signName field, and joins the sorted remaining keys as
     * key=value pairs with "&". Example: {b:"x y", a:"1", sign:"z"} with signName "sign" and
     * urlEncode gives "a=1&b=x%20y". Keys are sorted before lowercasing, so the order is by the
     * original case.
     */
    public static String getSigningString(Object model, String signName, boolean empty,
                                          boolean urlEncode, boolean toLowerCase) {
        String jsonStr = JSON.toJSONString(model);
        JSONObject jsonObj = JSON.parseObject(jsonStr);
        jsonObj.remove(signName);

        List<String> keys = new ArrayList<String>();
        keys.addAll(jsonObj.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();

        for (String key : keys) {
            String value = jsonObj.getString(key);
            if (toLowerCase) {
                key = key.toLowerCase();
            }
            // Only non-blank values are encoded; "+" becomes "%20", so spaces match
            // percent-encoding rather than form encoding.
            if ((value != null) && !("".equals(value.trim())) && urlEncode) {
                try {
                    value = URLEncoder.encode(value, ENCODING).replace("+", "%20");
                } catch (UnsupportedEncodingException e) {
                    XGSDKLog.logE(e.getMessage(),e);
                }
            }
            // Blank or null values are left out unless empty is true, in which case they appear as
            // "key=".
            if ((value != null) && !("".equals(value.trim()))) {
                sb.append(key)
                        .append(REQUEST_EQUAL)
                        .append(value)
                        .append(REQUEST_SEPARATOR);
            } else if (empty) {
                sb.append(key)
                        .append(REQUEST_EQUAL)
                        .append("")
                        .append(REQUEST_SEPARATOR);
            }
        }
        // Strips the trailing "&". If no pair was appended the builder is empty, the range starts
        // at -1 and this throws; getMd5 catches that and returns "".
        sb.delete(sb.length() - REQUEST_SEPARATOR.length(), sb.length());
        return sb.toString();
    }

    public static void main(String[] args) {
        String token = generateToken();
        String md5 = getMD5Str(token);
        System.out.println(md5);
    }

    private static String generateToken() {
        // Builds 16 lowercase hex characters from random ints.
        Random r = new Random();
        char[] id = new char[16];
        char[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        for (int i = 0; i < id.length; ) {
            // Each random int supplies up to 8 four-bit digits, lowest nibble first; k =
            // min(remaining, 8), so the first pass fills 8 characters and the second fills the
            // other 8.
            for (int j = r.nextInt(), k = Math.min(id.length - i, 8); k-- > 0; j >>= 4) {
                id[i++] = HEX[j & 0xf];
            }
        }
        return String.valueOf(id);
    }

    private static final String XGSDK_CLASS_NAME = "com.fenredor.xgsdk.XGSDKImpl";
    private static final String XGSDK_GOD_CLASS_NAME = "com.fenredor.god.xgsdk.XGSDKImpl";

    /**
     * Stores the activity for the config loaders, then loads the primary implementation by
     * reflection. If that throws, it tries the second class name, and if that fails too it returns
     * a GameSDKNull. A loaded class that is not a GameSDK leaves the result null.
     */
    public static GameSDK getGameSDK(Activity activity) {
        setActivity(activity);
        GameSDK r = null;
        try {
            XGSDKLog.logI("xgsdk 构造开始..");
            Class clazz = Class.forName(XGSDK_CLASS_NAME);
            Object t = clazz.newInstance();
            if (t instanceof GameSDK) {
                r = (GameSDK) t;
                r.setActivity(activity);
            }
        } catch (Exception e) {
            try {
                XGSDKLog.logI("channel is not exit,god channel test run.");
                Class clazz = Class.forName(XGSDK_GOD_CLASS_NAME);
                Object t = clazz.newInstance();
                if (t instanceof GameSDK) {
                    r = (GameSDK) t;
                    r.setActivity(activity);
                }
            } catch (Exception e2) {
                XGSDKLog.logE("test channel not exist.", e2);
                r = new GameSDKNull();
            }
        }
        return r;
    }




    public enum MODEL {CI, SENDBOX, ONSITE}

    /**
     * 判断字符串是否为空串
     */
    public static boolean strIsEmpty(String string) {
        // True for null or zero length; whitespace-only strings such as " " count as non-empty.
        return !(string != null && string.length() >= 1);
    }

    /**
     * 获取配置
     */
    public static String getMetaData(String key, String defaultValue) {
        // Server channel parameters take precedence; see getChannelParam(key).
        return getChannelParam(key, defaultValue);
    }

    public static String getXgsdkConfig(String key, String defaultValue) {
        return getMetaData(Util.activity, key, defaultValue);
    }

    /**
     * The first call decides the cached sdk_config contents, so a null activity at that point
     * leaves the cache permanently empty.
     */
    public static String getMetaData(Activity activity, String key, String defaultValue) {
        if (sdkConfig == null) {
            sdkConfig = Util.getProperties(activity, sdkConfigFileName);
        }
        String s = sdkConfig.getProperty(key, defaultValue);
        XGSDKLog.logI("get config [key=" + key + ",value=" + s + "]");
        return s;
    }

    /**
     * 获取数据配置
     */
    public static String getDataConfig(String key, String defaultValue) {
        // Reads from the data properties file using the stored activity and logs at debug level.
        if (sdkDataConfig == null) {
            sdkDataConfig = Util.getProperties(Util.activity, sdkDataConfigFileName);
        }
        String s = sdkDataConfig.getProperty(key, defaultValue);
        XGSDKLog.logD("data config [key=" + key + ",value=" + s + "]");
        return s;
    }

    /**
     * Same lazy pattern for the update properties file.
     */
    public static String getUpdateConfig(String key, String defaultValue) {
        if (sdkUpdateConfig == null) {
            sdkUpdateConfig = Util.getProperties(Util.activity, sdkUpdateConfigFileName);
        }
        String s = sdkUpdateConfig.getProperty(key, defaultValue);
        XGSDKLog.logD("data config [key=" + key + ",value=" + s + "]");
        return s;
    }

    public static Properties getProperties(Activity context, String filename) {
        // Returns empty Properties when context is null or the asset can't be opened or parsed;
        // errors are only logged.
        Properties p = new Properties();
        try {
            if (context == null) {
                XGSDKLog.logE("activity is null.");
            } else {
                InputStream in = context.getAssets().open(filename);
                p.load(in);
                in.close();
            }
        } catch (Exception e) {
            XGSDKLog.logE("Error:", e);
        }
        return p;
    }


    /**
     * 获取渠道参数
     */
    public static String getChannelParam(String key, String defaultValue) {
        // Fetches over the network on the first call, blocking until the request finishes. A null
        // or empty server value falls back to sdk_config.properties, then to defaultValue.
        if (channelParams == null) {
            channelParams = getChannelParam();
        }
        String param = channelParams.getString(key);
        if (strIsEmpty(param)) {
            param = getXgsdkConfig(key, defaultValue);
        }
        return param;
    }

    /**
     * 获取所有渠道参数
     */
    public static JSONObject getChannelParam() {
        // The sign input concatenates channelId, sdkAppid and ts pairs with no separators, then
        // appends the app secret before hashing. The URL is config URL + URI +
        // "/channelId/appId?ts=...&sign=...". Any failure returns an empty JSONObject.
        JSONObject jsonObject = new JSONObject();
        try {
            String channelId = ProductConfig.getChannelId();
            String sdkAppId = ProductConfig.getXgAppId();
            String sdkAppSecret = ProductConfig.getXgAppKey();
            long ts = System.currentTimeMillis();
            StringBuilder sb = new StringBuilder();
            sb.append("channelId=")
                    .append(channelId)
                    .append("sdkAppid=")
                    .append(sdkAppId)
                    .append("ts=")
                    .append(ts);
            String md5 = Util.getMD5Str(sb.toString() + sdkAppSecret);

            final StringBuilder url = new StringBuilder();
            String configUrl = ProductConfig.getConfigUrl();
            url.append(configUrl)
                    .append(ProductConfig.GET_CHANNEL_PARAM_URI)
                    .append("/")
                    .append(channelId)
                    .append("/")
                    .append(sdkAppId)
                    .append("?ts=")
                    .append(ts)
                    .append("&sign=")
                    .append(md5);

            Callable<String> callable = new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return executeHttpGet(url.toString());
                }
            };
            FutureTask<String> future = new FutureTask<String>(callable);
            Thread thread = new Thread(future);
            thread.start();
            // join waits up to 30 s, but future.get() then blocks until the task ends, so the wait
            // is bounded by executeHttpGet's own timeouts. Exceptions from executeHttpGet are
            // caught there and give a null response.
            thread.join(DEFAULT_READ_TIMEOUT);
            String resp = future.get();

            JSONObject result = NetworkUtils.parseJson(resp);

            // Only code "1" is success; its "data" object becomes the parameters.
            if ("1".equals(result.getString("code"))) {
                jsonObject = result.getJSONObject("data");
            } else {
                XGSDKLog.logE("code=" + result.getString("code") + ",msg=" + result.getString("msg"));
            }
            XGSDKLog.logD("ChannelParam ---- {0}", jsonObject.toJSONString());
        } catch (Exception e) {
            XGSDKLog.logE("getChannelParam Error:", e);
        }
        return jsonObject;
    }


    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        Util.activity = activity;
    }

    /**
     * 获取设备IMEI号
     */
    public static String getImei(Context context) {
        // Null when there is no telephony service; unlike getDeviceID, exceptions from getDeviceId
        // are not caught here.
        String deviceId = null;
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        if (mTelephonyMgr != null) {
            deviceId = mTelephonyMgr.getDeviceId();
        }
        return deviceId;
    }

    /**
     * 获取硬件ID
     *
     * @param context 上下文
     * @return 硬件ID，IMEI/MAC/UUID(顺序)
     */
    public static String getDeviceID(Context context) {
        // Returns "imei_"-prefixed IMEI, else "mac_"-prefixed Wi-Fi MAC, else a random UUID
        // without a prefix. SecurityException in the first two steps is logged and the next source
        // is tried.
        XGSDKLog.logD("getDeviceID....");
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context
                    .TELEPHONY_SERVICE);
            if (mTelephonyMgr != null) {
                String deviceId = mTelephonyMgr.getDeviceId();
                if (deviceId != null) {
                    return "imei_" + deviceId;
                }
            }
        } catch (SecurityException e) {
            XGSDKLog.logE(e.getMessage());
        }
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info != null && info.getMacAddress() != null) {
                    return "mac_" + info.getMacAddress();
                }
            }
        } catch (SecurityException e) {
            XGSDKLog.logE(e.getMessage());
        }

        SharedPreferences pref = context
                .getSharedPreferences("xgsdk", Context.MODE_PRIVATE);
        // The UUID is stored in the private "xgsdk" preferences under "UUID", so it stays the same
        // across calls and launches; commit writes synchronously.
        String deviceId = pref.getString("UUID", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("UUID", deviceId);
            editor.commit();
        }
        return deviceId;
    }

    /**
     * 获取时间戳
     *
     * @return 时间戳
     */
    public static String getTimestamp() {
        return getTimestamp(new Date());
    }

    /**
     * 获取固定格式的时间字符串
     *
     * @param date date
     * @return 时间字符串
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTimestamp(Date date) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; the output has
        // millisecond precision in the device's default time zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return dateFormat.format(date);
    }

    /**
     * map转为JSON对象
     *
     * @param map map
     * @return jsonObject
     */
    public static JSONObject map2Json(Map<String, String> map) {
        // A null map gives an empty object.
        JSONObject obj = new JSONObject();
        if (map != null) {
            for (Entry<String, String> entry : map.entrySet()) {
                obj.put(entry.getKey(), entry.getValue());
            }
        }
        return obj;
    }

    /**
     * json转为map
     *
     * @param json json
     * @return map
     */
    public static Map<String, String> json2Map(JSONObject json) {
        // Null values become "", others use toString(); a null json gives an empty map.
        Map<String, String> map = new HashMap<String, String>();
        if (json != null) {
            for (Entry<String, Object> entry : json.entrySet()) {
                if (entry.getValue() != null) {
                    map.put(entry.getKey(), entry.getValue().toString());
                } else {
                    map.put(entry.getKey(), "");
                }
            }
        }
        return map;
    }


    /**
     * 获取应用当前图标
     *
     * @param context 上下文
     * @return 图标
     */
    public static int getIcon(Context context) {
        // Returns 0 if the package info can't be read.
        int icon = 0;
        try {
            PackageInfo info = Util.getPackageInfo(context);
            icon = info.applicationInfo.icon;
        } catch (NameNotFoundException e) {
            XGSDKLog.logE("fail to get current version code", e);
        }
        return icon;
    }

    /**
     * 获取应用当前版本号
     *
     * @param context 上下文
     * @return 版本号
     */
    public static int getVersionCode(Context context) {
        // Returns 0 if the package info can't be read.
        int code = 0;
        try {
            PackageInfo info = Util.getPackageInfo(context);
            code = info.versionCode;
        } catch (NameNotFoundException e) {
            XGSDKLog.logE("fail to get current version code", e);
        }
        return code;
    }

    /**
     * 获取应用当前版本名
     *
     * @param context 上下文
     * @return 版本名
     */
    public static String getVersionName(Context context) {
        // Returns null if the package info can't be read.
        String versionName = null;
        try {
            PackageInfo info = Util.getPackageInfo(context);
            versionName = info.versionName;
        } catch (NameNotFoundException e) {
            XGSDKLog.logE("fail to get current version code", e);
        }
        return versionName;
    }

    /**
     * 获取当前应用启动Activity
     *
     * @param context 上下文
     * @return 启动Activity类名
     */
    public static String getMainActivity(Context context) {
        // Takes the first activity the package manager lists, without checking intent filters, so
        // it need not be the launcher; returns null when none are declared.
        String mainActivity = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activityInfos = info.activities;
            if (activityInfos != null && activityInfos.length > 0) {
                mainActivity = activityInfos[0].name;
            }
        } catch (NameNotFoundException e) {
            XGSDKLog.logE("fail to get current version code", e);
        }
        return mainActivity;
    }

    /**
     * 获取apk包路径
     *
     * @param context 上下文
     * @return apk包路径
     */
    public static String getApkFilePath(Context context) {
        // Returns null if the package info can't be read.
        String sourceDir = null;
        try {
            PackageInfo info = Util.getPackageInfo(context);
            sourceDir = info.applicationInfo.sourceDir;
        } catch (NameNotFoundException e) {
            XGSDKLog.logE("fail to get current APK path", e);
        }
        return sourceDir;
    }

    private static PackageInfo getPackageInfo(Context context)
            throws NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        // Flags 0 means no activities or other component lists are filled in.
        return pm.getPackageInfo(context.getPackageName(), 0);
    }


    /**
     * 获取应用包名
     *
     * @param context 上下文
     * @return 包名
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 获取资源id
     *
     * @param context     上下文
     * @param resName     资源名
     * @param defType     资源类型
     * @return 资源ID
     */
    public static int getResourceId(Context context, String resName, String defType) {
        // Looks the name up in this app's own package; Resources.getIdentifier returns 0 when
        // nothing matches.
        Resources rs = context.getResources();
        return rs.getIdentifier(resName, defType, Util.getPackageName(context));
    }

}
