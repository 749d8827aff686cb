/*
 * Handles the new-message broadcast: it looks up the message by the "msgid" extra, stops the
 * broadcast, caches the sender's head id and name the same way the notification listener does, and
 * posts an EventBus event with the message id and the SDK's unread count.
 */
package com.garrora.huanxinchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.garrora.huanxinchat.model.OnNewHuanXinMessageEvent;

import de.greenrobot.event.EventBus;

public class HuanXinNewMessageBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 消息id
		String msgId = intent.getStringExtra("msgid");
		// 发消息的人的username(userid)
		String msgFrom = intent.getStringExtra("from");
		// 消息类型
		int msgType = intent.getIntExtra("type", 0);
		Log.d("main", "new message id:" + msgId + " from:" + msgFrom + " type:"
				+ msgType);

		// 获取消息内容
		EMMessage message = EMChatManager.getInstance().getMessage(msgId);

		// abortBroadcast takes effect only on an ordered broadcast, where it stops lower-priority
		// receivers from getting it.
		abortBroadcast();

		String headid = "";
		String name = "";
		String type = "";
		// Missing attributes fall back to getConstantNameAndId; "admin" senders are then cached by
		// raw id and others by hashed id.
		try {
			headid = message.getStringAttribute("headface");
			name = message.getStringAttribute("name");
			type = message.getStringAttribute("type");
		} catch (EaseMobException e) {
			String[] ids = ((DemoHXSDKHelper) DemoHXSDKHelper.getInstance())
					.getConstantNameAndId(message.getFrom());
			headid = ids[0];
			name = ids[1];
			type = ids[2];
			e.printStackTrace();
		}
		// 保存上次upadate的头像和名字
		if (message.getFrom().equals("admin")) {
			((DemoHXSDKHelper) DemoHXSDKHelper.getInstance())
					.saveConversationUserIdNoMD5(headid, name);
		} else {

			((DemoHXSDKHelper) DemoHXSDKHelper.getInstance())
					.saveConversationUserId(headid, name, type);
		}

		sendHuanXinNewMessageEvent(msgId);
	}

	private void sendHuanXinNewMessageEvent(String msgId) {
		OnNewHuanXinMessageEvent event = new OnNewHuanXinMessageEvent();
		event.msgId = msgId;
		event.munReadMsgCount = EMChatManager.getInstance()
				.getUnreadMsgsCount();
		EventBus.getDefault().post(event);
	}

}
