/*
 * Stand-in for the EaseMob chat SDK (not the real SDK), written from the app's callers.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The messages exchanged with one user, oldest first, with the count of unread incoming ones. Kept in
 * memory only; changed on the main thread.
 */
public class EMConversation {
	private final String mUserName;
	private final List<EMMessage> mMessages = new ArrayList<EMMessage>();
	private int mUnreadMsgCount;

	EMConversation(String userName) {
		mUserName = userName;
	}

	/** The other user's chat name. */
	public String getUserName() {
		return mUserName;
	}

	/** A read-only live view of the messages. */
	public List<EMMessage> getAllMessages() {
		return Collections.unmodifiableList(mMessages);
	}

	public EMMessage getLastMessage() {
		return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
	}

	public int getMsgCount() {
		return mMessages.size();
	}

	public int getUnreadMsgCount() {
		return mUnreadMsgCount;
	}

	public void resetUnreadMsgCount() {
		mUnreadMsgCount = 0;
	}

	void addMessage(EMMessage message, boolean unread) {
		mMessages.add(message);
		if (unread) {
			mUnreadMsgCount++;
		}
	}

	EMMessage findMessage(String msgId) {
		for (EMMessage message : mMessages) {
			if (message.getMsgId().equals(msgId)) {
				return message;
			}
		}
		return null;
	}
}
