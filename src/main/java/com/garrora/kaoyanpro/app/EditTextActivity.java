/*
 * Provides a shared edit page for one profile field. The caller passes the starting text, the
 * title, a request code naming the field, and a CATE_NAME choice between a single-line (SINGN) and
 * a multi-line (MORE) box. Saving validates by request code, then puts the trimmed text under
 * RESPONSE_NAME with result code EDIT_RESULT_CODE. If IS_SUBMIT is true, commitUserInfo also
 * builds the full profile map and sends it through the inherited upLoadPerfect. That map takes the
 * edited field from the box and every other field from the user info read in init. Otherwise the
 * page just finishes.
 */
package com.garrora.kaoyanpro.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.UserBasicInfoModel;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.util.Utility;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;

import java.util.HashMap;

/**
 * 文本输入页面
 */
public class EditTextActivity extends BaseUpdateUserInfoActivity
{
	private int requestCode;
	private EditText mMoreEditText;
	private EditText monceEditText;
	private int type;
	private KYProApplication kyApp;
	private UserBasicInfoModel userInfo;
	private MyAppTitle myAppTitle;

	/**
	 * Values of the CATE_NAME extra: SINGN, the default, shows the single-line box and MORE shows
	 * the multi-line one.
	 */
	public static final int MORE = 1;
	public static final int SINGN = 0;

	public static final String TEXT_NAME = "text";
	public static final String TITLE_NAME = "title";
	public static final String CATE_NAME = "cate";
	public static final String RESPONSE_NAME = "response";
	public static final String IS_NULL = "is_null";
	public static final String RESQUEST_CODE_NAME = "request_code_name";
	public static final String ISDIGIT_NAME = "ISDIGIT_NAME";
	public static final int ISDIGIT = 1;
	public static final String IS_SUBMIT = "IS_SUBMIT";

	/**
	 * Request codes the caller passes in RESQUEST_CODE_NAME. They choose the checks in onSave and
	 * which map key commitUserInfo fills from the edit box.
	 */
	public static final int TEL_CODE = 0x21;
	public static final int REALNAME_CODE = 0x11;
	public static final int BSPEC_CODE = 0x22;
	public static final int QQ_CODE = 0x23;
	public static final int ALIPAY_CODE = 0x24;
	public static final int TEACHSPEICALINTRO_CODE = 0x25;
	public static final int SELFINTRO_CODE = 0x26;

