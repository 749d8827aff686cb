/*
 * Stand-in for Crashlytics (not the real SDK), written from the app's callers.
 */
package com.crashlytics.android;

import android.content.Context;

/**
 * Records nothing.
 */
public class Crashlytics {
	public static void start(Context context) {
	}
}
