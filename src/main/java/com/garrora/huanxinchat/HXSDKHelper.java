/*
 * Base helper that initialises the chat SDK once, applies notification options from overridable
 * hooks, and routes connection loss to hooks for account conflict or removal. The latest
 * constructed instance becomes the global one returned by getInstance, and only that instance
 * reacts to disconnects. The subclass supplies an HXSDKModel from createModel, and the helper
 * caches and persists the logged-in account through it; logout clears the account and password
 * only after the SDK confirms logout.
 */
package com.garrora.huanxinchat;

import android.content.Context;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;

/**
 * 环信SDK帮助类的基类：初始化SDK、通知设置、连接监听和环信账号的保存
 */
public abstract class HXSDKHelper {
	private static final String TAG = "HXSDKHelper";

	/**
	 * 全局唯一的实例，最后创建的那个
	 */
	private static HXSDKHelper me = null;

	protected Context appContext = null;

	protected HXSDKModel hxModel = null;

	/**
	 * 当前登录的环信账号
	 */
	private String hxId = null;

	private boolean sdkInited = false;

	/**
	 * Each new instance replaces the global one, so getInstance returns the last helper
	 * constructed, or null before any exists.
	 */
	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/**
	 * 初始化环信SDK，在Application的onCreate里调用
	 * 
	 * @param context
	 * @return 初始化成功返回true，重复调用或失败返回false
	 */
	public synchronized boolean onInit(Context context) {
		// Runs once: later calls and a null context return false. A failed run leaves sdkInited
		// false, so a later call retries, even though fields such as appContext may already be
		// set.
		if (sdkInited || context == null) {
			return false;
		}
		try {
			EMChat.getInstance().init(context);
			appContext = context;
			// createModel runs after appContext is set, so subclasses can use appContext when
			// building the model.
			hxModel = createModel();
			initHXOptions();
			initListener();
		} catch (Exception e) {
			Log.e(TAG, "init failed", e);
			return false;
		}
		sdkInited = true;
		return true;
	}

	/**
	 * 设置通知的文字和点击后的跳转
	 */
	protected void initHXOptions() {
		// The hooks return null by default, which leaves the SDK's default notification text and
		// click behaviour.
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setNotifyText(getMessageNotifyListener());
		options.setOnNotificationClickListener(getNotificationClickListener());
	}

	/**
	 * 通知的文字，返回null使用默认的
	 */
	protected OnMessageNotifyListener getMessageNotifyListener() {
		return null;
	}

	/**
	 * 点击通知后的跳转，返回null使用默认的
	 */
	protected OnNotificationClickListener getNotificationClickListener() {
		return null;
	}

	/**
	 * 监听连接状态：账号在别处登录或被删除
	 */
	protected void initListener() {
		EMChatManager.getInstance().addConnectionListener(
				new EMConnectionListener() {

					@Override
					public void onConnected() {
					}

					@Override
					public void onDisconnected(int error) {
						// 只有当前的实例处理
						if (me != HXSDKHelper.this) {
							return;
						}
						try {
							// Only account conflict and removal are routed to hooks; other
							// disconnect errors and exceptions thrown by the hooks are just
							// logged.
							if (error == EMError.CONNECTION_CONFLICT) {
								onConnectionConflict();
							} else if (error == EMError.USER_REMOVED) {
								onCurrentAccountRemoved();
							}
						} catch (Exception e) {
							Log.e(TAG, "disconnect handling failed", e);
						}
					}
				});
	}

	/**
	 * 账号在别的设备登录
	 */
	protected void onConnectionConflict() {
	}

	/**
	 * 账号被删除
	 */
	protected void onCurrentAccountRemoved() {
	}

	protected abstract HXSDKModel createModel();

	public HXSDKModel getModel() {
		return hxModel;
	}

	public String getHXId() {
		// Loads from the model on first use and caches the result; a null result is not cached, so
		// the model is asked again on the next call.
		if (hxId == null && hxModel != null) {
			hxId = hxModel.getHXId();
		}
		return hxId;
	}

	/**
	 * Updates the cache and persists the value; passing null clears both.
	 */
	public void setHXId(String hxId) {
		this.hxId = hxId;
		if (hxModel != null) {
			hxModel.saveHXId(hxId);
		}
	}

	public void setPassword(String password) {
		if (hxModel != null) {
			hxModel.savePassword(password);
		}
	}

	/**
	 * 退出环信登录，成功后清除保存的账号和密码
	 * 
	 * @param callback
	 */
	public void logout(final EMCallBack callback) {
		// The saved account and password are cleared only in onSuccess; on error they stay saved,
		// and every callback is forwarded to the caller's callback when one is given.
		EMChatManager.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				setHXId(null);
				setPassword(null);
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}
		});
	}
}
