/*
 * Shows the current user's phone, QQ, Alipay, self-introduction and teaching-specialty values,
 * lets each be edited in EditTextActivity, and can upload the ones that changed. onCreate reads
 * the cached user info from the application, binds the views, fills them and sets up the title
 * bar. Tapping a field opens EditTextActivity with a request code, and onActivityResult writes the
 * returned text back into the matching view. Either introduction view may show hint text instead
 * of a value, so the flags seflIntroIsNull and teachSpecialIsNull record which case is shown; they
 * are sent with the edit request and read by commitUserInfo.
 */
package com.garrora.kaoyanpro.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.UserBasicInfoModel;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.util.Utility;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;

import java.util.HashMap;

/**
 * 我的基本资料页面
 */
public class MyBaseInfoActivity extends BaseUpdateUserInfoActivity implements
		View.OnClickListener {

	private MyAppTitle mNewAppTitle;

	private TextView mTel;

	private TextView mQQ;

	private TextView mAlipay;

	private TextView mSeflIntro;

	private TextView mTeachSpecial;

	private RelativeLayout mSeflIntroLayout;

	private RelativeLayout mTeachSpecialLayout;

	/**
	 * True while mSeflIntro shows the hint string rather than a real introduction; setUserInfo and
	 * onActivityResult set it, and commitUserInfo and the edit request read it.
	 */
	private boolean seflIntroIsNull;

	/**
	 * True while mTeachSpecial shows the hint string rather than a real teaching-specialty text;
	 * it is kept the same way as seflIntroIsNull.
	 */
	private boolean teachSpecialIsNull;

	/**
	 * Cached logged-in user info taken in init; commitUserInfo compares the edited text against it
	 * to find which fields changed.
	 */
	private UserBasicInfoModel userInfo;

	private KYProApplication kyApp;

	private boolean isBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybaseinfo);
		// init must run before setUserInfo because setUserInfo reads userInfo, and initLayout must
		// also run first because setUserInfo writes into the views that initLayout finds.
		init();
		initLayout();
		setUserInfo();
		setMyAppTitle();
		getStatusTip().setLoadingBackgroud(android.R.color.transparent);
		titleStrValue = getString(R.string.activity_mybaseinfo_title_string);

	}

	private void init() {
		kyApp = KYProApplication.getInstance();
		userInfo = kyApp.getCurUserBasicInfo();
	}

	private void setUserInfo() {
		mTel.setText(userInfo.phone);
		mQQ.setText(userInfo.qq);
		mAlipay.setText(userInfo.alipay);

		// A null or empty intro shows the hint text instead, and the flag records this so the hint
		// is never taken as the user's own text.
		if (!TextUtils.isEmpty(userInfo.intro)) {
			mSeflIntro.setText(userInfo.intro);
			seflIntroIsNull = false;
		} else {
			mSeflIntro
					.setText(getString(R.string.activity_authtarget_inputlimit20_string));
			seflIntroIsNull = true;
		}

		if (!TextUtils.isEmpty(userInfo.v_intro)) {
			teachSpecialIsNull = false;
			mTeachSpecial.setText(userInfo.v_intro);
		} else {
			mTeachSpecial
					.setText(getString(R.string.activity_authtarget_teachspecial_hint_string));
			teachSpecialIsNull = true;
		}

	}

	/**
	 * Moves the cursor to the end of the existing text whenever the field gains focus, so typing
	 * appends to the text; an empty field is skipped because there is nothing to move past.
	 */
	private void addEditCommentWatcher(EditText editView) {

		editView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean focus) {
				if (focus) {
					String valueStr = editView.getText().toString();
					if (!TextUtils.isEmpty(valueStr)) {
						editView.setSelection(valueStr.length());
					}
				}
			}
		});
	}

	private void initLayout() {
		mTel = (TextView) findViewById(R.id.activity_mybaseinfo_tel);
		mQQ = (TextView) findViewById(R.id.activity_mybaseinfo_qq);
		mAlipay = (TextView) findViewById(R.id.activity_mybaseinfo_alipay);
		mTeachSpecialLayout = (RelativeLayout) findViewById(R.id.activity_autharget_input_teach_layout);
		mSeflIntroLayout = (RelativeLayout) findViewById(R.id.activity_autharget_input_layout);
		mSeflIntro = (TextView) findViewById(R.id.activity_mybaseinfo_selfintro);
		mTeachSpecial = (TextView) findViewById(R.id.activity_mybaseinfo_teachspecialintro);

		mTel.setOnClickListener(this);
		mQQ.setOnClickListener(this);
		mAlipay.setOnClickListener(this);
		mSeflIntro.setOnClickListener(this);
		mTeachSpecial.setOnClickListener(this);

		// The rows around the two introduction views get the same listener as the text views, so a
		// tap anywhere in the row opens the editor.
		mSeflIntroLayout.setOnClickListener(this);
		mTeachSpecialLayout.setOnClickListener(this);
	}

	private void setMyAppTitle() {
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		mNewAppTitle.initViewsVisible(true, false, true, false, true);
		mNewAppTitle.setAppTitle(getString(R.string.activity_mybaseinfo_title_string));
		mNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
			@Override
			public void onLeftButtonClick(View paramView) {
				onBackPressed();
			}
		});

	}

	/**
	 * Checks the fields in display order and stops at the first failure, which shows a toast; the
	 * upload map is built only after every check passes.
	 */
	private void commitUserInfo() {
		isBack = false;
		String telStr = mTel.getText().toString();
		if (checkIsNull(telStr,
				getString(R.string.activity_authtarget_tel_string))) {
			return;
		}
		// A phone number that is present must also pass Utility.checkCellPhone, and a badly formed
		// number gets its own message rather than the empty-field one.
		if (!Utility.checkCellPhone(telStr)) {
			CustomToast.makeText(
					getApplicationContext(),
					getString(R.string.info_system_tel_wrong_string),
					1000);
			return;
		}

		String qqStr = mQQ.getText().toString();
		if (checkIsNull(qqStr,
				getString(R.string.activity_authtarget_qq_string))) {
			return;
		}
		String alipayStr = mAlipay.getText().toString();
		if (checkIsNull(alipayStr,
				getString(R.string.activity_authtarget_alipay_string))) {
			return;
		}
		String introStr = mSeflIntro.getText().toString();
		// When the view shows only the hint, the text becomes null, so checkIsNull rejects it;
		// this also guarantees introStr is non-null when equals is called below.
		if (seflIntroIsNull) {
			introStr = null;
		}
		if (checkIsNull(introStr,
				getString(R.string.activity_authtarget_selfintro_string))) {
			return;
		}

		String teachSpecialStr = mTeachSpecial.getText().toString();
		if (teachSpecialIsNull) {
			teachSpecialStr = null;
		}
		if (checkIsNull(teachSpecialStr,
				getString(R.string.activity_authtarget_teachspecial_string))) {
			return;
		}

		// only changed fields are uploaded
		HashMap<String, String> valueMap = new HashMap<String, String>();
		// For example, if only the QQ differs from the cached value, the map holds the single
		// entry qq and no other field is sent; if nothing changed, upLoadPerfect is not called.
		if (!telStr.equals(userInfo.phone))
			valueMap.put("phone", telStr);
		if (!qqStr.equals(userInfo.qq))
			valueMap.put("qq", qqStr);
		if (!alipayStr.equals(userInfo.alipay))
			valueMap.put("alipay", alipayStr);
		if (!introStr.equals(userInfo.intro))
			valueMap.put("intro", introStr);
		if (!teachSpecialStr.equals(userInfo.v_intro))
			valueMap.put("v_intro", teachSpecialStr);
		if (valueMap.size() > 0) {
			upLoadPerfect(valueMap);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Returns true and shows a toast made of the field label plus the empty-value suffix when
	 * value is null or empty; callers return as soon as it returns true.
	 */
	private boolean checkIsNull(String value, String tipMain) {
		if (TextUtils.isEmpty(value)) {
			CustomToast.makeText(
					getApplicationContext(),
					tipMain + getString(R.string.activity_authbase_nulltip_string),
					1000);
			return true;
		}
		return false;
	}

	@Override
	protected void settingFinish(UserBasicInfoModel userInfo, boolean isChangeHeader) {
		super.settingFinish(userInfo, isChangeHeader);
		finish();
	}

	@Override
	public void onClick(View view) {
		// Taps that TimeUtil reports as a fast double click are ignored, so one tap does not open
		// two editors.
		if (TimeUtil.isFastDoubleClick()) {
			return;
		}
		switch (view.getId()) {
		case R.id.activity_mybaseinfo_tel:
			Intent intent = new Intent();
			intent.setClass(MyBaseInfoActivity.this, EditTextActivity.class);
			// Phone and QQ also send EditTextActivity.ISDIGIT under ISDIGIT_NAME, which the Alipay
			// case leaves out; the request code is sent both as an extra and to
			// startActivityForResult.
			intent.putExtra("IS_SUBMIT", true);
			intent.putExtra("ISDIGIT_NAME", EditTextActivity.ISDIGIT);
			intent.putExtra("cate", EditTextActivity.SINGN);
			intent.putExtra("text", mTel.getText().toString().trim());
			intent.putExtra("request_code_name", EditTextActivity.TEL_CODE);
			intent.putExtra("title", getString(R.string.activity_authtarget_tel_string));
			startActivityForResult(intent, EditTextActivity.TEL_CODE);
			break;
		case R.id.activity_mybaseinfo_qq:
			intent = new Intent();
			intent.setClass(MyBaseInfoActivity.this, EditTextActivity.class);
			intent.putExtra("IS_SUBMIT", true);
			intent.putExtra("ISDIGIT_NAME", EditTextActivity.ISDIGIT);
			intent.putExtra("cate", EditTextActivity.SINGN);
			intent.putExtra("text", mQQ.getText().toString().trim());
			intent.putExtra("request_code_name", EditTextActivity.QQ_CODE);
			intent.putExtra("title", getString(R.string.activity_authtarget_qq_string));
			startActivityForResult(intent, EditTextActivity.QQ_CODE);
			break;
		case R.id.activity_mybaseinfo_alipay:
			intent = new Intent();
			intent.setClass(MyBaseInfoActivity.this, EditTextActivity.class);
			intent.putExtra("IS_SUBMIT", true);
			intent.putExtra("cate", EditTextActivity.SINGN);
			intent.putExtra("text", mAlipay.getText().toString().trim());
			intent.putExtra("request_code_name", EditTextActivity.ALIPAY_CODE);
			intent.putExtra("title", getString(R.string.activity_authtarget_alipay_string));
			startActivityForResult(intent, EditTextActivity.ALIPAY_CODE);
			break;
		case R.id.activity_mybaseinfo_teachspecialintro:
		case R.id.activity_autharget_input_teach_layout:
			intent = new Intent();
			intent.setClass(MyBaseInfoActivity.this, EditTextActivity.class);
			intent.putExtra("IS_SUBMIT", true);
			intent.putExtra("cate", EditTextActivity.MORE);
			intent.putExtra("text", mTeachSpecial.getText().toString().trim());
			intent.putExtra("title",getString(R.string.activity_authtarget_teachspecial_string));
			intent.putExtra("request_code_name", EditTextActivity.TEACHSPEICALINTRO_CODE);
			// The flag is sent as is_null because the text extra above holds the hint string when
			// no value is set.
			intent.putExtra("is_null", teachSpecialIsNull);
			startActivityForResult(intent, EditTextActivity.TEACHSPEICALINTRO_CODE);
			break;
		case R.id.activity_mybaseinfo_selfintro:
		case R.id.activity_autharget_input_layout:
			intent = new Intent();
			intent.setClass(MyBaseInfoActivity.this, EditTextActivity.class);
			intent.putExtra("IS_SUBMIT", true);
			intent.putExtra("cate", EditTextActivity.MORE);
			intent.putExtra("text", mSeflIntro.getText().toString().trim());
			intent.putExtra("title", getString(R.string.activity_authtarget_selfintro_string));
			intent.putExtra("request_code_name", EditTextActivity.SELFINTRO_CODE);
			intent.putExtra("is_null", seflIntroIsNull);
			startActivityForResult(intent, EditTextActivity.SELFINTRO_CODE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only EDIT_RESULT_CODE updates anything. Any other result leaves the views as they were.
		switch (resultCode) {
		case EditTextActivity.EDIT_RESULT_CODE:
			switch (requestCode) {
			case EditTextActivity.TEL_CODE:
				mTel.setText(data.getStringExtra("response"));
				break;
			case EditTextActivity.QQ_CODE:
				mQQ.setText(data.getStringExtra("response"));
				break;
			case EditTextActivity.ALIPAY_CODE:
				mAlipay.setText(data.getStringExtra("response"));
				break;
			case EditTextActivity.TEACHSPEICALINTRO_CODE: {
				String text = data.getStringExtra("response");
				// An empty result restores the hint and sets the flag again, as setUserInfo does,
				// so a field cleared in the editor is later rejected by commitUserInfo.
				if (!TextUtils.isEmpty(text)) {
					teachSpecialIsNull = false;
					mTeachSpecial.setText(text);
				} else {
					teachSpecialIsNull = true;
					mTeachSpecial
							.setText(getString(R.string.activity_authtarget_teachspecial_hint_string));
				}
				break;
			}
			case EditTextActivity.SELFINTRO_CODE: {
				String text = data.getStringExtra("response");
				if (!TextUtils.isEmpty(text)) {
					seflIntroIsNull = false;
					mSeflIntro.setText(text);
				} else {
					seflIntroIsNull = true;
					mSeflIntro
							.setText(getString(R.string.activity_authtarget_inputlimit20_string));
				}
				break;
			}
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
}
