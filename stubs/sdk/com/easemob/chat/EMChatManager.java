/*
 * Stand-in for the EaseMob chat SDK (not the real SDK), written from the app's callers.
 */
package com.easemob.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Chat account and conversations. Messages travel through the stand-in server's chat relay
 * ({base}/chat/login, /chat/send, /chat/fetch; base from the system property "easemob.server").
 * Requests run on a background thread; callbacks, broadcasts and listeners run on the main thread.
 * /chat/login answers a session token that /chat/fetch and /chat/send carry. While logged in, a daemon
 * thread polls /chat/fetch; /chat/fetch answering errcode 2 (3), or a message carrying the attribute
 * "conflict", logs the account out and calls the connection listeners'
 * onDisconnected(EMError.CONNECTION_CONFLICT) (USER_REMOVED); any other error (the token is no longer
 * known, e.g. the server was reset) ends the session quietly. The poller stops itself on these answers.
 */
public class EMChatManager {
	private static final String TAG = "EMChatManager";
	private static final String NEW_MESSAGE_ACTION = "com.easemob.chat.standin.NEW_MESSAGE";
	private static final String INCOMING_CALL_ACTION = "com.easemob.chat.standin.INCOMING_CALL";
	private static final String NOTIFICATION_CHANNEL = "easemob_chat";
	private static final int NOTIFICATION_ID = 0x3e3;
	private static final long POLL_INTERVAL = 400;
	/** Error code passed to EMCallBack.onError when the relay could not be reached. */
	private static final int ERROR_NETWORK = -1;

	private static final EMChatManager sInstance = new EMChatManager();

