/*
 * Stand-in for the EaseMob chat SDK (not the real SDK), written from the app's callers.
 */
package com.easemob.chat;

import android.content.Intent;

/**
 * Gives the Intent the new-message notification opens.
 */
public interface OnNotificationClickListener {
	Intent onNotificationClick(EMMessage message);
}
