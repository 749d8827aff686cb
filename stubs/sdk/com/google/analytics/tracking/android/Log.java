/*
 * Stand-in for Google Analytics v3 (not the real SDK), written from the app's callers.
 */
package com.google.analytics.tracking.android;

/**
 * Hands the text to the Android log.
 */
public class Log {
	public static void e(String msg) {
		android.util.Log.e("GAV3", String.valueOf(msg));
	}
}