	private final EMChatOptions mOptions = new EMChatOptions();
	/** Conversations of each user that logged in, by the other user's name. */
	private final Map<String, Map<String, EMConversation>> mStores = new HashMap<String, Map<String, EMConversation>>();
	private final List<EMConnectionListener> mConnectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private final ExecutorService mNetwork = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "easemob-network");
			thread.setDaemon(true);
			return thread;
		}
	});
	private volatile String mCurrentUser;
	/** The relay's token of the current session. */
	private volatile String mToken;
	/** Changes on every login and logout; a poller runs while its session is current. */
	private volatile int mSession;

	public static EMChatManager getInstance() {
		return sInstance;
	}

	public EMChatOptions getChatOptions() {
		return mOptions;
	}

	public String getNewMessageBroadcastAction() {
		return NEW_MESSAGE_ACTION;
	}

	public String getIncomingCallBroadcastAction() {
		return INCOMING_CALL_ACTION;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		if (listener != null && !mConnectionListeners.contains(listener)) {
			mConnectionListeners.add(listener);
		}
	}

	/** Checks the name and password with the relay, then answers the callback once. */
	public void login(final String username, final String password, final EMCallBack callback) {
		mNetwork.execute(new Runnable() {
			@Override
			public void run() {
				int code;
				String message;
				String token = null;
				try {
					JSONObject answer = post("/chat/login", "username", username, "password", password);
					code = errcode(answer);
					message = answer.optString("errmsg");
					JSONObject res = answer.optJSONObject("res");
					token = res != null ? res.optString("token") : null;
				} catch (Exception e) {
					code = ERROR_NETWORK;
					message = String.valueOf(e);
				}
				final int errorCode = code;
				final String errorMessage = message;
				final String sessionToken = token;
				runOnMain(new Runnable() {
					@Override
					public void run() {
						if (errorCode != 0) {
							if (callback != null) {
								callback.onError(errorCode, errorMessage);
							}
							return;
						}
						startSession(username, sessionToken);
						if (callback != null) {
							callback.onSuccess();
						}
						for (EMConnectionListener listener : mConnectionListeners) {
							listener.onConnected();
						}
					}
				});
			}
		});
	}

	/** Logs out at once and answers onSuccess, also when nobody was logged in. */
	public void logout(final EMCallBack callback) {
		logout();
		if (callback != null) {
			runOnMain(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess();
				}
			});
		}
	}

	public void logout() {
		mCurrentUser = null;
		mToken = null;
		mSession++;
	}

	/**
	 * Always returns true and sends nothing here, whereas the EaseMob SDK updates the user's
	 * nickname on its server and returns whether that succeeded.
	 */
	public boolean updateCurrentUserNick(String nick) {
		return true;
	}

	/**
	 * Does nothing here, because conversations live only in memory in mStores. The EaseMob SDK
	 * loads the conversations from its local database into memory.
	 */
	public void loadAllConversations() {
	}

	/**
	 * Does nothing here, unlike the EaseMob SDK, where it hangs up the current voice call.
	 */
	public void endCall() {
	}

	public EMMessage getMessage(String msgId) {
		synchronized (mStores) {
			for (Map<String, EMConversation> store : mStores.values()) {
				for (EMConversation conversation : store.values()) {
					EMMessage message = conversation.findMessage(msgId);
					if (message != null) {
						return message;
					}
				}
			}
		}
		return null;
	}

	/** Unread incoming messages of the logged-in user; 0 when logged out. */
	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : currentConversations()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/** The conversation with a user, created when absent (not kept when logged out). */
	public EMConversation getConversation(String username) {
		String user = mCurrentUser;
		if (user == null) {
			return new EMConversation(username);
		}
		return conversationOf(user, username);
	}

	/** The logged-in user's conversations that hold messages, newest last message first. */
	public Map<String, EMConversation> getAllConversations() {
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation conversation : currentConversations()) {
			if (conversation.getMsgCount() > 0) {
				list.add(conversation);
			}
		}
		Collections.sort(list, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				long ta = a.getLastMessage().getMsgTime();
				long tb = b.getLastMessage().getMsgTime();
				return ta < tb ? 1 : (ta > tb ? -1 : 0);
			}
		});
		Map<String, EMConversation> result = new LinkedHashMap<String, EMConversation>();
		for (EMConversation conversation : list) {
			result.put(conversation.getUserName(), conversation);
		}
		return result;
	}

	public boolean deleteConversation(String username) {
		String user = mCurrentUser;
		if (user == null) {
			return false;
		}
		synchronized (mStores) {
			return store(user).remove(username) != null;
		}
	}

	/**
	 * Sends from the logged-in user to the message's receipt: the message joins that conversation at
	 * once (direction SEND), then the relay's answer goes to the callback.
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		final String user = mCurrentUser;
		final String token = mToken;
		if (user == null) {
			answer(callback, ERROR_NETWORK, "not logged in");
			return;
		}
		message.setFrom(user);
		message.direct = EMMessage.Direct.SEND;
		EMConversation conversation = conversationOf(user, message.getTo());
		if (conversation.findMessage(message.getMsgId()) == null) {
			conversation.addMessage(message, false);
		}
		final String text = message.getBody() instanceof TextMessageBody
				? ((TextMessageBody) message.getBody()).getMessage() : "";
		final String attributes = new JSONObject(message.getAttributes()).toString();
		mNetwork.execute(new Runnable() {
			@Override
			public void run() {
				int code;
				String errmsg;
				try {
					JSONObject answer = post("/chat/send", "token", token, "from", user, "to", message.getTo(),
							"msgid", message.getMsgId(), "body", text,
							"time", String.valueOf(message.getMsgTime()), "attrs", attributes);
					code = errcode(answer);
					errmsg = answer.optString("errmsg");
				} catch (Exception e) {
					code = ERROR_NETWORK;
					errmsg = String.valueOf(e);
				}
				answer(callback, code, errmsg);
			}
		});
	}

	String getCurrentUser() {
		return mCurrentUser;
	}

	private void answer(final EMCallBack callback, final int code, final String message) {
		if (callback == null) {
			return;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (code == 0) {
					callback.onSuccess();
				} else {
					callback.onError(code, message);
				}
			}
		});
	}

	private void startSession(final String user, final String token) {
		mCurrentUser = user;
		mToken = token;
		final int session = ++mSession;
		synchronized (mStores) {
			store(user);
		}
		Thread poller = new Thread(new Runnable() {
			@Override
			public void run() {
				while (session == mSession) {
					try {
						if (!fetched(user, session, get("/chat/fetch?token=" + URLEncoder.encode(String.valueOf(token), "UTF-8")))) {
							return;
						}
					} catch (Exception e) {
						Log.d(TAG, "fetch failed: " + e);
					}
					try {
						Thread.sleep(POLL_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "easemob-poll");
		poller.setDaemon(true);
		poller.start();
	}

	/**
	 * On the poller thread: turns a /chat/fetch answer into messages or a disconnect; false when the
	 * session has ended.
	 */
	private boolean fetched(final String user, final int session, JSONObject answer) throws JSONException {
		int code = errcode(answer);
		if (code != 0) {
			disconnect(session, code == EMError.CONNECTION_CONFLICT || code == EMError.USER_REMOVED ? code : 0);
			return false;
		}
		JSONObject res = answer.optJSONObject("res");
		JSONArray list = res != null ? res.optJSONArray("list") : null;
		if (list == null || list.length() == 0) {
			return true;
		}
		final List<EMMessage> messages = new ArrayList<EMMessage>();
		boolean conflict = false;
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			JSONObject attrs = item.optJSONObject("attrs");
			if (attrs == null && item.optString("attrs").startsWith("{")) {
				attrs = new JSONObject(item.optString("attrs"));
			}
			Map<String, String> attributes = new HashMap<String, String>();
			if (attrs != null) {
				Iterator<String> keys = attrs.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					attributes.put(key, attrs.optString(key));
				}
			}
			if (attributes.containsKey("conflict")) {
				conflict = true;
				continue;
			}
			String msgId = item.optString("msgid");
			messages.add(EMMessage.createReceived(msgId.length() > 0 ? msgId : UUID.randomUUID().toString(),
					item.optString("from"), item.optString("to", user), item.optString("body"),
					item.optLong("time", System.currentTimeMillis()), attributes));
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				for (EMMessage message : messages) {
					EMConversation conversation = conversationOf(user, message.getFrom());
					if (conversation.findMessage(message.getMsgId()) != null) {
						continue;
					}
					conversation.addMessage(message, true);
					if (session == mSession) {
						announce(message);
					}
				}
			}
		});
		if (conflict) {
			disconnect(session, EMError.CONNECTION_CONFLICT);
		}
		return !conflict;
	}

	/** Ends the session if it is still current; error 0 tells no listener. */
	private void disconnect(final int session, final int error) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (session != mSession) {
					return;
				}
				logout();
				if (error == 0) {
					return;
				}
				for (EMConnectionListener listener : mConnectionListeners) {
					listener.onDisconnected(error);
				}
			}
		});
	}

	/** On the main thread: the ordered new-message broadcast, then the notification. */
	private void announce(EMMessage message) {
		Context context = EMChat.getInstance().getContext();
		if (context == null) {
			return;
		}
		Intent intent = new Intent(NEW_MESSAGE_ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("msgid", message.getMsgId());
		intent.putExtra("from", message.getFrom());
		intent.putExtra("type", 1);
		context.sendOrderedBroadcast(intent, null);
		if (mOptions.shouldNotify()) {
			try {
				notify(context, message);
			} catch (RuntimeException e) {
				Log.w(TAG, "notification failed", e);
			}
		}
	}

	private void notify(Context context, EMMessage message) {
		String text = message.getBody() instanceof TextMessageBody
				? ((TextMessageBody) message.getBody()).getMessage() : "";
		String ticker = message.getFrom() + ": " + text;
		String content = ticker;
		String title = null;
		int icon = 0;
		OnMessageNotifyListener texts = mOptions.getNotifyListener();
		if (texts != null) {
			int fromUsers = 0;
			for (EMConversation conversation : currentConversations()) {
				if (conversation.getUnreadMsgCount() > 0) {
					fromUsers++;
				}
			}
			ticker = texts.onNewMessageNotify(message);
			content = texts.onLatestMessageNotify(message, fromUsers, getUnreadMsgsCount());
			icon = texts.onSetSmallIcon(message);
			title = texts.onSetNotificationTitle(message);
		}
		if (title == null) {
			title = String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
		}
		if (icon == 0) {
			icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
					: android.R.drawable.stat_notify_chat;
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, "Chat",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, NOTIFICATION_CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(icon).setTicker(ticker).setContentTitle(title).setContentText(content)
				.setWhen(message.getMsgTime()).setAutoCancel(true);
		OnNotificationClickListener click = mOptions.getClickListener();
		Intent intent = click != null ? click.onNotificationClick(message)
				: context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				flags |= PendingIntent.FLAG_IMMUTABLE;
			}
			builder.setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, intent, flags));
		}
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	private List<EMConversation> currentConversations() {
		String user = mCurrentUser;
		synchronized (mStores) {
			Map<String, EMConversation> store = user != null ? mStores.get(user) : null;
			return store != null ? new ArrayList<EMConversation>(store.values())
					: new ArrayList<EMConversation>();
		}
	}

	private EMConversation conversationOf(String user, String other) {
		synchronized (mStores) {
			Map<String, EMConversation> store = store(user);
			EMConversation conversation = store.get(other);
			if (conversation == null) {
				conversation = new EMConversation(other);
				store.put(other, conversation);
			}
			return conversation;
		}
	}

	private Map<String, EMConversation> store(String user) {
		Map<String, EMConversation> store = mStores.get(user);
		if (store == null) {
			store = new HashMap<String, EMConversation>();
			mStores.put(user, store);
		}
		return store;
	}

	private static void runOnMain(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/** The envelope's errcode as a number; -1 when it is not one. */
	private static int errcode(JSONObject answer) {
		try {
			return Integer.parseInt(answer.optString("errcode", "-1").trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static JSONObject get(String pathAndQuery) throws IOException, JSONException {
		return read(open(pathAndQuery));
	}

	private static JSONObject post(String path, String... form) throws IOException, JSONException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < form.length; i += 2) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(form[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(form[i + 1] != null ? form[i + 1] : "", "UTF-8"));
		}
		HttpURLConnection connection = open(path);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = connection.getOutputStream();
		try {
			out.write(body.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return read(connection);
	}

	private static HttpURLConnection open(String pathAndQuery) throws IOException {
		String base = System.getProperty("easemob.server", "http://mapi.studyportal.example");
		HttpURLConnection connection = (HttpURLConnection) new URL(base + pathAndQuery).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		return connection;
	}

	private static JSONObject read(HttpURLConnection connection) throws IOException, JSONException {
		try {
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + status);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			try {
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			return new JSONObject(bytes.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}
}
