/*
 * Stand-in for Google Analytics v3 (not the real SDK), written from the app's callers.
 */
package com.google.analytics.tracking.android;

public class Fields {
	public static String customDimension(int index) {
		return "&cd" + index;
	}
}
