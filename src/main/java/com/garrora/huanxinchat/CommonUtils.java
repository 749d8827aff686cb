/*
 * Helpers shared by the chat screens. getMessageDigest gives the display text of a message,
 * getMessageTime formats a timestamp, and getConversationUser turns a peer's chat account into its
 * saved id, nickname and type.
 */
package com.garrora.huanxinchat;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

	/**
	 * 获取消息的摘要（通知栏和会话列表显示的文字），文本消息为消息内容
	 * 
	 * @param message
	 * @param context
	 * @return 不为null
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		String digest = "";
		if (message != null && message.getType() == EMMessage.Type.TXT
				&& message.getBody() instanceof TextMessageBody) {
			digest = ((TextMessageBody) message.getBody()).getMessage();
		}
		return digest == null ? "" : digest;
	}

	/**
	 * 消息时间：今天的只显示时分，其他显示月日时分
	 * 
	 * @param msgTime
	 *            毫秒
	 * @return
	 */
	public static String getMessageTime(long msgTime) {
		// The year is never shown, so messages from different years with the same month and day
		// look alike.
		String pattern = DateUtils.isToday(msgTime) ? "HH:mm" : "MM-dd HH:mm";
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(
				msgTime));
	}

	/**
	 * 会话对方的信息，取自保存的"id,昵称,类型"（管理员为"id,昵称"），没有保存时用默认的
	 * 
	 * @param username
	 *            对方的环信账号
	 * @return id，昵称，类型
	 */
	public static String[] getConversationUser(String username) {
		DemoHXSDKHelper helper = (DemoHXSDKHelper) DemoHXSDKHelper
				.getInstance();
		String saved = helper.getConversationUserId(username);
		if (TextUtils.isEmpty(saved)) {
			return helper.getConstantNameAndId(username);
		}
		// The saved string is split on commas into at most three slots; missing fields stay "" and
		// extra fields are dropped, so "12,name" gives {"12","name",""}.
		String[] ids = { "", "", "" }; // id，name，type
		String[] values = saved.split(",");
		for (int i = 0; i < values.length && i < ids.length; i++) {
			ids[i] = values[i];
		}
		return ids;
	}
}
