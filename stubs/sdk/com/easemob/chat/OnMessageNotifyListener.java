/*
 * Stand-in for the EaseMob chat SDK (not the real SDK), written from the app's callers.
 */
package com.easemob.chat;

/**
 * Texts of the new-message notification. A null title or a 0 icon means the default.
 */
public interface OnMessageNotifyListener {
	String onNewMessageNotify(EMMessage message);

	String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum);

	int onSetSmallIcon(EMMessage message);

	String onSetNotificationTitle(EMMessage message);
}
