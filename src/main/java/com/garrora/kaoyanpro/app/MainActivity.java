/*
 * Hosts the app's three main screens (home, conversations, user center) as tabs in a TabHost
 * driven by a custom radio group along the bottom. Clicks on a tab's surrounding layout are turned
 * into radio checks, and onCheckedChanged switches the tab. EventBus handlers registered in
 * onCreate keep the red badge counts current from notice, login and chat-message events. Intent
 * extras arriving in onCreate or onNewIntent may carry a push payload or chat target, which route
 * to a tab, a browser screen or a chat screen. init must run before initViews, because the tab
 * contents and the push reporter are created there.
 */
package com.garrora.kaoyanpro.app;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.igexin.sdk.PushManager;
import com.daldaza.BaseActivity;
import com.garrora.huanxinchat.ChatActivity;
import com.garrora.huanxinchat.ConversationActivity;
import com.garrora.huanxinchat.DemoHXSDKHelper;
import com.garrora.huanxinchat.model.HuanXinDataModel;
import com.garrora.huanxinchat.model.OnNewHuanXinMessageEvent;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.HomeNoticeModel;
import com.garrora.kaoyanpro.model.OnHaveHomeNoticeEvent;
import com.garrora.kaoyanpro.model.OnLoginChangedEvent;
import com.garrora.kaoyanpro.model.PushDataModel;
import com.garrora.kaoyanpro.util.PushEventSendToServer;
import com.garrora.kaoyanpro.widget.CustomRadioGroup;
import com.garrora.kaoyanpro.widget.CustomToast;

import de.greenrobot.event.EventBus;

