/*
 * Stores the chat account and password in a private SharedPreferences file named after the
 * package. The contact list is always a new empty map, and closeDB does nothing.
 */
package com.garrora.huanxinchat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 环信账号和密码存在SharedPreferences里；本应用不维护环信好友，联系人为空
 */
public class DemoHXSDKModel extends HXSDKModel {
	private static final String PREF_HX_ID = "hx_id";
	private static final String PREF_HX_PWD = "hx_pwd";

	private Context mContext;
	private String mPackageName;

	public DemoHXSDKModel(Context context, String packageName) {
		mContext = context;
		mPackageName = packageName;
	}

	private SharedPreferences getPreferences() {
		// The file name is the package name followed by "_huanxin", opened in private mode.
		return mContext.getSharedPreferences(mPackageName + "_huanxin",
				Context.MODE_PRIVATE);
	}

	@Override
	public boolean saveHXId(String hxId) {
		// commit writes synchronously and returns whether it succeeded; putString with a null
		// value removes the key, which is how logout clears it.
		return getPreferences().edit().putString(PREF_HX_ID, hxId).commit();
	}

	@Override
	public String getHXId() {
		// Returns null when no account has been saved or after it has been cleared.
		return getPreferences().getString(PREF_HX_ID, null);
	}

	@Override
	public boolean savePassword(String pwd) {
		return getPreferences().edit().putString(PREF_HX_PWD, pwd).commit();
	}

	/**
	 * Returns a new empty map on every call, so callers can change it without affecting later
	 * calls.
	 */
	public Map<String, User> getContactList() {
		return new HashMap<String, User>();
	}

	/**
	 * 没有本地联系人数据库，无需关闭
	 */
	public void closeDB() {
	}
}
