/*
 * Runs a one-to-one text chat screen. startChatActivity packs the peer's details into a
 * serializable model passed as an intent extra. onCreate works out the peer's chat account and
 * display name, binds the message list to the SDK conversation, and subscribes to login events and
 * the SDK's new-message broadcast. If the user is not logged in, it starts registration through
 * the shared helper. Sent messages carry the sender's id, nickname and type as attributes, and on
 * success are also reported through the helper. Opening the screen, resuming it or finishing login
 * marks the conversation read and posts the new global unread total on EventBus.
 */
package com.garrora.huanxinchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.daldaza.BaseActivity;
import com.garrora.huanxinchat.model.HuanXinDataModel;
import com.garrora.huanxinchat.model.OnHuanXinLoginOkEvent;
import com.garrora.huanxinchat.model.OnNewHuanXinMessageEvent;

import de.greenrobot.event.EventBus;

/**
 * 单聊界面
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Key under which startChatActivity stores the HuanXinDataModel and onCreate reads it back, so
	 * both sides must use this constant.
	 */
	public static final String CHAT_DATA_MODEL = "HUANXIN_DATA_MODEL";

	/**
	 * 新消息广播的优先级，高于应用的HuanXinNewMessageBroadcastReceiver，先把消息置为已读
	 */
	private static final int NEW_MESSAGE_PRIORITY = 10;

	private ListView mListView;
	private EditText mInputEdit;
	private Button mSendBtn;
	private TextView mTitleText;

	private ChatAdapter mAdapter;
	/**
	 * ChatAdapter reads messages straight from this conversation on every getCount and getView, so
	 * replacing it and calling refreshList is enough to show new content.
	 */
	private EMConversation mConversation;
	private DemoHXSDKHelper mHelper;

	/**
	 * 对方的环信账号
	 */
	private String mToChatUsername;
	/**
	 * 对方在我们系统的id、昵称和类型
	 */
	private String mToUserId;
	private String mToNickName;
	private String mToUserType;

	/**
	 * Kept so onDestroy can unregister it; it stays null when onCreate finishes early, before
	 * registerNewMessageReceiver runs.
	 */
	private BroadcastReceiver mNewMessageReceiver;

	/**
	 * 打开聊天界面
	 * 
	 * @param context
	 * @param toUserId
	 *            对方的用户id；isFromConversation为"1"时是对方的环信账号
	 * @param isFromConversation
	 *            "1"：从会话列表或通知进入，"0"：其他
	 * @param toUserType
	 *            对方的类型：s学生，t老师，a管理员
	 * @param nickname
	 *            对方的昵称
	 */
	public static void startChatActivity(Context context, String toUserId,
			String isFromConversation, String toUserType, String nickname) {
		HuanXinDataModel model = new HuanXinDataModel();
		model.chatType = 1;
		model.toUserId = toUserId;
		model.isfromconversition = isFromConversation;
		model.toUserType = toUserType;
		model.nickname = nickname;
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra(CHAT_DATA_MODEL, model);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hx_chat_activity);
		mHelper = (DemoHXSDKHelper) DemoHXSDKHelper.getInstance();

		HuanXinDataModel model = (HuanXinDataModel) getIntent()
				.getSerializableExtra(CHAT_DATA_MODEL);
		// With no model or no target id there is nobody to chat with, so the screen closes before
		// any view or receiver is set up.
		if (model == null || TextUtils.isEmpty(model.toUserId)) {
			finish();
			return;
		}
		initChatUser(model);
		// initChatUser can still leave the chat account empty, for example when the helper's
		// derived account is empty, so this check runs again after it.
		if (TextUtils.isEmpty(mToChatUsername)) {
			finish();
			return;
		}
		initViews();

		// Uses EventBus's method-name registration, so onHuanXinLoginOkMainThread receives
		// OnHuanXinLoginOkEvent on the main thread; any registration exception is swallowed and
		// the screen keeps working without login updates.
		try {
			EventBus.getDefault().register(this, "onHuanXinLoginOk");
		} catch (Exception e) {
		}
		registerNewMessageReceiver();
		checkHuanXinLogin();
	}

	/**
	 * 确定对方的环信账号和昵称
	 */
	private void initChatUser(HuanXinDataModel model) {
		// The saved type wins over the passed one unless it is empty; for example, an entry saved
		// as "id,nickname" leaves ids[2] as "" and falls back to model.toUserType.
		if ("1".equals(model.isfromconversition)) {
			// 从会话列表或通知进入，toUserId已经是环信账号
			mToChatUsername = model.toUserId;
			String[] ids = CommonUtils.getConversationUser(mToChatUsername);
			mToUserId = ids[0];
			mToNickName = ids[1];
			mToUserType = TextUtils.isEmpty(ids[2]) ? model.toUserType
					: ids[2];
		} else {
			// The chat account is derived by the helper from our user id and type, so the two
			// sides must pass the same id and type to reach the same conversation.
			mToChatUsername = mHelper.calculateOurMD5UserId(model.toUserId,
					model.toUserType);
			mToUserId = model.toUserId;
			mToNickName = model.nickname;
			mToUserType = model.toUserType;
			// 保存对方的id、昵称和类型，会话列表和收到的消息显示昵称
			mHelper.saveConversationUserId(model.toUserId, model.nickname,
					model.toUserType);
		}
		// Applies in both branches: a non-empty passed nickname overrides the saved one, and
		// ConversationActivity passes the saved nickname here.
		if (!TextUtils.isEmpty(model.nickname)) {
			mToNickName = model.nickname;
		}
	}

	private void initViews() {
		setAppTitle();
		mTitleText = (TextView) findViewById(R.id.hx_chat_title);
		mListView = (ListView) findViewById(R.id.hx_chat_listview);
		mInputEdit = (EditText) findViewById(R.id.hx_chat_input);
		mSendBtn = (Button) findViewById(R.id.hx_chat_send);

		mTitleText.setText(mToNickName);
		// Fetched before any login completes, so it may be empty at first;
		// onHuanXinLoginOkMainThread fetches it again.
		mConversation = EMChatManager.getInstance().getConversation(
				mToChatUsername);
		mAdapter = new ChatAdapter();
		mListView.setAdapter(mAdapter);
		mSendBtn.setOnClickListener(this);
	}

	/**
	 * 没有登录环信时，先在我们的服务器注册再登录
	 */
	private void checkHuanXinLogin() {
		// Does nothing when already logged in or when no local uid is known; otherwise it starts
		// registration, and only a failure is reported here, as a toast.
		if (EMChat.getInstance().isLoggedIn() || mHelper.getUserInfo() == null
				|| TextUtils.isEmpty(mHelper.getUserInfo().uid)) {
			return;
		}
		mHelper.registerOnOurServer(new DemoHXSDKHelper.RegisterRequestFailed() {

			@Override
			public void onfaild() {
				Toast.makeText(ChatActivity.this,
						R.string.hx_chat_register_failed, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * 环信登录结果
	 */
	public void onHuanXinLoginOkMainThread(OnHuanXinLoginOkEvent event) {
		// The event can arrive after finish() has been called, when updating the list or showing a
		// toast is pointless.
		if (event == null || isFinishing()) {
			return;
		}
		if (event.isLoginok) {
			// 登录后才有保存的会话
			mConversation = EMChatManager.getInstance().getConversation(
					mToChatUsername);
			markConversationRead();
			refreshList();
		} else {
			Toast.makeText(this, R.string.hx_chat_login_failed,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void registerNewMessageReceiver() {
		mNewMessageReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Only broadcasts whose "from" extra equals the current peer's account are
				// handled; a missing extra gives null and fails the equals check, so those
				// broadcasts are ignored here.
				String from = intent.getStringExtra("from");
				if (mToChatUsername.equals(from)) {
					// 当前会话的消息直接置为已读；不中断广播，应用的接收者还要保存昵称、更新未读数
					mConversation.resetUnreadMsgCount();
					refreshList();
				}
			}
		};
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		filter.setPriority(NEW_MESSAGE_PRIORITY);
		registerReceiver(mNewMessageReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, so each time the screen comes to the front the
		// conversation is marked read and the list jumps to the newest message.
		markConversationRead();
		refreshList();
	}

	@Override
	protected void onDestroy() {
		// Guarded and nulled so a screen closed early in onCreate, or a second call, never
		// unregisters a receiver that is not registered.
		if (mNewMessageReceiver != null) {
			unregisterReceiver(mNewMessageReceiver);
			mNewMessageReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * 会话置为已读，并通知主界面更新未读数
	 */
	private void markConversationRead() {
		// Posts only when something was actually unread; the event carries the SDK's total unread
		// count after the reset, for example 2 when this conversation had 5 and others had 2.
		if (mConversation != null && mConversation.getUnreadMsgCount() > 0) {
			mConversation.resetUnreadMsgCount();
			OnNewHuanXinMessageEvent event = new OnNewHuanXinMessageEvent();
			event.munReadMsgCount = EMChatManager.getInstance()
					.getUnreadMsgsCount();
			EventBus.getDefault().post(event);
		}
	}

	/**
	 * Rebinds the list and selects the last index to show the newest message, for example position
	 * 11 for 12 messages; it does nothing before initViews has created the adapter.
	 */
	private void refreshList() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			if (mAdapter.getCount() > 0) {
				mListView.setSelection(mAdapter.getCount() - 1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.hx_chat_send) {
			// Input is trimmed, so whitespace-only text sends nothing and leaves the field as it
			// is.
			String content = mInputEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(content)) {
				sendText(content);
			}
		}
	}

	/**
	 * 发送文本消息，扩展属性带上我的id、昵称和类型，对方用来显示
	 */
	private void sendText(final String content) {
		// When not logged in, nothing is sent and the input is kept, and a registration attempt is
		// started so a later tap can succeed.
		if (!EMChat.getInstance().isLoggedIn()) {
			Toast.makeText(this, R.string.hx_chat_not_login,
					Toast.LENGTH_SHORT).show();
			checkHuanXinLogin();
			return;
		}
		final String myUserId = getMyUserId();
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(mToChatUsername);
		// "headface" carries my user id, "name" my nickname and "type" my user type; ChatAdapter
		// reads "name" on received messages to label the sender.
		message.setAttribute("headface", myUserId);
		message.setAttribute("name", getMyNickName());
		message.setAttribute("type", mHelper.getCurrentType());
		// onSuccess reports the text to our server with my id and the peer's id and type; onError
		// only shows a toast.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				mHelper.sendMsgToServer(myUserId, mToUserId, mToUserType,
						content);
			}

			@Override
			public void onError(int code, String error) {
				Toast.makeText(ChatActivity.this,
						R.string.hx_chat_send_failed, Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// The input is cleared as soon as the send starts, before its result is known, and a
		// failure does not restore it.
		mInputEdit.setText("");
		// 发出的消息已加入会话
		mConversation = EMChatManager.getInstance().getConversation(
				mToChatUsername);
		refreshList();
	}

	/**
	 * Falls back from the helper's user id to the uid in the stored user info, and finally to "",
	 * so message attributes never get null.
	 */
	private String getMyUserId() {
		String uid = mHelper.getUserID();
		if (TextUtils.isEmpty(uid) && mHelper.getUserInfo() != null) {
			uid = mHelper.getUserInfo().uid;
		}
		return uid == null ? "" : uid;
	}

	/**
	 * Uses the same fallback order as getMyUserId: helper nickname, then uname from the stored
	 * user info, then "".
	 */
	private String getMyNickName() {
		String name = mHelper.getNickName();
		if (TextUtils.isEmpty(name) && mHelper.getUserInfo() != null) {
			name = mHelper.getUserInfo().uname;
		}
		return name == null ? "" : name;
	}

	/**
	 * 消息列表
	 */
	private class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts every message the conversation currently holds; getItem indexes the same list
			// by position.
			return mConversation.getAllMessages().size();
		}

		@Override
		public EMMessage getItem(int position) {
			return mConversation.getAllMessages().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflated rows keep their three TextViews in a ViewHolder tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = View.inflate(ChatActivity.this,
						R.layout.hx_chat_item, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.mName = (TextView) convertView
						.findViewById(R.id.hx_chat_item_name);
				viewHolder.mTime = (TextView) convertView
						.findViewById(R.id.hx_chat_item_time);
				viewHolder.mContent = (TextView) convertView
						.findViewById(R.id.hx_chat_item_content);
				convertView.setTag(viewHolder);
			}
			EMMessage message = getItem(position);
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();

			// Direction picks the label: my own messages show my nickname, or the hx_chat_me
			// string when it is empty; received ones show the "name" attribute, or the peer's
			// nickname when the attribute is missing.
			boolean isSend = message.direct == EMMessage.Direct.SEND;
			String name;
			if (isSend) {
				name = getMyNickName();
				if (TextUtils.isEmpty(name)) {
					name = getString(R.string.hx_chat_me);
				}
			} else {
				try {
					name = message.getStringAttribute("name");
				} catch (EaseMobException e) {
					name = mToNickName;
				}
			}
			// 自己发的靠右，对方发的靠左
			((LinearLayout) convertView).setGravity(isSend ? Gravity.RIGHT
					: Gravity.LEFT);
			viewHolder.mName.setText(name);
			// Today's messages show only hours and minutes; older ones also show month and day.
			viewHolder.mTime.setText(CommonUtils.getMessageTime(message
					.getMsgTime()));
			// Only text messages have a digest; other message types show an empty line.
			viewHolder.mContent.setText(CommonUtils.getMessageDigest(message,
					ChatActivity.this));
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView mName;
		TextView mTime;
		TextView mContent;
	}
}
