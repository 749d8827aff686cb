/*
 * Stand-in for ShareSDK (not the real SDK), written from the app's callers.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Outcome of a platform action; action is one of the Platform.ACTION_* codes.
 */
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
