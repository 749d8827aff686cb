/*
 * Stand-in for Umeng analytics (not the real SDK), written from the app's callers.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Records nothing.
 */
public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}
}
