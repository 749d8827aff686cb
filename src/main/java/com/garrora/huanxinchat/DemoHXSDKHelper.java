/*
 * Extends the chat SDK helper with app-specific login, notification and user-mapping logic. Chat
 * usernames are MD5 hashes built from the app user id and a one-letter type chosen from the
 * package name, and passwords are hashed from the user id in a similar way. Before use, callers
 * must set the package name, user info, registration URL, main activity class and conflict
 * listener. registerOnOurServer either logs in directly or registers with the server first and
 * logs in when the reply succeeds; the login result is posted as an EventBus event. Incoming
 * messages cache the sender's head id and name in a preferences file, and getConversationUserId
 * reads them back by key.
 */
package com.garrora.huanxinchat;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.exceptions.EaseMobException;
import com.google.analytics.tracking.android.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.daldaza.BaseHttpClient;
import com.daldaza.http.KYRequestParams;
import com.garrora.huanxinchat.model.HuanXinDataModel;
import com.garrora.huanxinchat.model.OnHuanXinLoginOkEvent;
import com.garrora.huanxinchat.model.UserBasicInfoModel;

import de.greenrobot.event.EventBus;

import java.security.MessageDigest;
import java.util.Map;

import org.apache.http.Header;

public class DemoHXSDKHelper extends HXSDKHelper {
	/**
	 * Callback for registerOnOurServer, fired when the registration request fails at the HTTP
	 * level or the server reply's state is not "1".
	 */
	interface RegisterRequestFailed {
		void onfaild();
	}

	/**
	 * 当前用户ID
	 */
	private String mUserId;
	/**
	 * 昵称
	 */
	private String mNickName;
	private String mPackageName;
	/**
	 * Must be set through setOnAcountConflictInterface before a conflict or account-removal event
	 * arrives, since both handlers call it without a null check.
	 */
	private AcountCoflictOrRemoved mAcountInterface;
	/**
	 * Lazily loaded contact cache; null means not loaded yet, and logout resets it to null so the
	 * next getContactList reloads it from the model.
	 */
	private Map<String, User> contactList;
	/**
	 * Supplies uid, uname, ctime and istim to the no-argument login and to registration, so it
	 * must be set before either runs.
	 */
	private UserBasicInfoModel userInfo;
	private String mUrlHead;
	private String mTeachUrlHead;
	private String mUrlHKuanxinRegister;
	/**
	 * Activity that a tapped chat notification opens.
	 */
	private Class mainActivity;

	/**
	 * Set true when the SDK login succeeds and false when it reports an error.
	 */
	private boolean mIsloginOk = false;

	/**
	 * Static, so the listener set through setOnBackKeyPress is shared by every helper instance.
	 */
	public static onBackClickInterface mBackClick;

	public interface onBackClickInterface {
		void onClickBack();
	}

	public static interface AcountCoflictOrRemoved {
		void onAcountConflictOrRemoed();
	}

	@Override
	protected void initHXOptions() {
		super.initHXOptions();
	}

