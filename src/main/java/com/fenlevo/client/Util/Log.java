/*
 * Each static method passes its message, and the Throwable for the two-argument e, to the
 * android.util.Log call of the same level with the fixed TAG; the private constructor means the
 * class is never instantiated.
 */
package com.fenlevo.client.Util;

/**
 * The app's log calls, under one tag, over android.util.Log.
 */
public final class Log {
	private static final String TAG = "fenlevo";

	private Log() {
	}

	public static void d(String msg) {
		android.util.Log.d(TAG, msg);
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void v(String msg) {
		android.util.Log.v(TAG, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}

	public static void e(String msg, Throwable tr) {
		android.util.Log.e(TAG, msg, tr);
	}
}
