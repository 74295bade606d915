/*
 * Thin static wrappers that forward a tag and message to android.util.Log at debug, info, verbose
 * and error levels.
 */
package com.cyrevan.download;

import android.util.Log;

/**
 * SDK日志
 */
public final class DownloadNotification {

	public static void logDebug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logInfo(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void logVerbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}
}
