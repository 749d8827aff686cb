/*
 * Shows an edit box prefilled from the SHARE_CONTENT extra and, when the title bar's right button
 * is pressed, returns the trimmed text under the same key with RESULT_OK. The left button and back
 * only finish, so the caller gets the default canceled result and ShareActivity ends without
 * sharing.
 */
package com.garrora.kaoyanpro.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.daldaza.BaseActivity;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.MyAppTitle;

/**
 * 
 * 录入待分享内容的activity
 * 
 * 
 */
public class ShareEditActivity extends BaseActivity {

	private MyAppTitle mNewAppTitle;
	private EditText mEditText;
	private String mContent;

	public static final String SHARE_CONTENT = "SHARE_CONTENT";
	public static final String SHARE_CONTENT_SINA = "SHARE_CONTENT_SINA";
	public static final String SHARE_CONTENT_RENREN = "SHARE_CONTENT_RENREN";
	public static final String SHARE_CONTENT_TYPE = "SHARE_CONTENT_TYPE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharecontent);
		mEditText = (EditText) findViewById(R.id.sharecontent_editcontent);
		mContent = getIntent().getStringExtra(SHARE_CONTENT);
		mEditText.setText(mContent);

		setMyAppTitle();
		
		titleStrValue = getString(R.string.activity_sharecontent_edit_title_string);
	}

	private void setMyAppTitle() {
		try {
			mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
			// Title setup sits inside try, so any failure here is only logged and the edit box
			// stays usable.
			mNewAppTitle.initViewsVisible(true, false, false, false, true);
			mNewAppTitle.setLeftButton(0, "");
			mNewAppTitle.setRightButtonTitleOrImage(true,
					getString(R.string.activity_sharecontent_title_string), 0);

			mNewAppTitle
					.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
						@Override
						public void onLeftButtonClick(View v) {
							onBackPressed();
						}
					});
			mNewAppTitle
					.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener() {
						@Override
						public void OnRightButtonClick(View v) {
							// Quick repeat taps are ignored, so the result is set and the screen
							// finished once per burst of taps.
							if (!TimeUtil.isFastDoubleClick()) {
								mContent = mEditText.getEditableText()
										.toString().trim();
								Intent backIntent = new Intent();
								backIntent.putExtra(SHARE_CONTENT, mContent);
								setResult(RESULT_OK, backIntent);
								onBackPressed();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes directly, keeping any result already set by the right button.
		finish();
	}

}
