/*
 * Collects user feedback and posts it to the suggestion interface. The form shows the device brand
 * and model, OS release and app version, and fills the contact field from saved settings. A click
 * on the commit view checks that the message is not empty, and postSuggestion then requires a
 * contact, saves it, and sends the request once at a time. A positive state in the reply is
 * recorded locally with the current time. The screen then closes, and it opens the reply list
 * first unless it was started with the IS_RANK extra.
 */
package com.garrora.kaoyanpro.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.daldaza.BaseHttpClient;
import com.daldaza.BaseSwipeActivity;
import com.daldaza.http.KYRequestParams;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.httpinterface.InterfaceResponseBase;
import com.garrora.kaoyanpro.util.AppSettings;
import com.garrora.kaoyanpro.util.MCSqliteHelper;
import com.garrora.kaoyanpro.util.MyCommonUtil;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.util.Utility;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;

public class SuggestionActivity extends BaseSwipeActivity implements View.OnClickListener{
	/**
	 * Intent extra key; when true, a successful submission just closes the screen instead of also
	 * opening the reply list.
	 */
	public static final String IS_RANK = "rank";
	private AppSettings appSettings;	
	private EditText mSendMessage;
	private TextView mDevice;
	private TextView mOs;
	private TextView mAppVersion;
	private TextView mCommitTextView;
	private MyCommonUtil myCommonUtil = new MyCommonUtil();
	private Utility utility = new Utility();
	/**
	 * Set in onStart and cleared in onFinish of the post handler, so while a request is in flight
	 * further submits do nothing.
	 */
	private boolean isSending = false;
	private MyAppTitle mNewAppTitle; // 公用顶部导航栏
	private EditText mContactEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
		// Swipe-to-go-back is turned off for this form, so leaving goes through onBackPressed.
		setSwipeBackEnable(false);
		initView();
		initData();
		setMyAppTitle();
		titleStrValue = getString(R.string.suggestion_title_string);
	}
	
	private void initView() {
		mSendMessage = (EditText) findViewById(R.id.suggection_say_edittext);
		mDevice = (TextView) findViewById(R.id.suggection_say_tvDevice);
		mOs = (TextView) findViewById(R.id.suggection_say_tvOs);
		mAppVersion = (TextView) findViewById(R.id.suggection_say_tvVersion);
		mCommitTextView = (TextView) findViewById(R.id.suggection_commit_textview);
		mContactEditText = (EditText) findViewById(R.id.suggection_contact_edittext);
		mCommitTextView.setOnClickListener(this);
	}
	
	private void initData() {
		appSettings = AppSettings.getInstance(this
				.getApplicationContext());
		mDevice.setText("设备: " + android.os.Build.BRAND + " "+ android.os.Build.MODEL);
		mOs.setText("系统: " + android.os.Build.VERSION.RELEASE);
		mAppVersion.setText("客户端版本: " + CheckVersion.getVersionName(this));
		// Prefills the last contact saved by postSuggestion, so returning users need not type it
		// again.
		mContactEditText.setText(appSettings.getSuggestContact());
	}

	/*
	 * 设置公用顶部栏
	 */
	private void setMyAppTitle() {
		try {
			mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
			mNewAppTitle.initViewsVisible(true, false, true, false, true);
			mNewAppTitle.setLeftButton(0, "");
			mNewAppTitle
					.setAppTitle(getString(R.string.suggestion_title_string));
			mNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {

				@Override
				public void onLeftButtonClick(View v) {
					// Fast repeated taps on the title buttons are dropped by
					// TimeUtil.isFastDoubleClick before any navigation.
					if (TimeUtil.isFastDoubleClick()) {
						return;
					} else {
						onBackPressed();
					}

				}
			});
			mNewAppTitle.setRightButtonTitleOrImage(true, getString(R.string.suggestion_title_mysuggest_string), 0);
			mNewAppTitle.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener() {

						@Override
						public void OnRightButtonClick(View v) {
							if (TimeUtil.isFastDoubleClick()) {
								return;
							} else {
								goToSuggestList();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 跳转到答复列表页面 */
	private void goToSuggestList() {
		Intent intent = new Intent(this,SuggestionReplayActicity.class);
		startActivity(intent);
	}
	
	/** 发送意见 */
	private void postSuggestion(String mess) {
		if (!isSending) {
			String suggestUrl = new Constant().INTERFACE_URL_SUGGESTION;
			// The network type label has all spaces removed before it is sent as oswlan.
			String netFlag = utility.getWifiOr2gOr3G(
					getApplicationContext()).replaceAll(" ", "");
			KYRequestParams params = new KYRequestParams();
			params.put("oswlan", netFlag);
			params.put("ossystem", "android");
			params.put("appversion", CheckVersion.getVersionName(this));
			params.put("osversion", android.os.Build.VERSION.RELEASE);
			params.put("content", mess);
			params.put("type", Constant.SUGGESTION_TYPE);
			String contactStr = mContactEditText.getEditableText().toString();
			// A contact is required: without one no request is made and only a toast asks for it;
			// with one it is saved to settings before posting.
			if(!TextUtils.isEmpty(contactStr)){
				params.put("contact", contactStr);
				appSettings.setSuggestContact(contactStr);
			
				BaseHttpClient.post(suggestUrl, params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								super.onStart();
								isSending = true;
								getStatusTip().showProgress();
							}
		
							@Override
							public void onFailure(Throwable error, String content) {
								CustomToast.makeText(SuggestionActivity.this,
										R.string.info_connect_server_fail, Toast.LENGTH_SHORT);
							}
		
							@Override
							public void onFinish() {
								getStatusTip().hideProgress();
								isSending = false;
							}
		
							@Override
							public void onSuccess(int statusCode, String content) {
								// Only status 200 with a non-empty body is parsed; any other
								// success status is ignored without feedback.
								if (statusCode == 200) {
									if (content != null && !TextUtils.isEmpty(content))
										parseJsonResult(content);
								}
							}
						});
			}else{
				CustomToast.makeText(this, "请留下一个联系方式吧", 1000);
			}
		}
	}

	private void parseJsonResult(String result) {
		try {
			// When KYProApplication.isServerUpdate is set after this server-version check, the
			// reply is not processed further.
			myCommonUtil.doCheckServerVersion(result, this);
			if (!KYProApplication.isServerUpdate) {
				InterfaceResponseBase resultModel = gson.fromJson(result,
						InterfaceResponseBase.class);
				// state must parse as an integer; for example "12" is stored and reported as
				// success, "0" shows errmsg, and a non-number throws and lands in the JSON-error
				// toast below.
				if (Integer.parseInt(resultModel.state) > 0) {
					
					MCSqliteHelper.insertSuggestionItem(resultModel.state,System.currentTimeMillis());
					CustomToast.makeText(SuggestionActivity.this,
							getString(R.string.info_suggestion_sccuess), Toast.LENGTH_SHORT);
					
					//如果不是评分提交意见，就跳转到回复页面，否则直接关闭
					if(!getIntent().getBooleanExtra(IS_RANK, false)){
						goToSuggestList();
					}
					finish();
					
				} else {
					CustomToast.makeText(SuggestionActivity.this,
							resultModel.errmsg, Toast.LENGTH_SHORT);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			CustomToast.makeText(SuggestionActivity.this,
					getString(R.string.info_json_error), Toast.LENGTH_SHORT);
		}
	}
	@Override
	public void onBackPressed() {	
		// While the progress tip is showing, back cancels this context's requests and keeps the
		// screen open; a further back finishes it.
		if(getStatusTip().isShowing()){
			BaseHttpClient.cancelRequest(this);
			getStatusTip().hideProgress();
		}else {
			finish();
		}
		
	}

	@Override
	public void onClick(View v) {
		if (TimeUtil.isFastDoubleClick()) {
			return;
		} else {
			switch (v.getId()) {
			case R.id.suggection_commit_textview:
				
				String mess = mSendMessage.getEditableText().toString();
				// An empty message is rejected with a toast before any contact check or network
				// call.
				if(TextUtils.isEmpty(mess)){
					CustomToast.makeText(this, getString(R.string.suggestion_null_message_string),Toast.LENGTH_SHORT);
				}else{
					postSuggestion(mess);
				}
				break;
			default:
				break;
			}
		}
	}
}
