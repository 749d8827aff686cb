/*
 * Stand-in for the EaseMob chat SDK (not the real SDK), written from the app's callers.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A one-to-one text message. Outgoing: createSendMessage, addBody, setReceipt, setAttribute, then
 * EMChatManager.sendMessage. Incoming ones are made by the stand-in from the relay.
 */
public class EMMessage {
	/**
	 * Only TXT exists in this stub, while the real SDK's Type also lists image, voice, location,
	 * file and other kinds.
	 */
	public enum Type {
		TXT
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;

	private final Type mType;
	/**
	 * Always Chat in this stub, which has no setter, unlike the real SDK, where setChatType can
	 * mark a group message.
	 */
	private final ChatType mChatType = ChatType.Chat;
	private String mMsgId;
	private String mFrom = "";
	private String mTo = "";
	private long mMsgTime;
	private MessageBody mBody;
	private final Map<String, String> mAttributes = new HashMap<String, String>();

	EMMessage(Type type, Direct direct) {
		mType = type;
		this.direct = direct;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.SEND);
		message.mMsgId = UUID.randomUUID().toString();
		message.mMsgTime = System.currentTimeMillis();
		String user = EMChatManager.getInstance().getCurrentUser();
		message.mFrom = user != null ? user : "";
		return message;
	}

	static EMMessage createReceived(String msgId, String from, String to, String text, long time,
			Map<String, String> attributes) {
		EMMessage message = new EMMessage(Type.TXT, Direct.RECEIVE);
		message.mMsgId = msgId;
		message.mFrom = from;
		message.mTo = to;
		message.mMsgTime = time;
		message.mBody = new TextMessageBody(text);
		message.mAttributes.putAll(attributes);
		return message;
	}

	public Type getType() {
		return mType;
	}

	public ChatType getChatType() {
		return mChatType;
	}

	public String getMsgId() {
		return mMsgId;
	}

	public long getMsgTime() {
		return mMsgTime;
	}

	public String getFrom() {
		return mFrom;
	}

	public String getTo() {
		return mTo;
	}

	public void setReceipt(String username) {
		mTo = username;
	}

	public void addBody(MessageBody body) {
		mBody = body;
	}

	public MessageBody getBody() {
		return mBody;
	}

	public void setAttribute(String key, String value) {
		mAttributes.put(key, value);
	}

	public String getStringAttribute(String key) throws EaseMobException {
		String value = mAttributes.get(key);
		if (value == null) {
			throw new EaseMobException("attribute " + key + " not found");
		}
		return value;
	}

	void setFrom(String from) {
		mFrom = from;
	}

	Map<String, String> getAttributes() {
		return mAttributes;
	}
}
