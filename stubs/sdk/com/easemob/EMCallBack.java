/*
 * Stand-in for the EaseMob chat SDK (not the real SDK), written from the app's callers.
 */
package com.easemob;

/**
 * Answer of an asynchronous chat call; the stand-in calls exactly one of onSuccess / onError, on the
 * main thread.
 */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
