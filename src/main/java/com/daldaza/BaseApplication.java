/*
 * Application object that holds process-wide state: a static reference to itself, one Gson, one
 * HTTP cache, the install channel from manifest metadata and a user dimension for analytics that
 * is read on first use. It also answers connectivity questions. An active flag is set by
 * BaseActivity on resume and cleared when the app leaves the foreground.
 */
package com.daldaza;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daldaza.cache.HttpCache;
import com.daldaza.util.Logger;

public class BaseApplication extends Application {
	protected boolean isAppActive = false;
	private Gson gson;
	private HttpCache mHttpCache;
	public static final String SHARED_PREFERENCES_NAME = "account";
	public static final String USER_DIMENSION_ID = "uid";
	public static final String USER_DIMENSION_DATE = "create_date";
	public static final String USER_TASK_TEMPLATE_UPDATE_DATE = "task_template_update_date";
	private UserDimension mUserDimension;
	private String mAppChannel = "website";
	/**
	 * Assigned in onCreate; static users such as BaseHttpClient get null if they run before that.
	 */
	private static BaseApplication mBaseApplication;

	public static BaseApplication getApplication() {
		return mBaseApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// init const vars
		mBaseApplication = this;
		// gson
		gson = new GsonBuilder().create();
		// init http cache
		mHttpCache = new HttpCache(this);

		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			// Replaces the "website" default with the manifest's APP_CHANNEL entry. A missing key
			// yields null, since Bundle.getString returns null for absent keys.
			mAppChannel = appInfo.metaData.getString("APP_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public String getAppChannel() {
		return mAppChannel;
	}
	
	public UserDimension getUserDimension() {
		// Read once from the "account" preferences and then cached, so later changes to uid or
		// create_date are not seen by this object. Missing keys fall back to "0" and "00000000".
		if (mUserDimension == null) {
			SharedPreferences sp = getSharedPreferences(BaseApplication.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
			mUserDimension = new UserDimension();
			mUserDimension.id = sp.getString(USER_DIMENSION_ID, "0");
			mUserDimension.date = sp.getString(USER_DIMENSION_DATE, "00000000");
		}
		return mUserDimension;
	}

	public HttpCache getHttpCache() {
		return mHttpCache;
	}

	public Gson getGson() {
		return gson;
	}
	
	public static class UserDimension {
		public String id;
		public String date;
	}
	
	public String getDeviceId_2() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * 网络是否可用.
	 */
	public boolean isNetworkAvailable() {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] infos = cm.getAllNetworkInfo();
			// True as soon as any network reports CONNECTED, whether or not it is the active one.
			for (NetworkInfo info : infos) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					result = true;
					break;
				}
			}
			if (!result) {
				Logger.d("isNetworkAvailable: none network connected");
			}
		} else {
			Logger.d("isNetworkAvailable: connectivity is null");
		}
		return result;
	}

	/**
	 * 是否是WIFI.
	 */
	public boolean isWIFI() {
		boolean isWifi = false;
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

		// Only the active network counts; no active network means false.
		if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			isWifi = true;
		}
		return isWifi;
	}
	
	/**
	 * 是否是3G网络.
	 */
	public boolean is3GNetwork() {
		boolean is3G = false;
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// Only UMTS, HSDPA, EVDO_0 and EVDO_A return true; every other network type returns false.
		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			is3G = true;
			break;
		}
		return is3G;
	}

	/**
	 * 当前app在后台.
	 */
	public void OnAppInBackground() {
		// Called from BaseActivity.onStop when no process of this package has foreground
		// importance.
		isAppActive = false;
	}

	/**
	 * 当前app在前台.
	 */
	public void OnAppInForeground() {
		isAppActive = true;
	}	
}
