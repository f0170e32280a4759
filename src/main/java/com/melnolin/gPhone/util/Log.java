package com.melnolin.gPhone.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.melnolin.gPhone.BuildConfig;

/**
 * The app's log switch over android.util.Log: every call is passed on only while DEBUG is on,
 * which follows the build's BuildConfig.DEBUG.
 */
public class Log {

	public static boolean DEBUG = BuildConfig.DEBUG;

	/**
	 * android.util.Log cuts a message at about 4000 characters; longInfo logs longer ones in
	 * pieces of this size.
	 */
	private static final int MAX_LENGTH = 4000;

	public static void v(String tag, String msg) {
		if (DEBUG) android.util.Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (DEBUG) android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (DEBUG) android.util.Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (DEBUG) android.util.Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (DEBUG) android.util.Log.e(tag, msg);
	}

	public static void longInfo(String tag, String msg) {
		if (!DEBUG || msg == null) return;
		for (int start = 0; start < msg.length(); start += MAX_LENGTH) {
			android.util.Log.i(tag, msg.substring(start, Math.min(msg.length(), start + MAX_LENGTH)));
		}
	}

	/**
	 * The exception's stack trace as text, as printStackTrace would print it; used for crash
	 * reports whether or not logging is on.
	 */
	public static String StackTraceToString(Exception e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
