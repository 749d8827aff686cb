/*
 * Lets the user create or edit a plan for a task and shows what the plan earns. The TaskScheme
 * comes from the TASK_SCHEME_MODEL intent extra, and an empty id marks a new plan. A TextWatcher
 * on the hour and unit-price fields reruns countMoney on every edit. countMoney fills in the
 * total, the user's share from pay_percent, and the platform's remainder. Submitting needs all
 * three inputs filled, posts them to the task-add interface, and on success broadcasts
 * OnTaskSchemeChangeEvent on EventBus so task lists reload. Back or the title's left button asks
 * before discarding changes.
 */
package com.garrora.kaoyanpro.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.daldaza.BaseActivity;
import com.daldaza.BaseHttpClient;
import com.daldaza.http.KYRequestParams;
import com.daldaza.util.Logger;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.OnTaskSchemeChangeEvent;
import com.garrora.kaoyanpro.model.TaskScheme;
import com.garrora.kaoyanpro.model.UserBasicInfoModel;
import com.garrora.kaoyanpro.model.httpinterface.InterfaceResponseBase;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

/**
 * 提供方案功能实现
 * 
 */
public class TaskHallProvideSolutionsActivity extends BaseActivity {

	public static final String TASK_SCHEME_MODEL = "TASK_SCHEME_MODEL";
	private EditText mCourseNumEt;// 课时数
	private EditText mCoursePriceEt;// 课时单价

	private TextView mTotalPriceTv;// 总价
	private TextView mPlatformTv;// 平台费用
	private TextView mTrueInComeTv;// 实际收入

	private EditText mSchemeContentEt;// 方案描述

	private MyAppTitle mNewAppTitle;

