/*
 * Stand-in for the EaseMob chat SDK (not the real SDK), written from the app's callers.
 */
package com.easemob.chat;

/**
 * Notification flags and listeners. A notification is shown for an incoming message when both flags
 * are true (the default).
 */
public class EMChatOptions {
	private boolean mNotificationEnable = true;
	private boolean mShowNotificationInBackground = true;
	private OnMessageNotifyListener mNotifyListener;
	private OnNotificationClickListener mClickListener;

	public void setNotificationEnable(boolean enable) {
		mNotificationEnable = enable;
	}

	public void setShowNotificationInBackgroud(boolean show) {
		mShowNotificationInBackground = show;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		mNotifyListener = listener;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		mClickListener = listener;
	}

	boolean shouldNotify() {
		return mNotificationEnable && mShowNotificationInBackground;
	}

	OnMessageNotifyListener getNotifyListener() {
		return mNotifyListener;
	}

	OnNotificationClickListener getClickListener() {
		return mClickListener;
	}
}
