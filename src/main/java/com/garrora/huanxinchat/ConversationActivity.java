/*
 * Shows the chat tab's list of conversations, rebuilt from every conversation the SDK holds each
 * time the screen resumes, a new-message event arrives or login finishes. Each row looks up the
 * peer's saved id, nickname and type to show a name and an avatar, and also shows the last
 * message, its time and an unread badge. Tapping a row opens ChatActivity in conversation mode.
 * Deleting a row through the swipe adapter removes the conversation from the SDK and, if it had
 * unread messages, posts the new unread total so the main screen can update.
 */
package com.garrora.huanxinchat;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daldaza.BaseActivity;
import com.garrora.huanxinchat.model.OnHuanXinLoginOkEvent;
import com.garrora.huanxinchat.model.OnNewHuanXinMessageEvent;
import com.garrora.huanxinchat.widget.DragShowDeleteAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 会话列表（主界面的消息Tab）
 */
public class ConversationActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,
		DragShowDeleteAdapter.OnItemDeleteClickListener {

	private ListView mListView;
	private TextView mEmptyText;
	private ConversationAdapter mAdapter;
	private DragShowDeleteAdapter mDragAdapter;
	/**
	 * A snapshot of the SDK's conversations; ConversationAdapter and the click and delete handlers
	 * all index into this list, and it changes only in refreshList.
	 */
	private ArrayList<EMConversation> mConversationList = new ArrayList<EMConversation>();
	private DemoHXSDKHelper mHelper;
	private DisplayImageOptions mHeaderOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hx_conversation_activity);
		mHelper = (DemoHXSDKHelper) DemoHXSDKHelper.getInstance();
		// Avatars are cached in memory and on disk, and each recycled ImageView is cleared before
		// its new image loads so it never shows another row's avatar.
		mHeaderOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).resetViewBeforeLoading(true).build();

		mListView = (ListView) findViewById(R.id.hx_conversation_listview);
		mEmptyText = (TextView) findViewById(R.id.hx_conversation_empty);
		mAdapter = new ConversationAdapter();
		// 左滑显示删除按钮
		mDragAdapter = new DragShowDeleteAdapter(this, mAdapter, this);
		// The list is given to the swipe adapter, while the data adapter stays behind it as
		// mAdapter.
		mDragAdapter.setAbsListView(mListView);
		mListView.setAdapter(mDragAdapter);
		// The empty-state text shows whenever the conversation list has no rows.
		mListView.setEmptyView(mEmptyText);
		mListView.setOnItemClickListener(this);

		try {
			// 新消息由HuanXinNewMessageBroadcastReceiver转成事件
			EventBus.getDefault().register(this, "onNewHuanXinMessage");
			EventBus.getDefault().register(this, "onHuanXinLoginOk");
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshList();
	}

	public void onNewHuanXinMessage(OnNewHuanXinMessageEvent event) {
		refreshList();
	}

	public void onHuanXinLoginOkMainThread(OnHuanXinLoginOkEvent event) {
		refreshList();
	}

	/**
	 * Clears and refills the snapshot from the SDK's conversation map, so row order follows that
	 * map's iteration order and no sorting is done.
	 */
	private void refreshList() {
		mConversationList.clear();
		mConversationList.addAll(EMChatManager.getInstance()
				.getAllConversations().values());
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// ListView positions count header views, so they are subtracted before indexing the
		// conversation list.
		int index = position - mListView.getHeaderViewsCount();
		if (index < 0 || index >= mConversationList.size()) {
			return;
		}
		String username = mConversationList.get(index).getUserName();
		String[] ids = CommonUtils.getConversationUser(username);
		// Passing "1" makes ChatActivity treat username as the chat account itself, with the saved
		// type and nickname passed as type and nickname.
		ChatActivity.startChatActivity(this, username, "1", ids[2], ids[1]);
	}

	@Override
	public void onDeleteClick(int deletePosition) {
		// deletePosition is used directly as an index into the conversation list, with no header
		// offset.
		if (deletePosition < 0 || deletePosition >= mConversationList.size()) {
			return;
		}
		EMConversation conversation = mConversationList.get(deletePosition);
		// Read before deleting, since the conversation's unread count cannot be checked after it
		// has been removed.
		boolean hasUnread = conversation.getUnreadMsgCount() > 0;
		EMChatManager.getInstance().deleteConversation(
				conversation.getUserName());
		refreshList();
		if (hasUnread) {
			// 通知主界面更新未读数
			OnNewHuanXinMessageEvent event = new OnNewHuanXinMessageEvent();
			event.munReadMsgCount = EMChatManager.getInstance()
					.getUnreadMsgsCount();
			EventBus.getDefault().post(event);
		}
	}

	@Override
	public void onBackPressed() {
		// 作为主界面的Tab时，返回键交给主界面处理
		if (DemoHXSDKHelper.mBackClick != null) {
			DemoHXSDKHelper.mBackClick.onClickBack();
		} else {
			finish();
		}
	}

	private class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mConversationList.size();
		}

		@Override
		public EMConversation getItem(int position) {
			return mConversationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ConversationActivity.this,
						R.layout.hx_conversation_item, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.mHeader = (ImageView) convertView
						.findViewById(R.id.hx_conversation_item_header);
				viewHolder.mName = (TextView) convertView
						.findViewById(R.id.hx_conversation_item_name);
				viewHolder.mMessage = (TextView) convertView
						.findViewById(R.id.hx_conversation_item_message);
				viewHolder.mTime = (TextView) convertView
						.findViewById(R.id.hx_conversation_item_time);
				viewHolder.mUnread = (TextView) convertView
						.findViewById(R.id.hx_conversation_item_unread);
				convertView.setTag(viewHolder);
			}
			EMConversation conversation = getItem(position);
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();

			// id，昵称，类型
			String[] ids = CommonUtils.getConversationUser(conversation
					.getUserName());
			// The avatar URL is built from the saved id, and its second argument is true only when
			// the saved type is "t".
			viewHolder.mName.setText(ids[1]);
			ImageLoader.getInstance().displayImage(
					mHelper.getUserHeaderIamgeUrl(ids[0], "t".equals(ids[2])),
					viewHolder.mHeader, mHeaderOptions);

			EMMessage lastMessage = conversation.getLastMessage();
			if (lastMessage != null) {
				viewHolder.mMessage.setText(CommonUtils.getMessageDigest(
						lastMessage, ConversationActivity.this));
				viewHolder.mTime.setText(CommonUtils
						.getMessageTime(lastMessage.getMsgTime()));
			} else {
				// Recycled rows are cleared so a conversation with no last message does not show
				// another row's text or time.
				viewHolder.mMessage.setText("");
				viewHolder.mTime.setText("");
			}

			int unread = conversation.getUnreadMsgCount();
			if (unread > 0) {
				// The badge caps at "99+", so 150 unread shows "99+" and 7 shows "7"; with none,
				// it is made INVISIBLE and keeps its space in the layout.
				viewHolder.mUnread.setText(unread > 99 ? "99+" : unread + "");
				viewHolder.mUnread.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mUnread.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView mHeader;
		TextView mName;
		TextView mMessage;
		TextView mTime;
		TextView mUnread;
	}
}