	@Override
	protected OnMessageNotifyListener getMessageNotifyListener() {
		return new OnMessageNotifyListener() {

			@Override
			public String onNewMessageNotify(EMMessage message) {
				// 设置通知内容
				String ticker = CommonUtils.getMessageDigest(message,
						appContext);
				// Only text messages get bracketed 2–3 character tokens swapped for a fixed
				// placeholder, e.g. "hi[abc]" becomes "hi" followed by the placeholder.
				if (message.getType() == EMMessage.Type.TXT)
					ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");

				String headid;
				String name;
				String type;
				// Messages without the custom headface, name or type attributes fall back to the
				// fixed triple that getConstantNameAndId returns for the sender.
				try {
					headid = message.getStringAttribute("headface");
					name = message.getStringAttribute("name");
					type = message.getStringAttribute("type");
				} catch (EaseMobException e) {
					String[] ids = ((DemoHXSDKHelper) DemoHXSDKHelper
							.getInstance()).getConstantNameAndId(message
							.getFrom());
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

				// The cache above keys an "admin" sender by its raw head id and every other sender
				// by the hash of head id and type, so readers must look up with the matching key.
				return name + ": " + ticker;
			}

			@Override
			public String onLatestMessageNotify(EMMessage message,
					int fromUsersNum, int messageNum) {
				// 设置最新消息通知内容
				String name = "";
				// Without a name attribute, the name comes from getConstantNameAndId, so the
				// ticker shows either the fixed user or the administrator label.
				try {
					name = message.getStringAttribute("name");
				} catch (EaseMobException e) {
					String[] ids = ((DemoHXSDKHelper) DemoHXSDKHelper
							.getInstance()).getConstantNameAndId(message
							.getFrom());
					name = ids[1];
				}
				String ticker = name + "发来了消息";

				return ticker;
			}

			@Override
			public int onSetSmallIcon(EMMessage message) {
				return 0;
			}

			@Override
			public String onSetNotificationTitle(EMMessage message) {
				return null;
			}

		};
	}

	/**
	 * Returns {id, name, type}: a sender whose chat id equals the "t"-type hash of "9720641" maps
	 * to that user, and every other id maps to the administrator triple.
	 */
	public String[] getConstantNameAndId(String huanxinid) {
		String[] ids = { "", "", "" }; // id，name，type
		if (calculateOurMD5UserId("9720641", "t").equals(huanxinid)) {
			ids[0] = "9720641";
			ids[1] = "小管";
			ids[2] = "t";
		} else {
			ids[0] = "admin";
			ids[1] = "管理员";
			ids[2] = "a";
		}
		return ids;
	}

	@Override
	protected OnNotificationClickListener getNotificationClickListener() {
		return new OnNotificationClickListener() {

			@Override
			public Intent onNotificationClick(EMMessage message) {
				Intent intent = new Intent(appContext,
						((DemoHXSDKHelper) DemoHXSDKHelper.getInstance())
								.getMainActivityClass());
				// Single chats pass a HuanXinDataModel under "HUANXIN_DATA_MODEL"; group chats
				// pass the group id, which is the message's recipient, and chatType 2 instead.
				EMMessage.ChatType chatType = message.getChatType();
				if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
					String name = "管理员";
					// The name falls back to the administrator label when the message has no name
					// attribute.
					try {
						name = message.getStringAttribute("name");
					} catch (EaseMobException e) {
						name = "管理员";
						e.printStackTrace();
					}
					HuanXinDataModel hxModel = new HuanXinDataModel();
					hxModel.chatType = 1;
					hxModel.toUserId = message.getFrom();
					hxModel.nickname = name;
					// The target type is this app's own type ("s" or "t"), not one read from the
					// message.
					hxModel.toUserType = DemoHXSDKHelper.this.getCurrentType();
					hxModel.isfromconversition = "1";
					Bundle bundle = new Bundle();
					bundle.putSerializable("HUANXIN_DATA_MODEL",
							hxModel);
					intent.putExtras(bundle);
				} else { // 群聊信息
					// message.getTo()为群聊id
					intent.putExtra("groupId", message.getTo());
					intent.putExtra("chatType", 2);
				}
				return intent;
			}
		};
	}

	public void setPackageName(String packageName) {
		mPackageName = packageName;
	}

	public String getPackageName() {
		return mPackageName;
	}

	private void setNickName(String name) {
		mNickName = name;
	}

	private void setUserID(String id) {
		mUserId = id;
	}

	public String getNickName() {
		return mNickName;
	}

	public String getUserID() {
		return mUserId;
	}

