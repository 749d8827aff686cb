/*
 * Shows course types fetched from the server and returns the one the user taps. getTypeFromServer
 * requests the list. A good reply is parsed, saved in the app's HTTP cache under the request URL
 * and shown. A network failure, empty body or unusable JSON falls back to the cached copy through
 * getTypeFromDb. handleTypeData marks the entry whose id equals the caller's current selection.
 * The isLoading flag is set in onStart and cleared in onFinish, so a retry tap cannot start a
 * second request. An entry with id "-1" opens CourseTypeDefineActivity instead of returning a
 * value.
 */
package com.garrora.kaoyanpro.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.daldaza.BaseActivity;
import com.daldaza.BaseHttpClient;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.adapter.CourseTypeAdapter;
import com.garrora.kaoyanpro.model.CourseTypeModel;
import com.garrora.kaoyanpro.model.httpinterface.CourseTypeResponse;
import com.garrora.kaoyanpro.util.MyCommonUtil;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;

import java.util.ArrayList;

/**
 * 课程类型
 */
public class CourseTypeActivity extends BaseActivity
{
	private ListView mListView;

	private ArrayList<CourseTypeModel> dataList;

	private CourseTypeAdapter mAdapter;

	private View mEmpView;

	private ImageView mEmptyImg;

	private TextView mEmptyText;

	private boolean isLoading = false;

	// 服务器地址
	private String contentUrl;

	private CourseTypeModel nowSelectModel;

	private MyCommonUtil myCommonUtil;

