/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper (the engine is not rebuilt here): each
 * nativeNotify... call logs, under the tag "Cocos2dx", what native code would receive.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.io.File;

public class Cocos2dxHelper {

    private static final String TAG = "Cocos2dx";

    public static void nativeNotifyRecoResult(String text, String isLast) {
        Log.i(TAG, "nativeNotifyRecoResult:" + text + "," + isLast);
    }

    public static void nativeNotifyRecoEndFailed() {
        Log.i(TAG, "nativeNotifyRecoEndFailed");
    }

    public static void nativeNotifyUploadUserWordsDone() {
        Log.i(TAG, "nativeNotifyUploadUserWordsDone");
    }

    public static void nativeNotifyPlayAmrStatus(String status) {
        Log.i(TAG, "nativeNotifyPlayAmrStatus:" + status);
    }

    /** Native code sets no MSC app id here. */
    public static String nativeGetMscAppID() {
        return null;
    }

    public static void deletePath(String path) {
        new File(path).delete();
    }
}
