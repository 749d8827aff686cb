/*
 * Hosts a login pane and a register pane, each backed by a fragment built in init, with a chooser
 * overlay shown on top. Tapping a chooser row checks its radio button. onCheckedChanged then
 * highlights that row, and after 200 ms showLogin hides the overlay and reveals one pane; the top
 * tabs call showLogin directly. The activity subscribes to login-changed and register-finished
 * events on the default EventBus and closes itself when either arrives, unregistering in
 * onDestroy. A back press first dismisses a visible progress tip and cancels this activity's HTTP
 * requests before it closes the screen.
 */
package com.garrora.kaoyanpro.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.daldaza.BaseHttpClient;
import com.daldaza.BaseSwipeActivity;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.OnLoginChangedEvent;
import com.garrora.kaoyanpro.model.OnRegisterFinishEvent;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.CustomRadioGroup;
import com.garrora.kaoyanpro.widget.CustomTextviewWithEmptyLine;
import com.garrora.kaoyanpro.widget.MyAppTitle;

import de.greenrobot.event.EventBus;

public class LoginBindActivity extends BaseSwipeActivity implements View.OnClickListener, CustomRadioGroup.OnCheckedChangeListener {

	private CustomTextviewWithEmptyLine mLogin,mRegister;
	private LinearLayout mLoginLayout,mRegisterLayout;
	private LoginFragment loginFragment;
	private RegisterFragment registerFragment;
	private MyAppTitle mNewAppTitle;
	private LinearLayout mSelectBackLayout;
	private RelativeLayout mSelectLayout;
	private RadioButton mSelectLoginBtn,mSelectRegisterBtn;
	private CustomRadioGroup mRaidoGroup;
	private LinearLayout mSelectLoginLayout,mSelectRegisterLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginbind);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Swipe-to-go-back is off, so the screen is left only through onBackPressed or the event
		// handlers' finish calls.
		setSwipeBackEnable(false);
		// initLayout must run before init, because init writes the tab labels into mLogin and
		// mRegister, which initLayout looks up.
		initLayout();
		init();
		setMyAppTitle();
		try {
			// Both registrations use EventBus's named-method form, and each try block swallows its
			// own failure, so one failed subscription does not stop the other or the rest of
			// onCreate.
			EventBus.getDefault().register(this, "onNewsLanMuOrLoginChangedEvent");
		} catch (Exception e) {
		}
		try {
			EventBus.getDefault().register(this, "onRegisterFinishEventEvent");
		} catch (Exception e) {
		}
		titleStrValue = getString(R.string.activity_loginbind_title_string);
	}
	/**
	 * Any non-null register-finished event closes the screen, whichever pane is showing.
	 */
	public void onRegisterFinishEventEvent(OnRegisterFinishEvent registerFinishEventEvent){
		if(registerFinishEventEvent!=null){
			finish();
		}
	}
	public void onNewsLanMuOrLoginChangedEvent(OnLoginChangedEvent lanmuEvent){
		// A login change closes the screen only while the register pane is hidden; with register
		// showing, the event is ignored and that pane stays open.
		if(lanmuEvent!=null&&lanmuEvent.isLoginChanged&&mRegisterLayout.getVisibility()!=View.VISIBLE){
			finish();
		}
	}
	private void initLayout(){
		mLogin=(CustomTextviewWithEmptyLine)findViewById(R.id.activity_loginbind_login);
		mRegister=(CustomTextviewWithEmptyLine)findViewById(R.id.activity_loginbind_register);
		mLoginLayout=(LinearLayout)findViewById(R.id.activity_loginbind_loginlayout);
		mRegisterLayout=(LinearLayout)findViewById(R.id.activity_loginbind_registerlayout);
		mSelectBackLayout=(LinearLayout)findViewById(R.id.activity_loginbind_selectlayout_back);
		mSelectLayout=(RelativeLayout)findViewById(R.id.activity_loginbind_selecttypelayout);
		mSelectLoginLayout=(LinearLayout)findViewById(R.id.activity_loginbind_selectlogin_layout);
		mSelectLoginBtn=(RadioButton)findViewById(R.id.activity_loginbind_selectlogin_radiobtn);
		mSelectRegisterBtn=(RadioButton)findViewById(R.id.activity_loginbind_selectregister_radiobtn);
		mSelectRegisterLayout=(LinearLayout)findViewById(R.id.activity_loginbind_selectregister_layout);
		mRaidoGroup=(CustomRadioGroup)findViewById(R.id.activity_loginbind_select_radiogroup);
		mRaidoGroup.setOnCheckedChangeListener(this);
		mLogin.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mSelectBackLayout.setOnClickListener(this);
		mSelectLoginLayout.setOnClickListener(this);
		mSelectRegisterLayout.setOnClickListener(this);
		// Drawable alpha runs from 0 to 255, so 160 leaves the back layer about 63% opaque.
		mSelectBackLayout.getBackground().setAlpha(160);
	}
	private void init(){
		//登录
		loginFragment=new LoginFragment();
		Bundle bd=new Bundle();
		// Setting the flag to true makes LoginFragment add the bind parameters to its login
		// request; the register fragment below gets the same key written as a literal string.
		bd.putBoolean(LoginFragment.IS_AUTHORRIZE_SUCCESS, true);
		loginFragment.setArguments(bd);
		//注册
		registerFragment=new RegisterFragment();
		Bundle rd=new Bundle();
		rd.putBoolean("IS_AUTHORRIZE_SUCCESS", true);
		registerFragment.setArguments(rd);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// One transaction places both fragments in their own containers, and the pane visibility
		// set in showLogin decides which one is seen.
		ft.replace(R.id.activity_loginbind_loginfragment, loginFragment);
		ft.replace(R.id.activity_loginbind_registerfragment, registerFragment);
		ft.commit();
		mLogin.setTextViewContent(getString(R.string.activity_loginbind_login_string));
		mRegister.setTextViewContent(getString(R.string.activity_loginbind_register_string));
	}
	/**
	 * 顶部标题
	 */
	private void setMyAppTitle(){
		try {
			mNewAppTitle=(MyAppTitle)findViewById(R.id.myNewAppTitle);
			mNewAppTitle.initViewsVisible(true, false, true, false, true);
			mNewAppTitle.setLeftButton(0, "");
			mNewAppTitle.setAppTitle(getString(R.string.activity_loginbind_title_string));
			mNewAppTitle.setRightButtonTitleOrImage(true, Constant.BLANK, 0);
			mNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
				@Override
				public void onLeftButtonClick(View view) {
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
	@Override
	public void onBackPressed() {
		// Only the progress tip of the visible pane is checked. If it is showing, back just hides
		// it and cancels requests tagged with this activity, so a second press is needed to leave.
		if(mLoginLayout.getVisibility()==View.VISIBLE&&loginFragment!=null&&loginFragment.getStatusTip().isShowing()){
	    	loginFragment.getStatusTip().hideProgress();
	    	BaseHttpClient.cancelRequest(LoginBindActivity.this);
	    }else if(mRegisterLayout.getVisibility()==View.VISIBLE&&registerFragment!=null&&registerFragment.getStatusTip().isShowing()){
	    	registerFragment.getStatusTip().hideProgress();
	    	BaseHttpClient.cancelRequest(LoginBindActivity.this);
	    }else {
	    	finish();
		}
	}
	@Override
	public void onClick(View v) {
		// Returns early when isFastDoubleClick reports true, dropping rapid repeat taps.
		if(TimeUtil.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.activity_loginbind_login:
			showLogin(true);
			break;
		case R.id.activity_loginbind_register:
			showLogin(false);
			break;
		case R.id.activity_loginbind_selectlogin_layout:
			// Checking the button fires onCheckedChanged, which switches the pane after a delay
			// rather than here.
			mSelectLoginBtn.setChecked(true);
			break;
		case R.id.activity_loginbind_selectregister_layout:
			mSelectRegisterBtn.setChecked(true);
			break;
		default:
			break;
		}
	}
	private void showLogin(boolean isShowLogin){
		// The chooser overlay is hidden on every call, so once a pane is picked the overlay does
		// not return.
		mSelectLayout.setVisibility(View.GONE);
		if(isShowLogin){
			mLogin.setIsSelected(true);
			mRegister.setIsSelected(false);
			mLoginLayout.setVisibility(View.VISIBLE);
			mRegisterLayout.setVisibility(View.GONE);	
		}else {
			mLogin.setIsSelected(false);
			mRegister.setIsSelected(true);
			mLoginLayout.setVisibility(View.GONE);
			mRegisterLayout.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onCheckedChanged(CustomRadioGroup group, int checkedId) {
		// Both rows are reset to white first, so only the newly checked row keeps the highlight
		// colour.
		mSelectLoginLayout.setBackgroundResource(R.color.white);
		mSelectRegisterLayout.setBackgroundResource(R.color.white);
		switch (checkedId) {
		case R.id.activity_loginbind_selectlogin_radiobtn:
			mSelectLoginLayout.setBackgroundResource(R.color.login_bind_select_type_background);
			doSelectLogin(true);
			break;
		case R.id.activity_loginbind_selectregister_radiobtn:
			mSelectRegisterLayout.setBackgroundResource(R.color.login_bind_select_type_background);
			doSelectLogin(false);
			break;

		default:
			break;
		}
	}
	private void doSelectLogin(final boolean isLogin){
		// The Handler is created on the UI thread, so showLogin runs there 200 ms later, leaving
		// the highlighted row visible briefly before the overlay goes.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showLogin(isLogin);
			}
		}, 200);
	}
}
