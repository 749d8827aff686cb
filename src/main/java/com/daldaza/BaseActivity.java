/*
 * Base activity that connects each screen to shared app services. On create it takes the
 * application's Gson and the analytics tracker, applies a stored screen brightness and subscribes
 * to brightness-change events. The lifecycle overrides keep several things in step with the
 * activity: the image fetcher, the Umeng session and page timing, and the application's foreground
 * flag. onDestroy closes the image cache and unsubscribes. The class also builds one image fetcher
 * and one status tip per activity on demand, and wraps this activity's own preferences file in
 * small typed getters and setters.
 */
package com.daldaza;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;
import com.daldaza.cache.ImageCache;
import com.daldaza.cache.ImageFetcher;
import com.daldaza.model.OnNightModeChangedEvent;
import com.daldaza.util.Logger;
import com.daldaza.util.StatusTip;
import com.daldaza.widget.AppTitle;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class BaseActivity extends AppCompatActivity {
	public Gson gson;
	public BaseApplication mApp;
	public AppTitle mApptitle;
	public Tracker mTracker;
	protected String titleStrValue = "";

	public static final String IMAGE_CACHE_DIR = "images_melrinia";
	public static final float IMAGE_CACHE_MEMERY_PERCENTS = 0.25f;
	private ImageFetcher mImgFetcher;
	private StatusTip mStatusTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// This can yield null if no layout with this id is set yet; setAppTitle repeats the
			// lookup while the field is still null.
			mApptitle = (AppTitle) findViewById(R.id.appTitle);
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}

		mApp = (BaseApplication) getApplication();
		gson = mApp.getGson();
		mTracker = EasyTracker.getInstance(getApplicationContext());
		// Night mode is read from the application-wide "account" file, not from the per-activity
		// preferences used by saveStore and getInt below. A stored value of 0 still gets the
		// minimum brightness through setNightMode.
		SharedPreferences sp = getSharedPreferences(
				BaseApplication.SHARED_PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// get night mode.
		if (sp.getBoolean("app_is_night", false)) {
			int value = sp.getInt("app_night_value", 0);
			setNightMode(value);
		}
		try {
			// Subscribes under the handler name onNightModeChangedEvent, so posted
			// OnNightModeChangedEvent objects reach the method of that name. Any failure here is
			// ignored, and the activity then receives no updates.
			EventBus.getDefault().register(this, "onNightModeChangedEvent");
		} catch (Exception e) {
		}
	}
	
	public void gaDispatchLocalHits() {
		// Get the EasyTracker for dispatching events.
		EasyTracker easyTracker = EasyTracker.getInstance(getApplicationContext());
		easyTracker.dispatchLocalHits();
	}

	public void sendView(String screenName) {
		// The screen name is set on the tracker itself under "&cd", so it stays attached to later
		// hits from this tracker until it is set again.
		mTracker.set("&cd", screenName);
		mTracker.send(MapBuilder.createAppView().build());
	}
	
	public void sendEvent(String category, String action, String label, long value) {
		mTracker.send(MapBuilder.createEvent(category, action, label, value).build());
	}
	
	public void sendEvent(String category, String action, String label) {
		sendEvent(category, action, label, 1L);
	}
	
	public void setUserDimension() {
		BaseApplication.UserDimension dimension = mApp.getUserDimension();
		// set custom dimension data before data be send !!!
		mTracker.set(Fields.customDimension(1), dimension.id + "_" + dimension.date);
	}
	
	public void setChannelDimension() {
		// set custom dimension data before data be send !!!
		mTracker.set(Fields.customDimension(2), mApp.getAppChannel());
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mImgFetcher != null) {
			// Any pause is lifted before pending tasks are told to exit early, and onResume turns
			// early exit off again. The fetcher is non-null only after getImgFetcher has been
			// called.
			mImgFetcher.setPauseWork(false);
			mImgFetcher.setExitTasksEarly(true);
		}
		MobclickAgent.onPause(this);
		// Page end is reported only for a non-empty title, which pairs it with the onPageStart
		// call in onResume.
		if (! TextUtils.isEmpty(titleStrValue)) {
			MobclickAgent.onPageEnd(titleStrValue);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mImgFetcher != null) {
			mImgFetcher.setExitTasksEarly(false);
		}
		// Marks the app active on every resume; onStop clears the flag only when no process of
		// this package has foreground importance.
		mApp.OnAppInForeground();
		MobclickAgent.onResume(this);
		if (! TextUtils.isEmpty(titleStrValue)) {
			onPageStart(titleStrValue);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Checked after this activity stops. While this package's process is still in the
		// foreground the flag stays set; otherwise it is cleared.
		if (!isAppOnForeground()) {
			// app 已经进入后台
			mApp.OnAppInBackground();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mImgFetcher != null) {
			// Releases the cache that getImgFetcher attached.
			mImgFetcher.closeCache();
		}
		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
		}
	}

	public void setAppTitle() {
		// Retried here because the lookup in onCreate can come back null. A click on the title
		// finishes this activity.
		if (mApptitle == null) {
			mApptitle = (AppTitle) findViewById(R.id.appTitle);
		}
		if (mApptitle != null) {
			mApptitle.setOnTitleClickListener(new AppTitle.OnTitleClickListener() {
				@Override
				public void onTitleClick(View v) {
					BaseActivity.this.finish();
				}
			});
		}
	}

	public void onNightModeChangedEvent(OnNightModeChangedEvent changeEvent) {
		if (changeEvent != null) {
			setNightMode(changeEvent.nightValue);
		}
	}
	
	public void setNightMode(int nightValue) {
		try {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Brightness is the value divided by 255. For example, 128 gives about 0.50, while 0
			// or any negative value is raised to 1 and gives the dimmest level, 1/255. Errors from
			// the window are ignored.
			lp.screenBrightness = (nightValue <= 0 ? 1 : nightValue) / 255f;
			getWindow().setAttributes(lp);
		} catch (Exception e) {
		}
	}

	public ImageFetcher getImgFetcher(int defSize) {
		return getImgFetcher(defSize, defSize);
	}

	public ImageFetcher getImgFetcher(int defSizeWidth, int defSizeHeight) {
		// Built once per activity: the size from the first call is kept and later size arguments
		// are ignored. The memory cache gets a quarter share and the disk cache uses
		// IMAGE_CACHE_DIR.
		if (mImgFetcher == null) {
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
			cacheParams.setMemCacheSizePercent(IMAGE_CACHE_MEMERY_PERCENTS);
			mImgFetcher = new ImageFetcher(this, defSizeWidth, defSizeHeight);
			mImgFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		}
		return mImgFetcher;
	}

	public StatusTip getStatusTip() {
		// One StatusTip per activity; BaseFragment.getStatusTip hands this same instance to
		// fragments.
		if (mStatusTip == null) {
			mStatusTip = new StatusTip(this);
		}
		return mStatusTip;
	}

	@Override
	public void finish() {
		super.finish();
	}

	public boolean clearStore() {
		// The store methods use this activity's own preferences file, which is separate for each
		// activity class. They commit synchronously and return whether the write succeeded.
		return getPreferences(Context.MODE_PRIVATE).edit().clear().commit();
	}

	public boolean removeStore(String _key) {
		return getPreferences(Context.MODE_PRIVATE).edit().remove(_key)
				.commit();
	}

	public boolean saveStore(String _key, int _value) {
		return getPreferences(Context.MODE_PRIVATE).edit().putInt(_key, _value)
				.commit();
	}

	public boolean saveStore(String _key, long _value) {
		return getPreferences(Context.MODE_PRIVATE).edit()
				.putLong(_key, _value).commit();
	}

	public boolean saveStore(String _key, String _value) {
		return getPreferences(Context.MODE_PRIVATE).edit()
				.putString(_key, _value).commit();
	}

	public String getString(String _key) {
		// Missing keys read as null here and as 0 from getInt and getLong.
		return getPreferences(Context.MODE_PRIVATE).getString(_key, null);
	}

	/**
	 * @param key
	 * @return value.trim
	 */
	public String getTrimString(String key) {
		String value = getString(key);
		return value != null ? value.trim() : null;
	}

	public int getInt(String _key) {
		return getPreferences(Context.MODE_PRIVATE).getInt(_key, 0);
	}

	public long getLong(String _key) {
		return getPreferences(Context.MODE_PRIVATE).getLong(_key, 0);
	}

	@SuppressWarnings("unchecked")
	public <E extends View> E getViewById(int id) {
		try {
			// E is erased, so this cast is not checked at this point; a wrong view type throws
			// ClassCastException where the caller assigns the result.
			return (E) findViewById(id);
		} catch (ClassCastException ex) {
			throw ex;
		}
	}

	/**
	 * 判断应用程序显示在前台
	 * @return true：是 false：否
	 */
	public boolean isAppOnForeground() {
		boolean isOnForeground = false;
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list is treated as not in the foreground.
		if (appProcesses == null) {
			return isOnForeground;
		}
		// A match needs a process whose name equals the package name and whose importance is
		// foreground; processes with any other name do not count.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isOnForeground = true;
				break;
			}
		}
		return isOnForeground;
	}
	
	/**
	 * Static wrappers that let callers without an instance report Umeng page timing.
	 */
	public static void onPageStart(String pageName) {
		MobclickAgent.onPageStart(pageName);
	}
	
	public static void onPageEnd(String pageName) {
		MobclickAgent.onPageEnd(pageName);
	}
}
