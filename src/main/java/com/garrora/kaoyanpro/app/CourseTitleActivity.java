/*
 * Lets the user pick a course title from a fixed resource list or type one, then hands the choice
 * back to the caller. The caller's current title arrives in the COURSE_TITLE extra and fills the
 * edit box. Tapping a list row returns that row's text. Leaving by the back key or the title bar
 * returns the trimmed edit-box text. Both routes end in doGoBack, so the caller always gets
 * RESULT_OK with the title under the same COURSE_TITLE key.
 */
package com.garrora.kaoyanpro.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.daldaza.BaseActivity;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.MyAppTitle;

/**
 * 课程标题 activity
 */
public class CourseTitleActivity extends BaseActivity
{
	private ListView listView;

	private EditText editText;

	// 当前值
	private String nowTitle;

	private String[] titles;

	// 返回结果name
	public static final String COURSE_TITLE = "COURSE_TITLE";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_coursetitle);

		// initLayout must run first, because init and setViewsListener use listView and editText,
		// which stay null until findViewById fills them.
		initLayout();
		init();
		setViewsListener();
		setMyAppTitle();
		titleStrValue = getString(R.string.activity_coursetitle_title_string);

	}

	private void init()
	{
		// 获取值
		Intent intent = getIntent();
		nowTitle = intent.getStringExtra(COURSE_TITLE);

		// 内容
		titles = getResources().getStringArray(R.array.mycourse_title_array);
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this, R.layout.view_course_title_item_layout, R.id.course_title_item_name);
		// Rows are added in array order, so a row position can also be used as an index into
		// titles.
		for (String temp : titles)
		{
			mAdapter.add(temp);
		}

		listView.setAdapter(mAdapter);
		// 设置当前值
		editText.setText(nowTitle);
	}

	/**
	 * 初始化layout
	 */
	private void initLayout()
	{
		listView = (ListView) findViewById(R.id.activity_coursetitle_listview);
		editText = (EditText) findViewById(R.id.activity_coursetitle_edit);
	}

	/**
	 * 设置布局事件
	 */
	private void setViewsListener()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A second quick tap is dropped so the page does not set a result and finish
				// twice.
				if (TimeUtil.isFastDoubleClick())
				{
					return;
				}
				doGoBack(titles[position]);
			}
		});
	}

	/**
	 * 设置头部
	 * */
	private MyAppTitle mNewAppTitle;

	private void setMyAppTitle()
	{
		mNewAppTitle = (MyAppTitle) this.findViewById(R.id.myNewAppTitle);
		mNewAppTitle.initViewsVisible(true, false, true, false, true);
		mNewAppTitle.setRightButtonTitleOrImage(true, Constant.BLANK, 0);
		mNewAppTitle.setAppTitle(getString(R.string.activity_coursetitle_title_string));
		mNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener()
		{

			@Override
			public void onLeftButtonClick(View v)
			{
				onBackPressed();
			}
		});

	}

	/**
	 * Replaces the default back handling entirely, so even a cleared box returns RESULT_OK with an
	 * empty string instead of cancelling.
	 */
	@Override
	public void onBackPressed()
	{
		String editStr = editText.getText().toString();
		if (TextUtils.isEmpty(editStr))
		{
			editStr = "";
		}
		doGoBack(editStr.trim());
	}

	private void doGoBack(String title)
	{
		Intent goIntent = new Intent();
		goIntent.putExtra(COURSE_TITLE, title);
		setResult(Activity.RESULT_OK, goIntent);
		finish();
	}

}
