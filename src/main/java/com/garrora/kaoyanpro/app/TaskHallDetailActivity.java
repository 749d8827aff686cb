/*
 * Shows the detail of one task, whose id comes from the intent extra taskId, in a pull-to-refresh
 * list. getData puts the id into the task-info URL, parses the reply with Gson and, when errcode
 * is "0", hands the new TaskModel to the adapter. Loads start from the setRefreshing call in
 * onCreate, from every onResume, from a pull-down, from taps on the empty view and from an
 * OnTaskSchemeChangeEvent on EventBus. isLoading drops a load while one is in flight, and without
 * a task id only a toast is shown and no views are set up.
 */
package com.garrora.kaoyanpro.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.daldaza.BaseActivity;
import com.daldaza.BaseHttpClient;
import com.daldaza.util.Logger;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.adapter.TaskHallDetailListAdapter;
import com.garrora.kaoyanpro.model.OnTaskSchemeChangeEvent;
import com.garrora.kaoyanpro.model.TaskModel;
import com.garrora.kaoyanpro.model.httpinterface.TaskDetailResponse;
import com.garrora.kaoyanpro.util.MyCommonUtil;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;

import de.greenrobot.event.EventBus;

/**
 * @desc: 任务详情
 */
public class TaskHallDetailActivity extends BaseActivity {
	private String mTaskId;
	private PullToRefreshListView mPullRefreshListView;
	private TaskHallDetailListAdapter mListAdapter;

	/**
	 * Starts empty so the adapter has a model before the first reply; a reply with res replaces
	 * it.
	 */
	private TaskModel mListData = new TaskModel();
	private MyCommonUtil myCommonUtil;
	private TextView mEmptyText;
	private ImageView mEmptyImg;
	private View mEmptyView;
	/**
	 * Shared by the empty image and text; a tap outside the double-click window puts the list into
	 * its refreshing state, which calls the pull-down listener and getData.
	 */
	private View.OnClickListener onEmptyClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (!TimeUtil.isFastDoubleClick()) {
				mPullRefreshListView.setRefreshing(false);
			}
		}
	};
	private MyAppTitle mNewAppTitle;
	/**
	 * Set in onStart and cleared only in the runnable posted by stopRefresh; getData does nothing
	 * while it is true.
	 */
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myCommonUtil = new MyCommonUtil();
		mTaskId = getIntent().getStringExtra("taskId");
		// An empty or absent id shows a toast; the activity stays open with no layout, and
		// onResume skips loading because the list view is null.
		if (TextUtils.isEmpty(mTaskId)) {
			CustomToast.makeText(getApplicationContext(), "数据错误", 1000);
		} else {
			initLayout();
			setMyAppTitle();
			setViewsListener();
			// setRefreshing(false) starts the first load through the pull-down listener, and the
			// progress tip shows over a transparent background until onFinish hides it.
			getStatusTip().setLoadingBackgroud(android.R.color.transparent);
			mPullRefreshListView.setRefreshing(false);
			getStatusTip().showProgress();
			titleStrValue = getString(R.string.activity_taskhalldetail_title);
			// An exception from registration is caught and ignored, so the screen still loads
			// without the event subscription.
			try {
				EventBus.getDefault().register(this, "onTaskSchemeChangeEvent");
			} catch (Exception e) {
			}
		}
	}

	public void onTaskSchemeChangeEvent(OnTaskSchemeChangeEvent event) {
		// Any non-null scheme-change event reloads the task through the refresh listener.
		if (event != null) {
			mPullRefreshListView.setRefreshing(false);
		}
	}

	private void setMyAppTitle() {
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		mNewAppTitle.initViewsVisible(true, false, true, false, true);
		mNewAppTitle.setRightButtonTitleOrImage(true, Constant.BLANK, 0);
		mNewAppTitle.setAppTitle(getString(R.string.activity_taskhalldetail_title));
		mNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
			@Override
			public void onLeftButtonClick(View v) {
				TaskHallDetailActivity.this.onBackPressed();
			}
		});

	}

	private void initLayout() {
		setContentView(R.layout.activity_taskhall_detail);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_taskhalldetail_listview);
		mEmptyView = findViewById(R.id.activity_taskhalldetail_emptyview);
		mEmptyImg = (ImageView) mEmptyView.findViewById(R.id.common_load_empty_tipimg);
		mEmptyText = (TextView) mEmptyView.findViewById(R.id.common_load_empty_tiptext);

		mListAdapter = new TaskHallDetailListAdapter(this, mListData);
		mPullRefreshListView.setAdapter(mListAdapter);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setEmptyView(mEmptyView);
	}

	@Override
	protected void onResume() {
		// without a task id the layout was never set up
		if (mPullRefreshListView != null) {
			// Reloads on every resume, the first time right after the refresh started in onCreate;
			// isLoading drops this call only if that request's onStart has already run.
			getData(mPullRefreshListView);
		}
		super.onResume();
	}

	private void setViewsListener() {
		mEmptyImg.setOnClickListener(onEmptyClick);
		mEmptyText.setOnClickListener(onEmptyClick);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				getData(refreshView);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			}
		});
	}

	private void getData(final PullToRefreshBase refreshView) {
		if (!isLoading) {
			// The task id fills the placeholder of the task-info URL.
			String url = String.format(new Constant().INTERFACE_URL_GET_TASKINFO, mTaskId);
			Logger.e(url);
			BaseHttpClient.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					isLoading = true;
					// The empty view is hidden while the request runs and shown again in onFinish.
					mEmptyView.setVisibility(View.GONE);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// onFinish follows both success and failure, so the empty view, adapter,
					// refresh animation and progress tip are reset here once per request.
					mEmptyView.setVisibility(View.VISIBLE);
					mListAdapter.notifyDataSetChanged();
					stopRefresh(refreshView);
					getStatusTip().hideProgress();
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					myCommonUtil.setEmptyTip(mEmptyImg, mEmptyText, true);
				}

				@Override
				public void onSuccess(int statusCode, String responseBody) {
					super.onSuccess(statusCode, responseBody);
					myCommonUtil.setEmptyTip(mEmptyImg, mEmptyText, false);
					TaskDetailResponse response = null;
					try {
						// A parse exception leaves response null, so after the toast nothing else
						// changes.
						response = gson.fromJson(responseBody, TaskDetailResponse.class);
					} catch (Exception e) {
						CustomToast.makeText(KYProApplication.getInstance(), getString(R.string.info_server_json_error), 1000);
					}
					if (response != null) {
						// Only errcode "0" counts as success; any other code, including null,
						// shows the same JSON error toast and keeps the old data.
						if (!"0".equals(response.errcode)) {
							CustomToast.makeText(KYProApplication.getInstance(), getString(R.string.info_server_json_error), 1000);
						} else {
							if (response.res != null) {
								// A null res is skipped, so the previous task stays shown;
								// otherwise the field and the adapter both get the new model.
								mListData = response.res;
								mListAdapter.SetData(mListData);
								mListAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			});
		}
	}

	private void stopRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.post(new Runnable() {
			@Override
			public void run() {
				mPullRefreshListView.onRefreshComplete();
				// isLoading is cleared only after onRefreshComplete runs on the view's queue, so a
				// new load cannot start while the refresh is still ending.
				isLoading = false;
			}
		});
	}
}
