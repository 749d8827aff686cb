/*
 * Shows the service-terms text fetched from the server. onCreate sets up the layout and title bar,
 * then makes one request through a Gson-typed handler whose success callback writes res.content
 * into the text view. The progress shown before the request is hidden in onFinish, and a failure
 * only shows a toast, leaving the text view unchanged.
 */
package com.garrora.kaoyanpro.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daldaza.BaseHttpClient;
import com.daldaza.BaseSwipeActivity;
import com.daldaza.cache.GsonHttpResponseHandler;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.httpinterface.AboutUsResponse;
import com.garrora.kaoyanpro.util.VersionUtil;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;

/**
 * @description 考研帮服务条款
 */
public class ServiceTermActivity extends BaseSwipeActivity {
	private ScrollView mScrollView;
	private TextView mTextView;
	private MyAppTitle mNewAppTitle;// 自定义标题栏
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
		setMyAppTitle();
		getTermInfo();
		titleStrValue = getString(R.string.term_of_service_title_string);
	}

	private void initLayout() {
		setContentView(R.layout.activity_term);
		mScrollView = (ScrollView) findViewById(R.id.activity_term_scrollview);
		mTextView = (TextView) findViewById(R.id.activity_term_textview);
		// Turns off the overscroll effect on the scrolling text.
		VersionUtil.setViewGroupOverScrollMode(mScrollView,View.OVER_SCROLL_NEVER);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void setMyAppTitle() {
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		mNewAppTitle.initViewsVisible(true, false, true, false, true);
		mNewAppTitle.setRightButtonTitleOrImage(true, Constant.BLANK, 0);
		mNewAppTitle.setAppTitle(getString(R.string.term_of_service_title_string));
		// The left title button goes through onBackPressed, so it behaves like the system back
		// key.
		mNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
			@Override
			public void onLeftButtonClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * @description 获取条款服务内容
	 */
	private void getTermInfo() {
		// Shown before the request and hidden in onFinish, which runs after both success and
		// failure.
		getStatusTip().showProgress();
		BaseHttpClient.get(new Constant().INTERFACE_URL_GET_TERMOFSERVICE, new GsonHttpResponseHandler<AboutUsResponse>() {
					@Override
					public void onSuccess(AboutUsResponse typedClass) {
						super.onSuccess(typedClass);
						// A null response or a missing res leaves the text view as it was.
						if (typedClass != null && typedClass.res != null){
							mTextView.setText(typedClass.res.content);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						getStatusTip().hideProgress();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// A short toast; the screen stays open with no text and no retry.
						CustomToast.makeText(getApplicationContext(), getString(R.string.info_connect_server_fail),
								1000);
					}
				});
	}
}
