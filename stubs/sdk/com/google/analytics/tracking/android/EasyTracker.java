/*
 * Stand-in for Google Analytics v3 (not the real SDK), written from the app's callers.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker extends Tracker {
	private static final EasyTracker sInstance = new EasyTracker();

	public static EasyTracker getInstance(Context context) {
		return sInstance;
	}

	public void dispatchLocalHits() {
	}
}