	private TaskScheme mSchemeData = new TaskScheme();// 当前方案
	private boolean isAdd = true;// 是否新增方案信息
	private UserBasicInfoModel userInfo;// 当前用户信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// If the cast throws, the exception is swallowed and the field keeps its initializer
			// value. A missing extra returns null instead, which is handled below.
			mSchemeData = (TaskScheme) getIntent().getSerializableExtra(
					TASK_SCHEME_MODEL);
		} catch (Exception e) {
		}

		// Null here means the intent carried no plan, so the screen closes straight away.
		if (mSchemeData == null) {
			CustomToast.makeText(this,
					getString(R.string.info_page_parms_error), 1000);
			finish();
		} else {
			// initLayout must run first, because initData writes into the views it finds, and
			// setMyAppTitle looks up a view from the same content layout.
			initLayout();
			initData();
			setMyAppTitle();
			getStatusTip().setLoadingBackgroud(android.R.color.transparent);
			titleStrValue = getString(R.string.activity_taskhall_provide_title);

			// userInfo is only assigned inside initData, so this check must follow it. Any state
			// other than SUCCESS shows a dialog whose only button closes the screen.
			if (userInfo.getAuthState() != UserBasicInfoModel.UserAuthStateEnum.SUCCESS) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.activity_taskhall_noauth_string);
				builder.setPositiveButton(R.string.info_btn_commit_string,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
				builder.show();
			}

		}

	}

	/**
	 * 初始化页面元素
	 */
	private void initLayout() {
		setContentView(R.layout.activity_taskhall_provide);
		// The watcher is attached here, before initData runs. The setText calls there therefore
		// already trigger countMoney.
		mCourseNumEt = (EditText) findViewById(R.id.activity_taskhall_provide_coursenumedt);
		mCoursePriceEt = (EditText) findViewById(R.id.activity_taskhall_provide_coursepriseedt);

		mTotalPriceTv = (TextView) findViewById(R.id.activity_taskhall_provide_totalprice_tv);
		mPlatformTv = (TextView) findViewById(R.id.activity_taskhall_provide_platformprice_tv);
		mTrueInComeTv = (TextView) findViewById(R.id.activity_taskhall_provide_trueprice_tv);

		mSchemeContentEt = (EditText) findViewById(R.id.activity_taskhall_provide_schemecontent);

		mCourseNumEt.addTextChangedListener(textWatcher);
		mCoursePriceEt.addTextChangedListener(textWatcher);
	}

	/**
	 * 初始化页面数据
	 */
	private void initData() {
		// Loaded before any setText below, because each setText fires the watcher, and countMoney
		// reads userInfo.pay_percent.
		userInfo = KYProApplication.getInstance().getCurUserBasicInfo();
		
		
		// A null or empty id both count as a new plan. Only an existing id is sent back on submit.
		if (TextUtils.isEmpty(mSchemeData.id)) {
			isAdd = true;
		} else {
			isAdd = false;
		}

		if (!isAdd) {// 当修改方案时，赋值显示当前的信息
			mSchemeContentEt.setText(mSchemeData.content);
			mCourseNumEt.setText(mSchemeData.hour);
			mCoursePriceEt.setText(mSchemeData.price);
			// Recomputes once all fields hold the stored values. The watcher calls made during the
			// earlier setText calls may have seen one field still empty.
			countMoney();
		}

	}

	// 弹出对话框
	private void ShowDialog() {
		// "Save" goes through subbmitData. If a field is empty, that shows the incomplete-form
		// dialog instead of posting.
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("放弃修改")
				.setPositiveButton("放弃", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						TaskHallProvideSolutionsActivity.this.finish();
					}
				})
				.setNegativeButton("保存", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						subbmitData();
					}
				}).show();
	}

	// 弹出对话框
	private void ShowDialogNotComplete() {
		// "Give up" closes the screen, while "continue" only dismisses the dialog so editing can
		// go on.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.activity_taskhall_provide_tips))
				.setMessage(
						getString(R.string.activity_taskhall_provide_notcomplte))
				.setPositiveButton(
						getString(R.string.activity_taskhall_provide_giveup),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								TaskHallProvideSolutionsActivity.this.finish();
							}
						})
				.setNegativeButton(
						getString(R.string.activity_taskhall_provide_continue),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();
	}

	@Override
	public void onBackPressed() {

		// Only closes silently when isModify finds nothing to lose. Otherwise the user must choose
		// between discarding and saving.
		if (isModify()) {
			ShowDialog();
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * 全部内容是否填写完
	 * 
	 * @return
	 */
	private boolean isWriteOver() {

		// Checks only for empty strings, so input made only of spaces counts as filled.
		return !mCourseNumEt.getText().toString().equals("")
				&& !mCoursePriceEt.getText().toString().equals("")
				&& !mSchemeContentEt.getText().toString().equals("");
	}

	/**
	 * 是否有做修改
	 * 
	 * @return
	 */
	private boolean isModify() {
		// A new plan counts as modified once any field has text. An existing plan counts as
		// modified when any field differs from the stored value. A null stored hour, price or
		// content always counts as changed, because equals(null) is false.
		boolean result = false;

		if (isAdd) {// 监听新增方案的编辑信息
			if (!mCourseNumEt.getText().toString().equals("")
					|| !mCoursePriceEt.getText().toString().equals("")
					|| !mSchemeContentEt.getText().toString().equals("")) {
				result = true;
			}
		} else {// 监听修改方案时的编辑信息
			if (!mCourseNumEt.getText().toString().equals(mSchemeData.hour)
					|| !mCoursePriceEt.getText().toString()
							.equals(mSchemeData.price)
					|| !mSchemeContentEt.getText().toString()
							.equals(mSchemeData.content)) {
				result = true;
			}
		}

		return result;
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on every keystroke in either numeric field, so the three totals always track
			// the current input.
			countMoney();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 集成在方案页面的计算器功能（根据课时数和单价计算），实际收入比例取自用户信息的 pay_percent 字段
	 */
	private void countMoney() {

		// The total, platform fee and income are all cleared while a field is empty.
		if (mCourseNumEt.getText().toString().equals("")
				|| mCoursePriceEt.getText().toString().equals("")) {

			mTotalPriceTv.setText("");
			mTrueInComeTv.setText("");
			mPlatformTv.setText("");
			return;
		}

		// Both parses must succeed before anything is shown. Input such as "." or "1.2.3" throws
		// and lands in the catch block.
		Double courseNum = 0.0;
		Double coursePrice = 0.0;

		try {
			courseNum = Double.parseDouble(mCourseNumEt.getText().toString());
			coursePrice = Double.parseDouble(mCoursePriceEt.getText()
					.toString());

			// "#.00" always prints two decimals and drops a zero integer part, so 0.5 prints as
			// ".50". For example, 3 hours at 150 gives "450.00".
			DecimalFormat df = new DecimalFormat("#.00");
			String totalStr = df.format(courseNum * coursePrice);
			mTotalPriceTv.setText(String.format(
					getString(R.string.activity_taskhall_provide_pricemodel),
					totalStr));

			// pay_percent must be a whole-number string. If it fails to parse, the total above is
			// already shown, but income and platform fee keep their previous text and a toast
			// appears. With pay_percent "80" and a total of 450, income is 450*80/100 = 360.
			int parRate = Integer.parseInt(userInfo.pay_percent);
			double receiveCount = courseNum * coursePrice * parRate / 100;

			String receiveStr = df.format(receiveCount);

			mTrueInComeTv.setText(String.format(
					getString(R.string.activity_taskhall_provide_pricemodel),
					receiveStr));

			// The platform fee is whatever the user does not receive, so in the example above it
			// is 450 - 360 = 90, shown as "90.00".
			String plamStr = df
					.format(courseNum * coursePrice - receiveCount);

			mPlatformTv.setText(String.format(
					getString(R.string.activity_taskhall_provide_pricemodel),
					plamStr));

		} catch (Exception e) {
			e.printStackTrace();
			CustomToast
					.makeText(
							getApplicationContext(),
							getString(R.string.activity_taskhall_provide_calculateerror),
							1000);
		}

	}

	/**
	 * 设置标题栏
	 */
	private void setMyAppTitle() {

		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		// Shown for non-SUCCESS users too, since the auth dialog in onCreate does not block the
		// screen being built.
		mNewAppTitle.initViewsVisible(true, false, true, false, true);
		mNewAppTitle.setAppTitle(getString(R.string.activity_taskhall_provide_title));
		mNewAppTitle.setRightButtonTitleOrImage(true,
				getString(R.string.activity_taskhall_provide_submit), 0);

		mNewAppTitle
				.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {

					@Override
					public void onLeftButtonClick(View mLeftButton) {
						onBackPressed();
					}
				});

		mNewAppTitle
				.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener() {

					@Override
					public void OnRightButtonClick(View mRightButton) {
						subbmitData();
					}
				});

	}

	/**
	 * 提交数据
	 */
	private void subbmitData() {

		// Guards the post, so the server never receives an empty hour, price or content.
		if (!isWriteOver()) {
			ShowDialogNotComplete();
		} else {
			KYRequestParams params = new KYRequestParams();
			if (!isAdd) {// 如果不为新增则需要id字段
				// The same endpoint serves both adding and editing, and only the presence of this
				// id tells them apart.
				params.put("id", mSchemeData.id);
			}
			params.put("tid", mSchemeData.tid);
			params.put("content", mSchemeContentEt.getText().toString());
			params.put("hour", mCourseNumEt.getText().toString());
			params.put("price", mCoursePriceEt.getText().toString());
			Logger.e(params.toString());
			// Progress is shown in onStart and hidden in onFinish, so it clears on both success
			// and failure.
			BaseHttpClient.post(new Constant().INTERFACE_URL_POST_TASKADD,
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();
							getStatusTip().showProgress();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							getStatusTip().hideProgress();
						}

						@Override
						public void onSuccess(int statusCode, String responseBody) {
							super.onSuccess(statusCode, responseBody);
							Logger.e(responseBody);
							// An empty body is ignored, with no message and the screen left open.
							if (!TextUtils.isEmpty(responseBody)) {
								InterfaceResponseBase response = null;
								try {
									// A parse failure shows a toast and leaves response null, so
									// the checks below are skipped.
									response = gson.fromJson(responseBody,
											InterfaceResponseBase.class);
								} catch (Exception e) {

									CustomToast
											.makeText(
													getApplicationContext(),
													R.string.info_json_error,
													1000);
								}

								if (response != null) {
									// Only state "0" is treated as failure, and its errmsg is
									// shown. Any other value, including null, is taken as success.
									if ("0".equals(response.state)) {// 操作失败
										CustomToast.makeText(
												getApplicationContext(),
												response.errmsg, 1000);
									} else {// 操作成功
										CustomToast
												.makeText(
														getApplicationContext(),
														getString(R.string.info_operate_success_tip_string),
														1000);
										// 发送方案改动通知
										OnTaskSchemeChangeEvent event = new OnTaskSchemeChangeEvent();
										// TaskHallTaskListFragment registers for this event and
										// reloads its list when it arrives.
										EventBus.getDefault().post(event);
										finish();
									}
								}

							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							// Network or HTTP failure keeps the screen open with the input intact,
							// so the user can resubmit.
							CustomToast.makeText(getApplicationContext(),
									R.string.info_connect_server_fail, 1000);
						}
					});
		}

	}

}