	/**
	 * Result code set on save in place of RESULT_OK, so callers must compare against this value.
	 */
	public static final int EDIT_RESULT_CODE = 0x0D;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exittext);
		init();
		setMyAppTitle();
	}

	private void init()
	{
		mMoreEditText = (EditText) findViewById(R.id.edittext_more);
		monceEditText = (EditText) findViewById(R.id.edittext_once);

		// Only the single-line box gets the phone keypad, and only when ISDIGIT_NAME equals
		// ISDIGIT.
		if (getIntent().getIntExtra(ISDIGIT_NAME, SINGN) == ISDIGIT)
		{
			monceEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		}

		Intent intent = getIntent();
		requestCode = intent.getIntExtra(RESQUEST_CODE_NAME, 0);
		type = intent.getIntExtra(CATE_NAME, SINGN);
		String text = intent.getStringExtra(TEXT_NAME);

		switch (type)
		{
		case SINGN:
			monceEditText.setVisibility(View.VISIBLE);
			mMoreEditText.setVisibility(View.GONE);
			monceEditText.setText(text);
			if (text != null)
			{
				monceEditText.setSelection(text.length());
			}
			break;
		case MORE:
			monceEditText.setVisibility(View.GONE);
			mMoreEditText.setVisibility(View.VISIBLE);
			// IS_NULL defaults to true. When true, the passed text is ignored and only the
			// self-intro and teaching-special codes get a hint. When false, the text is shown with
			// the cursor at its end.
			if (getIntent().getBooleanExtra(IS_NULL, true))
			{
				if (requestCode == SELFINTRO_CODE)
				{
					mMoreEditText.setHint(getString(R.string.activity_authtarget_inputlimit20_string));
				} else if (requestCode == TEACHSPEICALINTRO_CODE)
				{
					mMoreEditText.setHint(getString(R.string.activity_authtarget_teachspecial_hint_string));
				}
			} else
			{
				mMoreEditText.setText(text);
				if (text != null)
				{
					mMoreEditText.setSelection(text.length());
				}
			}
			break;
		}

		kyApp = KYProApplication.getInstance();
		// Read once here; commitUserInfo copies every field that was not edited from this
		// snapshot.
		userInfo = kyApp.getCurUserBasicInfo();
	}

	private void setMyAppTitle()
	{
		myAppTitle = (MyAppTitle) this.findViewById(R.id.myNewAppTitle);
		myAppTitle.initViewsVisible(true, false, true, false, true);
		myAppTitle.setAppTitle(getIntent().getStringExtra(TITLE_NAME));
		myAppTitle.setRightButtonTitleOrImage(true, getString(R.string.activity_edittext_right), 0);
		myAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener()
		{

			@Override
			public void onLeftButtonClick(View v)
			{
				onBackPressed();
			}
		});

		myAppTitle.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener()
		{
			@Override
			public void OnRightButtonClick(View v)
			{
				onSave();
			}
		});

	}

	private void onSave()
	{
		if (TimeUtil.isFastDoubleClick())
		{
			return;
		}

		String mOneEdittext = monceEditText.getText().toString();
		String mMoreEditStr = mMoreEditText.getText().toString();

		// The phone check trims the text first, while the QQ and Alipay checks only reject an
		// empty box.
		if (requestCode == TEL_CODE)
		{
			if (!Utility.checkCellPhone(monceEditText.getText().toString().trim()))
			{
				CustomToast.makeText(getApplicationContext(), getString(R.string.info_system_tel_wrong_string), 1000);
				return;
			}
		} else if (requestCode == QQ_CODE)
		{
			if (checkIsNull(mOneEdittext, getString(R.string.activity_authtarget_qq_string)))
			{
				return;
			}
		} else if (requestCode == ALIPAY_CODE)
		{
			if (checkIsNull(mOneEdittext, getString(R.string.activity_authtarget_alipay_string)))
			{
				return;
			}
		}

		// Length limits apply to the untrimmed text: 20 characters for the self intro and 60 for
		// the teaching special. For example, a 21-character self intro shows the message formatted
		// with 20 and keeps the page open.
		if (requestCode == SELFINTRO_CODE)
		{
			if (checkIsNull(mMoreEditStr, getString(R.string.activity_authtarget_selfintro_string)))
			{
				return;
			} else if (mMoreEditStr.length() > 20)
			{
				CustomToast.makeText(getApplicationContext(), String.format(getString(R.string.activity_edittext_teachspecial), 20), 1000);
				return;
			}
		}
		if (requestCode == TEACHSPEICALINTRO_CODE)
		{
			if (checkIsNull(mMoreEditStr, getString(R.string.activity_authtarget_teachspecial_string)))
			{
				return;
			} else if (mMoreEditStr.length() > 60)
			{
				CustomToast.makeText(getApplicationContext(), String.format(getString(R.string.activity_edittext_teachspecial), 60), 1000);
				return;
			}
		}
		Intent intent = new Intent();

		if (type == SINGN)
		{
			intent.putExtra(RESPONSE_NAME, monceEditText.getText().toString().trim());
		} else
		{
			intent.putExtra(RESPONSE_NAME, mMoreEditText.getText().toString().trim());
		}
		// The result is set before the submit branch, so it is in place however the page later
		// closes; the submit branch does not call finish itself.
		setResult(EDIT_RESULT_CODE, intent);

		// 直接提交
		if (getIntent().getBooleanExtra(IS_SUBMIT, false))
		{
			commitUserInfo();
		} else
		{// 返回值
			finish();
		}
	}

	/**
	 * 直接提交数据
	 */
	private void commitUserInfo()
	{
		HashMap<String, String> valueMap = new HashMap<String, String>();
		// 取上个界面的值
		if (requestCode == TEL_CODE)
		{
			valueMap.put("phone", monceEditText.getText().toString().trim());
		} else
		{
			valueMap.put("phone", userInfo.phone);
		}

		if (requestCode == QQ_CODE)
		{
			valueMap.put("qq", monceEditText.getText().toString().trim());
		} else
		{
			valueMap.put("qq", userInfo.qq);
		}

		if (requestCode == ALIPAY_CODE)
		{
			valueMap.put("alipay", monceEditText.getText().toString().trim());
		} else
		{
			valueMap.put("alipay", userInfo.alipay);
		}

		if (requestCode == SELFINTRO_CODE)
		{
			valueMap.put("intro", mMoreEditText.getText().toString().trim());
		} else
		{
			valueMap.put("intro", userInfo.intro);
		}

		if (requestCode == TEACHSPEICALINTRO_CODE)
		{
			valueMap.put("v_intro", mMoreEditText.getText().toString().trim());
		} else
		{
			valueMap.put("v_intro", userInfo.v_intro);
		}
		// 提交
		if (valueMap.size() > 0)
		{
			upLoadPerfect(valueMap);
		}

	}

	/**
	 * Returns true and shows the field label followed by the empty-field tip when value is null or
	 * empty; onSave stops saving when this returns true.
	 */
	private boolean checkIsNull(String value, String tipMain)
	{
		boolean isNull = false;
		if (TextUtils.isEmpty(value))
		{
			CustomToast.makeText(getApplicationContext(), tipMain + getString(R.string.activity_authbase_nulltip_string), 1000);
			isNull = true;
		}
		return isNull;
	}
}
