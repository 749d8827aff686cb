/*
 * Reads and writes typed settings in the private "account" SharedPreferences file: flags,
 * timestamps, a push client id, contact text and the last login name. getInstance builds a new
 * wrapper on every call, but all wrappers share the one preferences file, so values written
 * through one are seen by the others. Each setter calls commit(), which writes to disk
 * synchronously before returning. Each getter has its own default for a missing key.
 * MCSqliteHelper.MySharePreferenceHelper opens the same "account" file, so keys here must not
 * reuse "uid" or "create_date".
 */
package com.garrora.kaoyanpro.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.daldaza.BaseApplication;

public class AppSettings {

	/**
	 * Preference key strings; renaming one makes values already saved under the old key
	 * unreadable.
	 */
	private static String USERCENTER_LAST_OPEN_TIME_KEY = "app_usercenter_last_open_time_value";
	private static String GETUI_CLIENTID_KEY = "getui_clientid";
	private static String LAST_OPEN_APP_DATE_KEY = "app_last_open_date";

	// set shortcut
	private static String IS_ADD_SHORTCUT = "is_add_screan_shortcut";
	// 是否是新版第一次安装
	public static String IS_INSTALL_GUIDE = "install_guide";
	private static String IS_HAVE_STARTHOME = "is_have_start_home";
	private static String IS_HAVE_PUSHSOUND = "is_have_push_sound";

	// 系统通知的时间
	private static String SYSTEM_NOTICE_TIME = "system_notice_time";
	private Gson gson;

	// 系统推送消息 拒绝接收 的 用户id
	private static String IS_REJECT_PUSH_SYSTEMINFO = "is_reject_push_systeminfo";
	private Context mContext;

	/** 用户反馈时的用户联系方式 **/
	public static final String SUGGEST_USER_CONTACT = "suggest_user_contact";

	private SharedPreferences mAccount;

	public static AppSettings getInstance(Context context) {
		return new AppSettings(context);
	}

	/**
	 * The application context must be a BaseApplication, otherwise the cast throws
	 * ClassCastException.
	 */
	private AppSettings(Context context) {
		mContext = context;
		mAccount = mContext.getSharedPreferences("account", Context.MODE_PRIVATE);
		gson = ((BaseApplication) mContext.getApplicationContext()).getGson();
	}

	public long getUserCenterLastOpenTime() {
		return mAccount.getLong(USERCENTER_LAST_OPEN_TIME_KEY, 0);
	}

	/** 获得用户反馈时的联系方式 **/
	public String getSuggestContact() {
		return mAccount.getString(SUGGEST_USER_CONTACT, "");
	}

	/** 设置用户提交反馈时的联系方式 **/
	public void setSuggestContact(String str) {
		mAccount.edit().putString(SUGGEST_USER_CONTACT, str).commit();
	}

	public void setUserCenterLastOpenTime(long time) {
		mAccount.edit().putLong(USERCENTER_LAST_OPEN_TIME_KEY, time).commit();
	}

	public String getGeTuiClientId() {
		return mAccount.getString(GETUI_CLIENTID_KEY, "");
	}

	public void setGeTuiClinetId(String client_id) {
		mAccount.edit().putString(GETUI_CLIENTID_KEY, client_id).commit();
	}

	/**
	 * 获得是否为新用户添加过快捷方式
	 */
	public boolean isAddShortcut() {
		return mAccount.getBoolean(IS_ADD_SHORTCUT, false);
	}

	/**
	 * 设置确定为新用户并且在当前手机上添加了快捷方式
	 */
	public void setIsAddShortcut(boolean isInstalled) {
		mAccount.edit().putBoolean(IS_ADD_SHORTCUT, isInstalled).commit();
	}

	/**
	 * The key carries the version code, e.g. 5 gives "install_guide5", and it defaults to true, so
	 * each new code reads true until setInstallGuide(false, 5) is stored.
	 */
	public boolean isInstallGuide(int bannerVersionCode) {
		return mAccount.getBoolean(IS_INSTALL_GUIDE + bannerVersionCode, true);
	}

	public void setInstallGuide(boolean variable, int bannerVersionCode) {
		mAccount.edit().putBoolean(IS_INSTALL_GUIDE + bannerVersionCode, variable).commit();
	}

	public void setIsHaveStartHome(boolean variable) {
		mAccount.edit().putBoolean(IS_HAVE_STARTHOME, variable).commit();
	}

	public boolean getIsHaveStartHome() {
		return mAccount.getBoolean(IS_HAVE_STARTHOME, false);
	}

	public void setIsHavePushSound(boolean variable) {
		mAccount.edit().putBoolean(IS_HAVE_PUSHSOUND, variable).commit();
	}

	public boolean getIsHavePushSound() {
		// Defaults to true, so push sound counts as on until the user turns it off.
		return mAccount.getBoolean(IS_HAVE_PUSHSOUND, true);
	}

	public void setSystemNoticeTime(long variable) {
		mAccount.edit().putLong(SYSTEM_NOTICE_TIME, variable).commit();
	}

	public long getSystemNoticeTime() {
		return mAccount.getLong(SYSTEM_NOTICE_TIME, 0);
	}

	/**
	 * 获得上次app启动时的日期
	 */
	public String getAppLastOpenDate() {
		return mAccount.getString(LAST_OPEN_APP_DATE_KEY, "");
	}

	public void setAppLastOpenDate(String date) {
		mAccount.edit().putString(LAST_OPEN_APP_DATE_KEY, date).commit();
	}

	// 存入拒绝接收系统推送消息的用户id
	public void setIsRejectPushSystemInfo(String ids) {
		mAccount.edit().putString(IS_REJECT_PUSH_SYSTEMINFO, ids).commit();
	}

	// 获取拒绝接收系统推送消息的用户id
	public String getIsRejectPushSystemInfo() {
		// Returns null when never set, unlike the other string getters here, which return "".
		return mAccount.getString(IS_REJECT_PUSH_SYSTEMINFO, null);
	}

	private static String LAST_LOGIN_USER_NAME = "last_login_user_name";

	public void setLastLoginUsername(String last_login_user_name) {
		mAccount.edit().putString(LAST_LOGIN_USER_NAME, last_login_user_name).commit();
	}

	public String getLastLoginUsername() {
		// Returns null when no name has been saved yet.
		return mAccount.getString(LAST_LOGIN_USER_NAME, null);
	}
}