	/**
	 * True when the given app user id, hashed with this app's type, equals the stored chat id;
	 * e.g. in the "s" app it compares calculateOurMD5UserId(id, "s") with getHXId().
	 */
	public boolean isUserLogin(String toChatUserID) {
		String toChatUserIDTmp = calculateOurMD5UserId(toChatUserID,
				getCurrentType());
		if (toChatUserIDTmp.equals(getHXId())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns "s" only for the one package name checked here and "t" for any other; setPackageName
	 * must run first because a null package name throws here.
	 */
	public String getCurrentType() {
		if (mPackageName.equals("com.garrora.melrinia")) {
			return "s";
		}
		return "t";
	}

	public void setOnAcountConflictInterface(AcountCoflictOrRemoved acountcoflict) {
		mAcountInterface = acountcoflict;
	}

	public void setOnBackKeyPress(onBackClickInterface backinterface) {
		mBackClick = backinterface;
	}

	@Override
	protected void onConnectionConflict() {
		// Account conflict and account removal both go to the same listener.
		mAcountInterface.onAcountConflictOrRemoed();

	}

	@Override
	protected void onCurrentAccountRemoved() {
		mAcountInterface.onAcountConflictOrRemoed();

	}

	@Override
	protected void initListener() {
		super.initListener();
		// Each call registers a new CallReceiver for the SDK's incoming-call broadcast action.
		IntentFilter callFilter = new IntentFilter(EMChatManager.getInstance()
				.getIncomingCallBroadcastAction());
		appContext.registerReceiver(new CallReceiver(), callFilter);
	}

	@Override
	protected HXSDKModel createModel() {
		// Reads mPackageName, so setPackageName must run before the model is created.
		return new DemoHXSDKModel(appContext, mPackageName);
	}

	@Override
	public DemoHXSDKModel getModel() {
		return (DemoHXSDKModel) hxModel;
	}

	public Map<String, User> getContactList() {
		// Loads from the model only once a chat id exists, so before login this returns null.
		if (getHXId() != null && contactList == null) {
			contactList = getModel().getContactList();
		}

		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	@Override
	public void logout(final EMCallBack callback) {
		// Wraps the caller's callback so local cleanup runs first; a null callback is accepted on
		// every path.
		super.logout(new EMCallBack() {
			@Override
			public void onSuccess() {

				// The contact cache is cleared, any call is ended and the database is closed
				// before the caller hears of success.
				setContactList(null);
				endCall();
				getModel().closeDB();

				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}
		});
	}

	void endCall() {
		// Any exception from ending a call is printed and ignored, so logout cleanup still
		// completes.
		try {
			EMChatManager.getInstance().endCall();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 环信登陆
	 * 
	 * @param userid
	 * @param nickname
	 * @param ctime
	 */
	public void huanxinLogin(String userid, String nickname, String ctime) {
		// The chat username is the typed hash of userid, and the password is derived from userid.
		String username = getUserIdMD5(userid);
		String password = getPassMD5ByUserId(userid, ctime);
		Log.e("Userid:" + username);
		// login returns at once if the SDK is already logged in, yet the nickname and user id
		// below are stored whatever the login outcome.
		login(username, password);
		setNickName(nickname);
		setUserID(userid);
	}

	/**
	 * 系统默认登陆
	 */
	public void huanxinLogin() {
		// Requires setUserInfo or setUserInfoJsonStr to have run first, else userInfo is null.
		huanxinLogin(userInfo.uid, userInfo.uname, userInfo.ctime);
	}

	public void registerOnOurServer(final RegisterRequestFailed requestFailed) {
		Log.e("userInfo.istim" + userInfo.istim);
		// With istim equal to "1" the user logs in directly; otherwise the same derived username
		// and password are first registered on the server, and login follows only if the reply's
		// state is "1".
		if (userInfo.istim.equals("1")) {
			huanxinLogin();
		} else {
			KYRequestParams requestParams = new KYRequestParams();
			requestParams.put("username", getUserIdMD5(userInfo.uid));
			requestParams.put("password",
					getPassMD5ByUserId(userInfo.uid, userInfo.ctime));
			requestParams.put("nickname", userInfo.uname);
			requestParams.put("type", "1");
			BaseHttpClient.post(mUrlHKuanxinRegister, requestParams,
					new BaseJsonHttpResponseHandler<InterfaceResponseBase>() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								InterfaceResponseBase response) {
							Log.e(response.toString());
							if (response.state.equals("1")) {
								huanxinLogin();
							} else {
								// Any other state, or an HTTP failure below, is reported through
								// requestFailed, which must be non-null on this path.
								requestFailed.onfaild();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								InterfaceResponseBase response) {
							requestFailed.onfaild();

						}

						@Override
						protected InterfaceResponseBase parseResponse(
								String rawJsonData)
								throws Throwable {
							android.util.Log.d("log_wen", "result = "
									+ rawJsonData);
							// Gson maps the raw reply onto InterfaceResponseBase's public fields.
							Gson gson = new Gson();
							InterfaceResponseBase result = gson.fromJson(
									rawJsonData, new TypeToken<InterfaceResponseBase>() {
									}.getType());
							return result;
						}
					});
		}

	}

	private void login(final String userId, final String userpass) {
		// Returning early means a repeated call while logged in posts no login event.
		if (EMChat.getInstance().isLoggedIn()) {
			return;
		}
		EMChatManager.getInstance().login(userId, userpass, new EMCallBack() {

			@Override
			public void onSuccess() {
				mIsloginOk = true;
				// setHXId makes getHXId non-null, which getContactList and isUserLogin depend on.
				setHXId(userId);
				setPassword(userpass);
				EMChatManager.getInstance().updateCurrentUserNick(
						userInfo.uname);

				OnHuanXinLoginOkEvent okEvent = new OnHuanXinLoginOkEvent();
				// Groups and conversations load eagerly; if either throws, the session is logged
				// out, a failure toast is shown and the event reports failure.
				try {
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					int unreadmessagenum = EMChatManager.getInstance()
							.getUnreadMsgsCount();
					Log.e("unreadmessagenum" + unreadmessagenum);
					okEvent.isLoginok = true;
				} catch (Exception e) {
					e.printStackTrace();
					// 加载群组和会话失败，
					DemoHXSDKHelper.this.logout(null);
					Toast.makeText(DemoHXSDKHelper.getInstance().appContext,
							R.string.login_failure_failed, Toast.LENGTH_SHORT)
							.show();
					okEvent.isLoginok = false;
				}
				// One login event is posted for each SDK callback, on success and on error alike.
				EventBus.getDefault().post(okEvent);

			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				mIsloginOk = false;
				OnHuanXinLoginOkEvent okEvent = new OnHuanXinLoginOkEvent();
				okEvent.isLoginok = false;
				EventBus.getDefault().post(okEvent);
			}
		});
	}

	public void huanxinLogout(EMCallBack cb) {
		EMChatManager.getInstance().logout(cb);
	}

	public void huanxinLogout() {
		EMChatManager.getInstance().logout();
	}

	/**
	 * 获取md5后的用户id
	 * 
	 * @param userid
	 * @return
	 */
	private String getUserIdMD5(String userid) {
		// E.g. userid "12345" in the "t" app becomes md5("t12345" + md5("45")).
		return calculateOurMD5UserId(userid, getCurrentType());
	}

	/**
	 * 获取md5后的用户密码
	 * 
	 * @param userid
	 * @param ctime
	 * @return
	 */
	private String getPassMD5ByUserId(String userid, String ctime) {
		// E.g. userid "12345" gives md5("12345" + md5("12")).
		return calculateOurPass(userid, ctime);
	}

	/**
	 * 设置完整头像路径
	 * 
	 * @param urlHead
	 *            :学生头像
	 * @param teacherHead
	 *            :老师头像
	 */
	public void setUrlGetHead(String urlHead, String teacherHead) {
		mUrlHead = urlHead;
		mTeachUrlHead = teacherHead;
	}

	public void setUrlRegisterHuanxin(String url) {
		mUrlHKuanxinRegister = url;
	}

	public void saveConversationUserId(String id, String nickname, String type) {
		// Empty or null ids are not cached.
		if (TextUtils.isEmpty(id))
			return;
		SharedPreferences sharedpre = appContext.getSharedPreferences(
				"huanxin_headidlist", Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = sharedpre.edit();
		// Stores "id,nickname,type" under the typed hash of id, the same hash a chat username is
		// built from.
		edt.putString(calculateOurMD5UserId(id, type), id + "," + nickname + ","
				+ type);
		edt.commit();
	}

	public void saveConversationUserIdNoMD5(String id, String nickname) {
		if (TextUtils.isEmpty(id))
			return;
		SharedPreferences sharedpre = appContext.getSharedPreferences(
				"huanxin_headidlist", Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = sharedpre.edit();
		// Uses the raw id as key and stores "id,nickname" with no type.
		edt.putString(id, id + "," + nickname);
		edt.commit();
	}

	public String getConversationUserId(String md5id) {
		SharedPreferences sharedpre = appContext.getSharedPreferences(
				"huanxin_headidlist", Context.MODE_PRIVATE);
		// A missing key returns an empty string.
		return sharedpre.getString(md5id, "");
	}

	/**
	 * 获取用户头像地址
	 * 
	 * @param uid
	 *            :用户ID
	 * @param type
	 *            :老师头像/其他用户头像
	 * @return
	 */
	public String getUserHeaderIamgeUrl(String uid, boolean type) {
		String resultUrl = null;
		// E.g. uid "42" with type true gives mTeachUrlHead + "42_120.png".
		if (type) {
			resultUrl = mTeachUrlHead + uid + "_120.png";
		} else {
			resultUrl = mUrlHead + uid + "_120.png";
		}
		return resultUrl;
	}

	/**
	 * 计算我们的md5 USerID
	 * 
	 * @param userId
	 * @param type
	 * @return
	 */
	public String calculateOurMD5UserId(String userId, String type) {
		// Type "t" prefixes "t" before hashing, "s" and "a" hash without a prefix, and any other
		// type returns null; userId needs at least two characters for substring.
		if ("t".equals(type)) {
			return calculateMD5(type
					+ userId
					+ calculateMD5(userId.substring(userId.length() - 2)));
		} else if ("s".equals(type) || "a".equals(type)) {
			return calculateMD5(userId
					+ calculateMD5(userId.substring(userId.length() - 2)));
		}
		return null;
	}

	private String calculateOurPass(String userId, String ctime) {
		// Takes the first two characters of userId, so userId must have at least two.
		return calculateMD5(userId + calculateMD5((userId.substring(0, 2))));
	}

	private String calculateMD5(String value) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
		}
		digest.update(value.getBytes(), 0, value.length());
		byte[] md5Data = digest.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		// Each byte becomes two lowercase hex digits, with a leading zero for values up to 0xf,
		// e.g. 0x0a becomes "0a", giving 32 characters for MD5's 16 bytes.
		for (int i = 0; i < md5Data.length; i++) {
			int unsignedByte = md5Data[i] & 0xff;
			if (unsignedByte <= 0xf)
				md5StrBuff.append("0");
			md5StrBuff.append(Integer.toHexString(unsignedByte));
		}
		return md5StrBuff.toString();
	}

	public void setUserInfo(UserBasicInfoModel info) {
		userInfo = info;
	}

	public UserBasicInfoModel getUserInfo() {
		return userInfo;
	}

	public void setUserInfoJsonStr(String userInfo) {
		// Parses the JSON into a model and replaces any earlier user info.
		UserBasicInfoModel userinfo = UserBasicInfoModel
				.getEntityFromJson(userInfo);
		this.setUserInfo(userinfo);
	}

	public void setMainActivityClass(Class mainActivity) {
		this.mainActivity = mainActivity;

	}

	public Class getMainActivityClass() {
		return mainActivity;

	}

	public int getUreadMessageCount() {
		// Reads the SDK's unread message count.
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}

	// 空实现，不做任何处理
	public void sendMsgToServer(String senduid, String reciveuid, String type,
			String content) {
	}

}
