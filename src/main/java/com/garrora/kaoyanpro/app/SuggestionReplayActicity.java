/*
 * Shows the replies to the user's feedback in a pull-to-refresh list, loaded over HTTP using
 * suggestion ids read from local storage. onCreate sets up the views, wraps the adapter in two
 * entrance-animation adapters, and then calls setRefreshing, which runs the pull-down listener and
 * so doRefresh. doRefresh builds the request URL, sets isLoading and lets the response handler
 * fill dataList, the list shared with SuggestionAdapter. onFinish clears isLoading and ends the
 * refresh animation. Taps on the empty-state image or text start the same refresh, and back
 * cancels a running request before it closes the screen.
 */
package com.garrora.kaoyanpro.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daldaza.BaseHttpClient;
import com.daldaza.BaseSwipeActivity;
import com.daldaza.util.Logger;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.adapter.SuggestionAdapter;
import com.garrora.kaoyanpro.model.BaseDataProvider;
import com.garrora.kaoyanpro.model.httpinterface.SuggestResponse;
import com.garrora.kaoyanpro.util.MCSqliteHelper;
import com.garrora.kaoyanpro.util.MyCommonUtil;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.util.VersionUtil;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * @desc: 意见反馈回复页面
 */
public class SuggestionReplayActicity extends BaseSwipeActivity implements View.OnClickListener {
	private PullToRefreshListView mListView;
	/**
	 * Backing list shared with mAdapter; doRefresh changes it in place and then notifies the
	 * adapter, so assigning a new list here would leave the adapter showing the old one.
	 */
	private LinkedList<BaseDataProvider> dataList;
	private SuggestionAdapter mAdapter;
	private MyCommonUtil myCommonUtil = new MyCommonUtil();
	private ScrollView mEmptyView;
	private ImageView mEmptyTipImg;
	private TextView mEmptyTipText;
	private MyAppTitle mNewAppTitle;
	private String contentUrlStr;
	/**
	 * Set just before the request and cleared in onFinish; both refresh listeners skip doRefresh
	 * while it is true, so a pull during a load starts no second request.
	 */
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_suggestion_replay);
		setSwipeBackEnable(false);
		initlayout();
		init();
		setMyAppTitle();
		setViewsListener();
		// The progress tip is shown first; setRefreshing(false) then puts the list into its
		// refreshing state without scrolling and calls the pull-down listener, which makes the
		// first request.
		getStatusTip().showProgress();
		mListView.setRefreshing(false);
		titleStrValue = getString(R.string.suggestion_replay_title_string);
	}

	private void initlayout() {
		mListView = (PullToRefreshListView) findViewById(R.id.activity_suggestion_replay_listview);
		mEmptyView = (ScrollView) findViewById(R.id.activity_suggestion_replay_emptyview);
		mEmptyTipText = (TextView) findViewById(R.id.activity_suggestion_replay_empty_tiptext);
		mEmptyTipImg = (ImageView) findViewById(R.id.activity_suggestion_replay_empty_tipimg);
		// The list shows mEmptyView when the adapter has no rows; doRefresh hides it while a
		// request runs and shows it again in onFinish.
		mListView.setEmptyView(mEmptyView);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		VersionUtil.setViewGroupOverScrollMode(mListView.getRefreshableView(), View.OVER_SCROLL_NEVER);
		mEmptyTipImg.setOnClickListener(this);
		mEmptyTipText.setOnClickListener(this);
	}

	private void init() {
		dataList = new LinkedList<BaseDataProvider>();
		mAdapter = new SuggestionAdapter(this, dataList);
		// SwingBottomIn animates rows in from below and ScaleIn wraps it; setAbsListView gives the
		// outer animation adapter the inner list it animates.
		ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(new SwingBottomInAnimationAdapter(mAdapter));
		animationAdapter.setAbsListView(mListView.getRefreshableView());
		mListView.setAdapter(animationAdapter);
	}

	private void setMyAppTitle() {
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		mNewAppTitle.initViewsVisible(true, false, true, false, true);
		mNewAppTitle.setLeftButton(0, "");
		mNewAppTitle.setRightButtonTitleOrImage(true, Constant.BLANK, 0);
		mNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
			@Override
			public void onLeftButtonClick(View v) {
				// RESULT_OK is set before onBackPressed; if a request is running, back only
				// cancels it, so the screen stays open with that result already set.
				SuggestionReplayActicity.this.setResult(RESULT_OK);
				SuggestionReplayActicity.this.onBackPressed();
			}
		});
		mNewAppTitle.setAppTitle(getString(R.string.suggestion_replay_title_string));
	}

	private void setViewsListener() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				if (!isLoading) {
					doRefresh(refreshView, true);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if (!isLoading) {
					doRefresh(refreshView, false);
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading is paused only while the list flings and resumes on every other
				// scroll state, so rows passing by quickly start no loads.
				if (scrollState == SCROLL_STATE_FLING) {
					ImageLoader.getInstance().pause();
				} else {
					ImageLoader.getInstance().resume();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void doRefresh(final PullToRefreshBase refreshView, final boolean isRefreshFromHead) {
		// The ids returned by getSuggestionItem(20) are joined, each with a leading comma: ["7",
		// "9"] gives ",7,9", and no ids give an empty string.
		String ids = "";
		ArrayList<String> idsList = MCSqliteHelper.getSuggestionItem(20);
		for (String tempStr : idsList) {
			ids += "," + tempStr;
		}
		Logger.e(ids);
		// The joined ids fill the placeholder of the list URL, and the result is kept in
		// contentUrlStr.
		contentUrlStr = String.format(new Constant().INTERFACE_URL_GET_SUGGESTION_LIST, ids);
		isLoading = true;
		BaseHttpClient.get(contentUrlStr, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				mEmptyView.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String content) {
				// An empty body changes nothing here: the list and the empty tip stay as they
				// were, and onFinish still runs.
				if (!TextUtils.isEmpty(content)) {
					myCommonUtil.setEmptyTip(mEmptyTipImg, mEmptyTipText, false);
					SuggestResponse suggestResponse = null;
					try {
						// The server version check runs before parsing; when it flags a server
						// update, the reply is dropped and the list is left unchanged.
						myCommonUtil.doCheckServerVersion(content, SuggestionReplayActicity.this);
						if (KYProApplication.isServerUpdate) {
							return;
						}
						suggestResponse = mApp.getGson().fromJson(content, SuggestResponse.class);
					} catch (Exception e) {
						e.printStackTrace();
						CustomToast.makeText(mApp, getString(R.string.info_json_error), Toast.LENGTH_SHORT);
					}
					// A pull from the head replaces the list and any other pull appends; a missing
					// res or list, or a parse error, leaves dataList as it was.
					if (suggestResponse != null && suggestResponse.res != null && suggestResponse.res.list != null) {
						if (isRefreshFromHead) {
							dataList.clear();
						}
						dataList.addAll(suggestResponse.res.list);
						mAdapter.notifyDataSetChanged();
						// Only appended pages pass the server total and the page size to the
						// helper, which uses them to report that no more data remains.
						if (!isRefreshFromHead) {
							String totalStr = suggestResponse.res.total;
							String listSize = String.valueOf(suggestResponse.res.list.size());
							myCommonUtil.showRefreshHaveNoMoreData(SuggestionReplayActicity.this, totalStr, listSize);
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// The empty view switches to its error tip, so a tap on it can retry the load.
				myCommonUtil.setEmptyTip(mEmptyTipImg, mEmptyTipText, true);
				CustomToast.makeText(SuggestionReplayActicity.this, getString(R.string.info_connect_server_fail), 1000);
			}

			@Override
			public void onFinish() {
				// onFinish runs after success and failure alike, so the empty view, progress tip,
				// isLoading and refresh animation are reset here once per request.
				mEmptyView.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				getStatusTip().hideProgress();
				isLoading = false;
				stopListRefreshStatus(refreshView);
			}
		});
	}

	//停止list刷新状态
	private void stopListRefreshStatus(PullToRefreshBase refreshView) {
		// onRefreshComplete is posted to the refresh view's queue rather than called directly, so
		// it runs after the current callback returns.
		refreshView.post(new Runnable() {
			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// While the progress tip shows, back cancels this activity's requests and hides the tip
		// instead of closing; a second back then finishes.
		if (getStatusTip().isShowing()) {
			BaseHttpClient.cancelRequest(this);
			getStatusTip().hideProgress();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Taps inside the fast-double-click window are ignored; a tap on the empty image or text
		// starts a refresh the same way onCreate does.
		if (!TimeUtil.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.activity_suggestion_replay_empty_tiptext:
				case R.id.activity_suggestion_replay_empty_tipimg:
					mListView.setRefreshing(false);
					break;
				default:
					break;
			}
		}
	}
}
