/*
 * Shows the registration screen by placing a RegisterFragment in the layout's register_fragment
 * container and configuring the title bar so that its left button closes the screen. The activity
 * subscribes to the default EventBus in onCreate and unsubscribes in onDestroy. An
 * OnRegisterFinishEvent, which RegisterFragment posts once registration and any avatar upload are
 * done, closes the activity.
 */
package com.garrora.kaoyanpro.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.daldaza.BaseSwipeActivity;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.OnRegisterFinishEvent;
import com.garrora.kaoyanpro.widget.MyAppTitle;

import de.greenrobot.event.EventBus;

public class RegisterActivity extends BaseSwipeActivity{
	
	private MyAppTitle mNewAppTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);  
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 默认隐藏软键盘
        setSwipeBackEnable(false);
		setMyAppTitle();
		RegisterFragment registerFragment = new RegisterFragment();
		// The fragment calls getArguments().getBoolean on this Bundle, so it must not be null;
		// left empty, the authorize flag reads as false.
		registerFragment.setArguments(new Bundle());
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.register_fragment, registerFragment);
		ft.commit();
		// 注册EventBus
		try {
			// The handler is found by the method name given here; any exception from registering
			// is swallowed, and the screen then never closes itself on finish.
			EventBus.getDefault().register(this, "onRegisterFinishEventEvent");
		} catch (Exception e) {
		}
	}
	
	/**
	 * A null event is ignored.
	 */
	public void onRegisterFinishEventEvent(OnRegisterFinishEvent registerFinishEventEvent){
		if (registerFinishEventEvent == null) {
		} else {
			onBackPressed();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Only finishes the activity; the title bar's left button and the finish event both come
		// through here.
		finish();
	}
	
	private void setMyAppTitle(){
		try {
			mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
			mNewAppTitle.initViewsVisible(true,false, true, false, true);
			mNewAppTitle.setLeftButton(0, "");
			mNewAppTitle.setAppTitle(getString(R.string.activity_register_title_string));
			mNewAppTitle.setRightButtonTitleOrImage(true, Constant.BLANK,0);
			mNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
				
				@Override
				public void onLeftButtonClick(View v) {
					onBackPressed();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
