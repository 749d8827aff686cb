/*
 * Prepares app-wide services when the process starts and keeps the current user as shared state
 * for the rest of the app. onCreate sets the static instance, loads the logged-in user from the
 * local database, configures image loading, adds common HTTP headers and starts the chat SDK,
 * which logs the saved user in when allowed. The order matters: getInstance() is used by
 * setBaseHttpClientHeader, and initHuanXinInfo reads the uid stored by setCurUserBasicInfo.
 * Foreground callbacks compare a stored open date with today and start a service at most once per
 * calendar day.
 */
package com.garrora.kaoyanpro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.daldaza.BaseApplication;
import com.daldaza.BaseHttpClient;
import com.daldaza.util.GenerateUUID;
import com.daldaza.util.Logger;
import com.garrora.huanxinchat.DemoHXSDKHelper;
import com.garrora.kaoyanpro.app.CheckVersion;
import com.garrora.kaoyanpro.app.HandlePushService;
import com.garrora.kaoyanpro.app.MainActivity;
import com.garrora.kaoyanpro.model.UserBasicInfoModel;
import com.garrora.kaoyanpro.util.AppSettings;
import com.garrora.kaoyanpro.util.MCSqliteHelper;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.CustomToast;

import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class KYProApplication extends BaseApplication {

	private static KYProApplication instance;
	private AppSettings mAppSettings;
	public Platform mPlatForm;
	private UserBasicInfoModel userInfo;// 用户基本信息
	// 环信SDK帮助类
	private DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();

	public static boolean isDebug = false;
	public static boolean isServerUpdate = false;
	
	static {
		// Runs when the class loads, before any activity is created, so every screen uses the day
		// theme.
		AppCompatDelegate
				.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so getInstance() works inside the header and chat setup below.
		instance = this;
		// 初始化软件设置信息对象
		mAppSettings = AppSettings.getInstance(this);

		// 初始化数据库
		try {
			// A database failure is only printed, so startup continues and the user lookup below
			// still runs.
			MCSqliteHelper.initData();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 设置用户基本信息
		UserBasicInfoModel userInfo = MCSqliteHelper.getLoginedUserInfo();
		setCurUserBasicInfo(userInfo);

		initImageLoader();

		setBaseHttpClientHeader();

		initHuanXinInfo();
	}

	private void initImageLoader() {
		// 初始化图片加载器
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Four loader threads, a 2 MB LRU memory cache and a 50 MB disk cache; only one size per
		// image stays in memory, and RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this.getApplicationContext())
				.threadPoolSize(4)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024)
				.defaultDisplayImageOptions(defaultOptions).build();
		// ImageLoader must be initialized before any display call, which is why this runs in
		// onCreate.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static KYProApplication getInstance() {
		return instance;
	}

	public AppSettings getAppSettings() {
		return mAppSettings;
	}

	public UserBasicInfoModel getCurUserBasicInfo() {
		return userInfo;
	}

	/**
	 * 设置用户基本信息
	 * 
	 * @param userInfo
	 */
	public void setCurUserBasicInfo(UserBasicInfoModel userInfo) {
		this.userInfo = userInfo;
		// Gson serializes the whole model; a null user becomes the string "null".
		hxSDKHelper.setUserInfoJsonStr((new GsonBuilder().create())
				.toJson(userInfo));
	}

	/**
	 * 切换请求域名，并把已有Cookie改到新域名下
	 * 
	 * @param domain
	 */
	public void setHttpDomain(String domain) {
		// A null or empty domain changes neither the domain nor the cookies.
		if (TextUtils.isEmpty(domain)) {
			return;
		}
		Constant.setHttpDomain(domain);
		// A domain "d" gives the cookie domain ".d"; the comparison is an exact string match, so a
		// cookie stored under "d" without the dot is rewritten as well.
		final String cookieDomain = "." + domain;
		List<Cookie> cookies = BaseHttpClient.getCookies();
		if (cookies != null && cookies.size() > 0) {
			for (final Cookie co : cookies) {
				Logger.e(co.toString());
				if (!co.getDomain().equals(cookieDomain)) {
					// A wrapper that forwards every field to the old cookie except the domain,
					// which it reports as the new one.
					Cookie cookieTemp = new Cookie() {

						@Override
						public boolean isSecure() {
							return co.isSecure();
						}

						@Override
						public boolean isPersistent() {
							return co.isPersistent();
						}

						@Override
						public boolean isExpired(Date date) {
							return co.isExpired(date);
						}

						@Override
						public int getVersion() {
							return co.getVersion();
						}

						@Override
						public String getValue() {
							return co.getValue();
						}

						@Override
						public int[] getPorts() {
							return co.getPorts();
						}

						@Override
						public String getPath() {
							return co.getPath();
						}

						@Override
						public String getName() {
							return co.getName();
						}

						@Override
						public Date getExpiryDate() {
							return co.getExpiryDate();
						}

						@Override
						public String getDomain() {
							return cookieDomain;
						}

						@Override
						public String getCommentURL() {
							return co.getCommentURL();
						}

						@Override
						public String getComment() {
							return co.getComment();
						}
					};
					BaseHttpClient.setCookies(cookieTemp);
				}
			}
		}
	}

	@Override
	public void OnAppInBackground() {
		// Checked before the super call, so it sees isAppActive as it was before the base class
		// handles the event.
		if (isAppActive) {
			Logger.e("OnAppInBackground");
		}
		super.OnAppInBackground();
	}

	@Override
	public void OnAppInForeground() {
		if (!isAppActive) {
			Logger.e("OnAppInForeground");
			// Any stored date from an earlier day, or none at all, differs from today, so the date
			// is saved and a HANDLE_PUTINFO request is sent; later foregrounds on the same day
			// send nothing.
			String todayStr = TimeUtil.formateMillis(System.currentTimeMillis(),
					"yyyyMMdd");
			if (!todayStr.equals(mAppSettings.getAppLastOpenDate())) {
				setAppOpenDate();
				sendStartService("HANDLE_PUTINFO");
			}
		}
		super.OnAppInForeground();
	}

	public void setAppOpenDate() {
		// Must use the same "yyyyMMdd" format as the comparison in OnAppInForeground, or every
		// check would fail and the request would repeat.
		mAppSettings.setAppLastOpenDate(TimeUtil.formateMillis(
				System.currentTimeMillis(), "yyyyMMdd"));
	}

	/**
	 * 调用服务发送接口
	 * 
	 * @param serviceType
	 */
	private void sendStartService(String serviceType) {
		Intent serviceIntent = new Intent(this, HandlePushService.class);
		// The service receives its job type under the extra key "HANDLE_TYPE".
		serviceIntent.putExtra("HANDLE_TYPE", serviceType);
		startService(serviceIntent);
	}

	/**
	 * 设置网络请求公共头信息
	 */
	public void setBaseHttpClientHeader() {
		String pushToken = getAppSettings().getGeTuiClientId();
		// Headers are added once at startup, so a push client id obtained later is only sent after
		// this method runs again.
		BaseHttpClient.addHttpHeader("KY-TOKEN", pushToken);
		BaseHttpClient.addHttpHeader("KY-APPTYPE", Constant.ANDROID_APP_ID);
		BaseHttpClient.addHttpHeader("KY-VERSION",
				CheckVersion.getVersionCode(KYProApplication.this) + "");
		BaseHttpClient.addHttpHeader("KY-UUID",
				GenerateUUID.getOpenUDID(getInstance().getApplicationContext()));
	}

	/**
	 * 环信SDK 初始化
	 */
	public void initHuanXinInfo() {
		// 赋值
		hxSDKHelper = (DemoHXSDKHelper) DemoHXSDKHelper.getInstance();
		// 设置头像地址地址
		hxSDKHelper.setUrlGetHead(new Constant().INTERFACE_URL_GET_HEADERIMAGE,
				new Constant().INTERFACE_URL_GET_TEACHER_HEADERIMAGE);
		// 设置注册IM服务地址
		hxSDKHelper.setUrlRegisterHuanxin(new Constant()
				.INTERFACE_URL_POST_REGISTER_HUANXIN_URL);

		hxSDKHelper.setPackageName("com.garrora.kaoyanpro");

		// 设置环信SDK使用的主界面Activity
		hxSDKHelper.setMainActivityClass(MainActivity.class);

		// Notification options and auto-login happen only when the SDK reports that init
		// succeeded.
		if (hxSDKHelper.onInit(instance)) {
			EMChatManager.getInstance().getChatOptions()
					.setShowNotificationInBackgroud(true);
			EMChatManager.getInstance().getChatOptions()
					.setNotificationEnable(true);

			// Login needs a uid and istim equal to "1". The conflict listener is registered
			// whatever the saved user, so a login later in this run has it too.
			if (!TextUtils.isEmpty(userInfo.uid)) {
				if (userInfo.istim.equals("1")) {
					hxSDKHelper.huanxinLogin(userInfo.uid, userInfo.uname,
							userInfo.ctime);
				}
			}
			hxSDKHelper.setOnAcountConflictInterface(new DemoHXSDKHelper.AcountCoflictOrRemoved(){

				@Override
				public void onAcountConflictOrRemoed() {
					// Logs out of chat first, then posts the toast to the main looper so it runs
					// on the UI thread whatever thread calls back.
					hxSDKHelper.huanxinLogout();
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable(){

						@Override
						public void run() {
							CustomToast.makeText(getInstance(), "账号在别的地方登陆", 1000);
						}});
				}});
		}
	}

	/**
	 * 判断用户环信IM是否登录
	 * 
	 * @param userInfo
	 * @return
	 */
	public boolean isCurrentUserLogin(UserBasicInfoModel userInfo) {
		// Asks the SDK singleton rather than the field; only the uid of the given model is used.
		return ((DemoHXSDKHelper) DemoHXSDKHelper.getInstance())
				.isUserLogin(userInfo.uid);
	}

	/**
	 * 切换新用户登录
	 * 
	 * @param userInfo
	 */
	public void loginCurrentUser(UserBasicInfoModel userInfo) {
		// Logs in the given user but does not replace the stored userInfo; callers change that
		// through setCurUserBasicInfo.
		hxSDKHelper.huanxinLogin(userInfo.uid, userInfo.uname, userInfo.ctime);
	}

	/**
	 * 退出登录
	 * 
	 * @param callback
	 *            登出结果回调
	 */
	public void logoutCurrentUser(EMCallBack callback) {
		hxSDKHelper.huanxinLogout(callback);
	}

	public int getUnreadMessageCount() {
		return hxSDKHelper.getUreadMessageCount();
	}
}
