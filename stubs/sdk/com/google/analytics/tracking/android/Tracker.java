/*
 * Stand-in for Google Analytics v3 (not the real SDK), written from the app's callers.
 */
package com.google.analytics.tracking.android;

import java.util.Map;

/**
 * Records nothing.
 */
public class Tracker {
	Tracker() {
	}

	public void set(String key, String value) {
	}

	public void send(Map<String, String> params) {
	}
}