@SuppressWarnings({ "deprecation", "unchecked" })
public class MainActivity extends ActivityGroup implements
		CustomRadioGroup.OnCheckedChangeListener, View.OnClickListener {
	private TabHost tabHost;
	private RadioButton seflBtn; // 个人中心
	private RadioButton homeBtn; // 左侧那个Tab的按钮
	private CustomRadioGroup radioGroup;
	private Intent homeIntent;
	private Intent infoIntent;
	private Intent selfIntent;

	// True for two seconds after the first back press; a second press inside that window finishes
	// the activity.
	private boolean mIsPrepareLogout;

	// Extra key under which a serialized PushDataModel arrives in a launching intent.
	public static final String PUSH_DATA_MODEL = "PUSH_DATA_MODEL";
	private PushDataModel mPushModel;
	private PushEventSendToServer pushEventSendToServer;
	// Extra key under which a serialized HuanXinDataModel arrives, naming the chat to open on
	// launch.
	public static final String HUANXIN_DATA_MODEL = "HUANXIN_DATA_MODEL";
	// Last notice received, kept so setNoticeShow can post it again when the user-center tab is
	// chosen.
	private HomeNoticeModel mNoticeModel;
	public ImageView mHomeNewImg;
	private TextView mHomeRedNum;// 首页消息数量（包括任务、订单数量，订单咨询，大厅等）
	private TextView mInfoPointNum;
	private TextView mSelfPointNum;// 我的消息条数

	private KYProApplication mcApp;

	private RelativeLayout mHomeLayout;
	private RelativeLayout mInfoLayout;
	private RelativeLayout mSelfLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintabhost);
		ShareSDK.initSDK(this);
		try {
			PushManager.getInstance().initialize(this.getApplicationContext());
		}catch (Exception e) {
		}
		init();
		initViews();

		checkBundleData(getIntent());
		checkHuanxinData(getIntent());
		
		// Each handler is registered by method name with the default bus, and any failure to
		// register is ignored.
		try {
			EventBus.getDefault().register(this,
					"onLoginChangedEvent");
			EventBus.getDefault().register(this,
					"onHaveHomeNoticeEventAsync");
			EventBus.getDefault().register(MainActivity.this,
					"onNewMessageReceive");
		} catch (Exception e) {

		}

		// Routes back clicks from the chat helper into this activity's onBackPressed, so they
		// follow the same double-press exit rule.
		DemoHXSDKHelper.mBackClick = new DemoHXSDKHelper.onBackClickInterface() {

			@Override
			public void onClickBack() {
				onBackPressed();
			}
		};
		mcApp.setAppOpenDate();
		// Both service requests go through sendStartService, which sends the type string as the
		// HANDLE_TYPE extra.
		sendStartService("HANDLE_PUTINFO");
		sendStartService("GET_HOME_NOTICE");//首页下拉通知
		
	}

	// The home badge shows the sum of four counters; for example hall 1, order 2, talk 0 and task
	// 0 show "3", and a sum of 0 hides it. The self badge follows pays alone. A false flag hides
	// only the home badge and leaves the self badge unchanged.
	public void onHaveHomeNoticeEventAsync(
			OnHaveHomeNoticeEvent event) {
		mNoticeModel = event.eventInfo;
		if (event.flag) {
			{// 底层首页数字设置tab
				int num = event.eventInfo.hall+event.eventInfo.order+event.eventInfo.talk+event.eventInfo.task;
				if(num>0){
					mHomeRedNum.setText(num+"");
					mHomeRedNum.setVisibility(View.VISIBLE);
				}else{
					mHomeRedNum.setVisibility(View.INVISIBLE);
				}
				
				if (event.eventInfo.pays > 0) {
					mSelfPointNum.setText(event.eventInfo.pays + "");
					mSelfPointNum.setVisibility(View.VISIBLE);
				} else {
					mSelfPointNum.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			mHomeRedNum.setVisibility(View.INVISIBLE);
		}
	}

	// Asks the service to handle user info again on every login change; on logout it opens the
	// login screen with IS_FROM_START_LOGIN set and finishes this activity.
	public void onLoginChangedEvent(OnLoginChangedEvent loginEvent) {
		sendStartService("HANDLE_PUTINFO");
		if (loginEvent != null && loginEvent.isLoginOut) {
			Intent goIntent = new Intent(MainActivity.this,
					LoginActivity.class);
			goIntent.putExtra("IS_FROM_START_LOGIN", true);
			startActivity(goIntent);
			finish();
		}
		
	}

	// Builds the three tab intents and the push reporter, which initViews and checkBundleData use.
	private void init() {
		homeIntent = new Intent(this, HomeActivity.class);
		infoIntent = new Intent(this, ConversationActivity.class);
		selfIntent = new Intent(this, UserCenterActivity.class);
		mcApp = KYProApplication.getInstance();
		mcApp.getAppSettings().setIsHaveStartHome(true);
		// 设置header
		mcApp.setBaseHttpClientHeader();
		pushEventSendToServer = new PushEventSendToServer();
	}

	private void initViews() {
		tabHost = (TabHost) findViewById(R.id.mainactivity_maintabhost);
		// setup needs the ActivityGroup's LocalActivityManager because every tab's content is an
		// activity intent.
		tabHost.setup(this.getLocalActivityManager());

		tabHost.addTab(tabHost.newTabSpec("homeTab")
				.setIndicator("homeTab").setContent(homeIntent));
		tabHost.addTab(tabHost.newTabSpec("infoTab")
				.setIndicator("infoTab").setContent(infoIntent));
		tabHost.addTab(tabHost.newTabSpec("selfTab")
				.setIndicator("selfTab").setContent(selfIntent));

		homeBtn = (RadioButton) findViewById(R.id.mainactivity_button_home);
		seflBtn = (RadioButton) findViewById(R.id.mainactivity_button_self);
		mHomeLayout = (RelativeLayout) findViewById(R.id.mainactivity_button_home_layout);
		mInfoLayout = (RelativeLayout) findViewById(R.id.mainactivity_button_info_layout);
		mSelfLayout = (RelativeLayout) findViewById(R.id.mainactivity_button_self_layout);
		mInfoPointNum = (TextView) findViewById(R.id.activity_main_info_red);
		mSelfPointNum = (TextView) findViewById(R.id.activity_main_self_red);

		homeBtn.setChecked(true);
		tabHost.setCurrentTabByTag("homeTab");

		mHomeRedNum = (TextView) findViewById(R.id.activity_main_home_red);
		radioGroup = (CustomRadioGroup) findViewById(R.id.mainactivity_radiogroup);
		radioGroup.setOnCheckedChangeListener(this);
		mHomeLayout.setOnClickListener(this);
		mInfoLayout.setOnClickListener(this);
		mSelfLayout.setOnClickListener(this);

		// Sets the initial conversation badge; when the count is positive only the text is set,
		// and the view keeps its layout visibility.
		int num = KYProApplication.getInstance()
				.getUnreadMessageCount();
		if (num > 0) {
			mInfoPointNum.setText(num + "");
		} else {
			mInfoPointNum.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so no bus event reaches this activity's views after
		// it is gone.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Each layout click only checks the matching radio button; the tab itself is switched in
		// onCheckedChanged.
		switch (v.getId()) {
		case R.id.mainactivity_button_home_layout:
			radioGroup.check(R.id.mainactivity_button_home);
			break;
		case R.id.mainactivity_button_info_layout:
			radioGroup.check(R.id.mainactivity_button_info);
			break;
		case R.id.mainactivity_button_self_layout:
			radioGroup.check(R.id.mainactivity_button_self);
			break;
		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(CustomRadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.mainactivity_button_home:
			tabHost.setCurrentTabByTag("homeTab");
			break;
		case R.id.mainactivity_button_info:
			tabHost.setCurrentTabByTag("infoTab");
			break;
		case R.id.mainactivity_button_self:
			tabHost.setCurrentTabByTag("selfTab");
			// Choosing the user-center tab posts the cached notice again so its badge is
			// refreshed.
			setNoticeShow();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// First press shows a toast and arms the flag, and a Handler clears it after 2000 ms; a
		// second press before then finishes the activity.
		if (mIsPrepareLogout) {
			finish();
		} else {
			CustomToast.makeText(getApplicationContext(),
					R.string.info_system_close_string, Toast.LENGTH_SHORT);
			mIsPrepareLogout = true;
			// 启动并延迟执行 2秒
			android.os.Handler handler = new android.os.Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mIsPrepareLogout = false;
				}
			}, 2000);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newer intent before its extras are
		// checked.
		setIntent(intent);
		checkBundleData(intent);
		checkHuanxinData(intent);
	}

	// When the extras hold a chat model, opens a chat with its user id, type and nickname; with no
	// extras or no model nothing happens.
	private void checkHuanxinData(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			HuanXinDataModel mHuanxinModel = (HuanXinDataModel) bundle
					.getSerializable(HUANXIN_DATA_MODEL);
			if (mHuanxinModel != null) {
				ChatActivity.startChatActivity(MainActivity.this,
						mHuanxinModel.toUserId, "1",
						mHuanxinModel.toUserType, mHuanxinModel.nickname);

			}
		}
	}

	// Reports each arriving push model to the server, then maps its type: HOME_PAGE checks the
	// home button, APP_URL opens the browser with the model attached, USERCENTER checks the self
	// button. An unknown type maps to null and is ignored.
	private void checkBundleData(Intent intent) {// 接受PushDataModel
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			Intent goIntent;
			mPushModel = (PushDataModel) bundle.getSerializable(PUSH_DATA_MODEL);
			if (mPushModel != null) {
				pushEventSendToServer.sendToServer(this, mPushModel, true);
				PushDataModel.PushDataTypeEnum mPushEnum = mPushModel
						.getPushDataType(mPushModel.type);
				if(mPushEnum!=null){
					switch (mPushEnum) {
					case HOME_PAGE:
						homeBtn.setChecked(true);
						break;
					case APP_URL:
						 goIntent = new Intent(MainActivity.this,
								BrowserActivity.class);
						goIntent.putExtra(Constant.IS_TURN_FROM_PUSH, true);
						goIntent.putExtra(Constant.TURN_FROM_PUSH_DATA, mPushModel);
						startActivity(goIntent);
						break;
					case USERCENTER:
						seflBtn.setChecked(true);
						break;
					default:
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Calls gaDispatchLocalHits on the current tab's activity when it is a BaseActivity;
			// any exception here is swallowed.
			if (tabHost != null && tabHost.getCurrentTabView() != null) {
				if (tabHost.getCurrentView().getContext() instanceof BaseActivity) {
					((BaseActivity)tabHost.getCurrentView().getContext()).gaDispatchLocalHits();
				}
			}
		} catch (Exception e) {
		}
	}

	// Posts the cached model as a new event with flag true, so every subscriber, this activity
	// included, redraws its badges.
	private void setNoticeShow() {
		// Nothing to show again before the first notice has come.
		if (mNoticeModel == null) {
			return;
		}
		OnHaveHomeNoticeEvent mNoticeEvent = new OnHaveHomeNoticeEvent();
		mNoticeEvent.flag = true;
		mNoticeEvent.eventInfo = mNoticeModel;
		EventBus.getDefault().post(mNoticeEvent);

	}

	/**
	 * 启动 HandlePushService
	 * 
	 * @param handleType 交给服务处理的类型，如 HANDLE_PUTINFO、GET_HOME_NOTICE
	 */
	private void sendStartService(String handleType) {
		Intent serviceIntent = new Intent(MainActivity.this,
				HandlePushService.class);
		serviceIntent.putExtra("HANDLE_TYPE", handleType);
		startService(serviceIntent);
	}


	// Reads the unread count from the application again on every chat-message event and shows it,
	// or hides the badge when it is 0.
	public void onNewMessageReceive(OnNewHuanXinMessageEvent event) {
		if (event != null) {
			int num = KYProApplication.getInstance().getUnreadMessageCount();
			if (num > 0) {
				mInfoPointNum.setVisibility(View.VISIBLE);
				mInfoPointNum.setText(num + "");
			} else {
				mInfoPointNum.setVisibility(View.INVISIBLE);
			}
		}
	}

}
