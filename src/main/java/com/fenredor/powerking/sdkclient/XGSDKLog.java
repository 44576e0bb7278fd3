/*
 * Android log wrappers that write under one tag and apply MessageFormat only when arguments are
 * passed. Example: logD("a {0}", "b") logs "a b". With arguments, single quotes in msg act as
 * MessageFormat quoting.
 */
package com.fenredor.powerking.sdkclient;

import android.util.Log;

import java.text.MessageFormat;

/**
 * SDK Log 输出辅助类
 */
public abstract class XGSDKLog {

	public static final String TAG = "XGSDK";

	public static void logD(String msg, String ... args) {
		if (args != null && args.length > 0) {
			MessageFormat mf = new MessageFormat(msg);
			String message = mf.format(args);
			Log.d(TAG, message);
		} else {
			Log.d(TAG, msg);
		}
	}

	public static void logI(String msg, String ... args) {
		if (args != null && args.length > 0) {
			MessageFormat mf = new MessageFormat(msg);
			String message = mf.format(args);
			Log.i(TAG, message);
		} else {
			Log.i(TAG, msg);
		}
	}

	public static void logW(String msg, String ... args) {
		if (args != null && args.length > 0) {
			MessageFormat mf = new MessageFormat(msg);
			String message = mf.format(args);
			Log.w(TAG, message);
		} else {
			Log.w(TAG, msg);
		}
	}

	public static void logE(String msg, Throwable tr, String ... args) {
		if (args != null && args.length > 0) {
			MessageFormat mf = new MessageFormat(msg);
			String message = mf.format(args);
			Log.e(TAG, message, tr);
		} else {
			Log.e(TAG, msg, tr);
		}
	}

	/**
	 * Delegates with a null Throwable, so no stack trace is logged.
	 */
	public static void logE(String msg, String ... args) {
		logE(msg, null, args);
	}

}