	// 选中结果返回标识
	public static final String COURSE_TYPE_MODEL_SELECTED = "COURSE_TYPE_MODEL_SELECTED";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_coursetype);

		initLayout();
		init();
		setViewsListener();
		setMyAppTitle();
		titleStrValue = getString(R.string.activity_coursetype_title_string);

		getTypeFromServer();
	}

	private void init()
	{
		// 获取值
		Intent intent = getIntent();
		// May be null when the caller has no selection yet; handleTypeData checks for that before
		// comparing ids.
		nowSelectModel = (CourseTypeModel) intent.getSerializableExtra(COURSE_TYPE_MODEL_SELECTED);
		dataList = new ArrayList<CourseTypeModel>();
		mAdapter = new CourseTypeAdapter(this, dataList);

		mListView.setAdapter(mAdapter);

		// 地址
		contentUrl = new Constant().INTERFACE_URL_GET_COURSETYPE;

		// 实例化
		myCommonUtil = new MyCommonUtil();
	}

	/**
	 * 初始化layout
	 */
	private void initLayout()
	{
		mListView = (ListView) findViewById(R.id.activity_coursetype_listview);
		mEmpView = findViewById(R.id.activity_coursetype_emptyview);
		mEmptyImg = (ImageView) mEmpView.findViewById(R.id.common_load_empty_tipimg);
		mEmptyText = (TextView) mEmpView.findViewById(R.id.common_load_empty_tiptext);
		// The ListView shows mEmpView whenever the adapter holds no rows, and its icon and text
		// also act as retry buttons.
		mListView.setEmptyView(mEmpView);
	}

	/**
	 * 设置布局事件
	 */
	private void setViewsListener()
	{
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (TimeUtil.isFastDoubleClick())
				{
					return;
				}
				if (mListView.getAdapter().getItem(position) instanceof CourseTypeModel)
				{
					CourseTypeModel model = (CourseTypeModel) mListView.getAdapter().getItem(position);
					// Id "-1" marks the custom-type entry; any other id is a real type to return.
					if (!"-1".equals(model.id))
					{
						if (model.isSelected)
						{// 如果已经被选中了，直接返回，不做操作
							// No setResult is called on this branch, so the caller gets
							// RESULT_CANCELED with no data, the Android default.
							onBackPressed();
						} else
						{
							// 返回选中的值
							Intent resultIntent = new Intent();
							resultIntent.putExtra(COURSE_TYPE_MODEL_SELECTED, model);
							setResult(Activity.RESULT_OK, resultIntent);
							onBackPressed();
						}

					} else if ("-1".equals(model.id))
					{
						// 跳转自定义页面，结果直接转给调用方
						Intent goIntent = new Intent();
						goIntent.setClass(CourseTypeActivity.this, CourseTypeDefineActivity.class);
						// FORWARD_RESULT passes this page's caller on to the define page, so that
						// page's setResult reaches the caller directly, and this page then
						// finishes at once.
						goIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
						startActivity(goIntent);
						onBackPressed();
					}
				}
			}
		});

		mEmptyImg.setOnClickListener(onEmptyClick);
		mEmptyText.setOnClickListener(onEmptyClick);
	}

	// 错误点击监听
	private View.OnClickListener onEmptyClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (TimeUtil.isFastDoubleClick())
			{
				return;
			}
			getTypeFromServer();
		}
	};

	/**
	 * 设置头部
	 * */
	private MyAppTitle mNewAppTitle;

	private void setMyAppTitle()
	{
		mNewAppTitle = (MyAppTitle) this.findViewById(R.id.myNewAppTitle);
		mNewAppTitle.initViewsVisible(true, false, true, false, true);
		mNewAppTitle.setRightButtonTitleOrImage(true, Constant.BLANK, 0);
		mNewAppTitle.setAppTitle(getString(R.string.activity_coursetype_title_string));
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
	 * 服务器获取数据
	 */
	private void getTypeFromServer()
	{
		if (isLoading)
		{
			return;
		}
		BaseHttpClient.get(contentUrl, new AsyncHttpResponseHandler()
		{

			@Override
			public void onStart()
			{
				super.onStart();
				isLoading = true;
				getStatusTip().showProgress();
				mEmpView.setVisibility(View.GONE);
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				getStatusTip().hideTipInfo();
				mEmpView.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				isLoading = false;
			}

			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				try
				{
					// 判断版本号是否一致
					myCommonUtil.doCheckServerVersion(content, CourseTypeActivity.this);
					// When the version check flags a server update, the data is not shown at all.
					// If the check itself throws, a JSON error toast appears but the reply is
					// still handled.
					if (KYProApplication.isServerUpdate)
					{
						return;
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					CustomToast.makeText(getApplicationContext(), getString(R.string.info_json_error), 1000);
				}
				handleTypeData(content, true);
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				// The cache read below passes isFromServer false, so an empty cache stops there
				// instead of looping back.
				CustomToast.makeText(getApplicationContext(), getString(R.string.info_connect_server_fail), 1000);
				// 从数据库取数据
				getTypeFromDb();
			}
		});

	}

	/**
	 * 缓存获取数据
	 */
	private void getTypeFromDb()
	{
		String cacheStr = mApp.getHttpCache().get(contentUrl);
		handleTypeData(cacheStr, false);
	}

	/**
	 * With isFromServer true, an empty body, a parse failure or a null list falls back once to the
	 * cache. With false it just returns and leaves the current list as it was. Only server data
	 * that parsed with a list is written to the cache, so a bad reply does not replace a good
	 * cached copy.
	 */
	private void handleTypeData(String dataStr, boolean isFromServer)
	{
		if (TextUtils.isEmpty(dataStr))
		{
			if (isFromServer)
			{
				// 如果从服务器没取到，从缓存中取
				getTypeFromDb();
			}
			return;
		}
		CourseTypeResponse response = null;
		try
		{
			response = gson.fromJson(dataStr, CourseTypeResponse.class);
		} catch (Exception e)
		{
			e.printStackTrace();
			CustomToast.makeText(getApplicationContext(), getString(R.string.info_json_error), 1000);
		}
		if (response == null || response.res.list == null)
		{
			if (isFromServer)
			{
				// 如果从服务器没取到，从缓存中取
				getTypeFromDb();
			}
			return;
		} else
		{
			if (isFromServer)
			// 保存到缓存中
			{
				mApp.getHttpCache().set(contentUrl, dataStr);
			}
		}
		// The adapter holds this same list object, so clearing and refilling it in place is what
		// lets notifyDataSetChanged show the new rows.
		dataList.clear();
		dataList.addAll(response.res.list);
		// 设置已经选中的内容
		for (CourseTypeModel model : dataList)
		{
			// Every flag is reset first, so only ids equal to the current selection end up
			// selected. For example, a current id "3" with list ids "1", "3", "-1" marks only "3".
			// A custom choice carries id "-1" and so marks the "-1" entry, but tapping that entry
			// still opens the define page because the click handler tests the id before
			// isSelected.
			model.isSelected = false;
			if (nowSelectModel != null)
			{
				if (model.id.equals(nowSelectModel.id))
				{// 说明需要设置选中状态
					model.isSelected = true;
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 退出
	 */
	@Override
	public void onBackPressed()
	{
		// Every exit path, including both result branches of the click handler, runs through here,
		// so setResult has to be called before this.
		super.onBackPressed();
		finish();
	}
}
