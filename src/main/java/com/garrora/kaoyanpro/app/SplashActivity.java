/*
 * Runs the launch sequence. After setting up the splash layout and adding a home-screen shortcut
 * once, it either routes straight on when offline or starts a version check whose message 0 on the
 * handler starts the auto-login path. That path clears the stored user when the session cookie is
 * missing, then refreshes the saved user from the server. checkFinish picks MainActivity or
 * LoginActivity. goToActivity first shows the install guide when settings ask for it for this
 * version code, parking the target in turnToClass until guideFinish resumes routing.
 */
package com.garrora.kaoyanpro.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.daldaza.BaseActivity;
import com.daldaza.BaseHttpClient;
import com.daldaza.util.Logger;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.adapter.GuideFragmentPagerAdapter;
import com.garrora.kaoyanpro.model.UserBasicInfoModel;
import com.garrora.kaoyanpro.model.httpinterface.LoginResponse;
import com.garrora.kaoyanpro.util.AppSettings;
import com.garrora.kaoyanpro.util.MCSqliteHelper;
import com.garrora.kaoyanpro.util.Utility;
import com.garrora.kaoyanpro.util.VersionUtil;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Iterator;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class SplashActivity extends BaseActivity{
	private ImageView mSplashTop;
	private ImageView mSplashButtom;
	// 是否更新用户信息成功
	private boolean isUpdateUserInfoSuccess = false;
	private KYProApplication mcApp;
	/**
	 * Only message code 0 starts the login path through doSplash; any other code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				doSplash();
			}
				break;
			default:
				break;
			}
		}
	};
	// 版本检测
	private CheckVersion checkVersion;
	private Utility utility = new Utility();
	
	GuideFragmentPagerAdapter adapter;
	CirclePageIndicator mIndicator;
	ViewPager mViewPager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		
		initView();
		initData();
		
		try{
		// Offline, no user refresh happens, so isUpdateUserInfoSuccess stays false and checkFinish
		// always sends the user to LoginActivity.
		if(!utility.isNetWorkEnabled(this)){
			//没有网络
			CustomToast.makeText(getApplicationContext(), R.string.info_network_fail, 1000);
			checkFinish();
		}else{
			// Routing continues only when the handler above receives message 0.
			new CheckVersion(this).checkVersionOnStart(handler);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		setChannelDimension();
		setUserDimension();
		titleStrValue = getString(R.string.activity_splash_title_string);
	}
	
	private void initView(){
		setContentView(R.layout.activity_splash);
		mSplashButtom = (ImageView) findViewById(R.id.activity_splash_bottom);
		mSplashTop = (ImageView) findViewById(R.id.activity_splash_top);
	}
	
	private void initData(){
		mcApp = KYProApplication.getInstance();
		checkVersion = new CheckVersion(this);
		try{
			Logger.e("kyApp.getAppSettings().isAddShortcut():" + mcApp.getAppSettings().isAddShortcut());
			Logger.e("Utility.hasShortcut(this):" + utility.hasShortcut(this));
			// The shortcut is added only when the setting says it was never added and none exists;
			// the flag is set first, and any exception here is swallowed so launch continues.
			if ((!mcApp.getAppSettings().isAddShortcut() && !utility.hasShortcut(this))) {
				mcApp.getAppSettings().setIsAddShortcut(true);
				utility.addShortcut(this);	
			}
			}catch(Exception  e){}
	}
	
	private void doSplash() {
		autoLogin();	
	}
	
	/*** 登录部分 **/
	private void autoLogin() {
		// Without a cookie named Constant.COOKIE_NAME the locally stored user is logged out, so
		// the uid check below then decides whether a refresh is attempted.
		if (!isExistCookie()) {
			MCSqliteHelper.logOutCurUser(mcApp);
		}
		UserBasicInfoModel curUser = mcApp.getCurUserBasicInfo();
		// Only a user with a non-empty uid is refreshed from the server; otherwise routing happens
		// at once.
		if (!TextUtils.isEmpty(curUser.uid)) {
			getUserBasicInfo();
		} else {
			checkFinish();
		}
	}

	private void getUserBasicInfo() {
		String urlStr = String.format(new Constant().INTERFACE_URL_GET_USERINFO,
				"");
			
		BaseHttpClient.get(urlStr, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					LoginResponse response = null;
					try {
						response = gson.fromJson(content,
								LoginResponse.class);
					} catch (Exception e) {
						CustomToast.makeText(
								SplashActivity.this,
								getString(R.string.info_json_error),
								1000);
					}
					// A reply counts as success only with a non-null body object and errcode "0";
					// then the user is saved to the database and to the application, and the
					// success flag is set for checkFinish.
					if (response != null && response.res != null
							&& "0".equals(response.errcode)) {
						Logger.e(response.res.toString());
						// 获取用户信息成功，保存或更新用户信息到表
						MCSqliteHelper.insertCurUser(response.res);
						mcApp.setCurUserBasicInfo(response.res);
						isUpdateUserInfoSuccess = true;
					}
				}
				// Runs after a parse failure or an empty body too, so the user is still routed, to
				// LoginActivity in that case.
				checkFinish();

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CustomToast.makeText(SplashActivity.this,
						getString(R.string.info_connect_server_fail),
						1000);
				checkFinish();
			}
		});
	}

	private void checkFinish() {
		
		UserBasicInfoModel curUser = mcApp.getCurUserBasicInfo();
		
		// Both conditions are needed: for example, a stored uid with a failed request still leads
		// to LoginActivity, and so does an empty uid after a successful refresh.
		if (!TextUtils.isEmpty(curUser.uid) && isUpdateUserInfoSuccess) {
			// 有用户信息，并且已经更新，则去Main页面吧~
			this.goToActivity(MainActivity.class);
		}else{
			// 为空则让用户登录
			this.goToActivity(LoginActivity.class);
		}		
	}
	
	/**
	 * Returns true on the first cookie whose name matches; a null or empty cookie list gives
	 * false.
	 */
	private Boolean isExistCookie() {
		Boolean isExist = false;

		List<Cookie> c = BaseHttpClient.getCookies();
		if (c != null && c.size() > 0) {
			for (Cookie co : c) {
				if (co.getName().equals(Constant.COOKIE_NAME)) {
					isExist = true;
					break;
				}
			}
		}
		return isExist;
	}
	
	/**
	 * 显示新手指导
	 */
	protected void showInstallGuide() {
		adapter = new GuideFragmentPagerAdapter(getSupportFragmentManager());
		// With no guide pages, guideFinish(true) routes on at once.
		if (adapter.getCount() > 0) {
			mViewPager = (ViewPager) findViewById(R.id.activity_splash_pager);
			mViewPager.setAdapter(adapter);
			mIndicator = (CirclePageIndicator) findViewById(R.id.activity_splash_indicator);
			mIndicator.setViewPager(mViewPager);
			VersionUtil.setViewGroupOverScrollMode(mViewPager, View.OVER_SCROLL_NEVER);

			mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {

					// The indicator is hidden on the last page and shown again when the user
					// swipes back; with 4 pages it disappears at position 3.
					if (position == adapter.getCount() - 1) {
						mIndicator.setVisibility(View.GONE);
					} else {
						mIndicator.setVisibility(View.VISIBLE);
					}

				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		} else {// 如果指导图是空的，直接跳到最后
			guideFinish(true);
		}
	}

	/**
	 * Looks the indicator up by id each time, so it works even before showInstallGuide has
	 * assigned mIndicator.
	 */
	public void setIndicatorVisibility(int isVisibility) {
		findViewById(R.id.activity_splash_indicator).setVisibility(isVisibility);
	}

	protected void guideFinish(boolean isSuccesed) {
		// The guide flag is cleared for the current version code only when isSuccesed is true,
		// before routing resumes through goToActivity with the stored target.
		if (isSuccesed) {
			mAppSettings.setInstallGuide(false,
					CheckVersion.getVersionCode(this));
		}
		goToActivity(turnToClass);
	}

	/**
	 * Static, so the target parked while the guide is showing is shared by every instance of this
	 * activity until it is replaced.
	 */
	private static Class<?> turnToClass = null;
	private AppSettings mAppSettings;

	private void goToActivity(Class<?> activity) {
		this.mAppSettings = KYProApplication.getInstance().getAppSettings();
		// When the guide is due, nothing is started yet; the target waits in turnToClass until
		// guideFinish calls back in here.
		if (mAppSettings.isInstallGuide(CheckVersion.getVersionCode(this))) {
			turnToClass = activity;
			showInstallGuide();
		} else {
			// The extra marks that the next screen was opened from the splash, and finish()
			// removes the splash from the back stack.
			Intent intent = new Intent();
			// 增加是否是从splash进入的标志
			intent.putExtra("IS_FROM_START_LOGIN", true);
			intent.setClass(this, activity);
			startActivity(intent);
			finish();
		}
	}
}
