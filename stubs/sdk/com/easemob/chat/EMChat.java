/*
 * Stand-in for the EaseMob chat SDK (not the real SDK), written from the app's callers.
 */
package com.easemob.chat;

import android.content.Context;

/**
 * Entry of the chat SDK: init gives it the Context used for broadcasts and notifications.
 */
public class EMChat {
	private static final EMChat sInstance = new EMChat();

	private Context mContext;

	public static EMChat getInstance() {
		return sInstance;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext()
				: context;
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	Context getContext() {
		return mContext;
	}
}
