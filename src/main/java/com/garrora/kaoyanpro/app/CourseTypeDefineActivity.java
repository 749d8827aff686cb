/*
 * Lets the user type a custom course type and returns it as a CourseTypeModel with id "-1", the
 * typed text as its name, under CourseTypeActivity's result key. CourseTypeActivity opens this
 * page with FLAG_ACTIVITY_FORWARD_RESULT, so the RESULT_OK set here goes to whoever started that
 * list page. Leaving by the left button sets no result here.
 */
package com.garrora.kaoyanpro.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.daldaza.BaseActivity;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.CourseTypeModel;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;

/**
 * 自定义类型
 */
public class CourseTypeDefineActivity extends BaseActivity
{
	private EditText mEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_coursetype_define);

		mEditText = (EditText) findViewById(R.id.activity_define_coursetype_edittext);

		setMyAppTitle();

		titleStrValue = getString(R.string.activity_definecoursetype_title_string);

	}

	/**
	 * 设置头部
	 * */
	private MyAppTitle mNewAppTitle;

	private void setMyAppTitle()
	{
		mNewAppTitle = (MyAppTitle) this.findViewById(R.id.myNewAppTitle);
		mNewAppTitle.initViewsVisible(true, false, true, false, true);
		mNewAppTitle.setRightButtonTitleOrImage(true, getString(R.string.activity_definecoursetype_commit_string), 0);
		mNewAppTitle.setAppTitle(getString(R.string.activity_definecoursetype_title_string));
		mNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener()
		{

			@Override
			public void onLeftButtonClick(View v)
			{
				onBackPressed();
			}
		});
		mNewAppTitle.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener()
		{

			@Override
			public void OnRightButtonClick(View v)
			{
				if (TimeUtil.isFastDoubleClick())
				{
					return;
				}
				onCommitDefine();
			}
		});

	}

	/**
	 * 退出并返回数据
	 */
	private void onCommitDefine()
	{
		String editString = mEditText.getText().toString();
		// Only a zero-length string is rejected. The toast keeps the page open, and an accepted
		// name is stored as typed, without trimming.
		if (TextUtils.isEmpty(editString))
		{
			CustomToast.makeText(getApplicationContext(), R.string.activity_definecoursetype_emptytip_string, 1000);
		} else
		{
			CourseTypeModel model = new CourseTypeModel();
			// Id "-1" is the value CourseTypeActivity uses to mark its custom entry, so a returned
			// custom type can be told apart by that id.
			model.id = "-1";
			model.name = editString;

			// 返回选中的值
			Intent resultIntent = new Intent();
			resultIntent.putExtra(CourseTypeActivity.COURSE_TYPE_MODEL_SELECTED, model);
			setResult(Activity.RESULT_OK, resultIntent);
			// setResult comes first because onBackPressed finishes the page, and the result is
			// delivered when the page finishes.
			onBackPressed();
		}
	}

}
