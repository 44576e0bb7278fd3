/*
 * Routes every channel result through the static onCallback to a single process-wide Callback,
 * whose subclass decides where the result goes. messageObjName is static too and is read by the
 * Unity subclass.
 */
package com.fenredor.powerking.sdkclient.callback;

import com.fenredor.powerking.sdkclient.XGSDKLog;

/**
 * 渠道结果回调：渠道通过onCallback上报事件和消息，交给当前设置的回调
 */
public abstract class Callback {

    private static Callback callBack;

    /**
     * Unity接收消息的对象名
     */
    protected static String messageObjName;

    public static void setCallBack(Callback callBack) {
        Callback.callBack = callBack;
    }

    public static void setMessageObjName(String messageObjName) {
        Callback.messageObjName = messageObjName;
    }

    /**
     * 渠道上报结果的唯一入口
     */
    public static void onCallback(String event, String message) {
        XGSDKLog.logI("callback:" + event + "," + message);
        // Results that arrive before setCallBack are logged as errors and lost, not queued.
        if (callBack == null) {
            XGSDKLog.logE("callback is not set, dropped:" + event);
            return;
        }
        callBack.callback(event, message);
    }

    protected abstract void callback(String event, String message);
}
