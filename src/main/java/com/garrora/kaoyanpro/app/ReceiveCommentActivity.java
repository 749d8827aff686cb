/*
 * Lists the comments the user has received in a pull-to-refresh list that can be pulled at both
 * ends. Pulling down requests offset 0 and replaces the list, while pulling up requests from the
 * current list size and appends the returned page. The response for offset 0 also fills the header
 * with the total count and an overall score. Requests share the skip and isLoading fields, and
 * each one ends by hiding progress and completing the list's refresh state.
 */
package com.garrora.kaoyanpro.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.daldaza.BaseActivity;
import com.daldaza.BaseHttpClient;
import com.daldaza.util.Logger;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.adapter.ReceiveCommentsAdapter;
import com.garrora.kaoyanpro.model.ReceiveCommentModel;
import com.garrora.kaoyanpro.model.httpinterface.ReceiveCommentResponse;
import com.garrora.kaoyanpro.util.MyCommonUtil;
import com.garrora.kaoyanpro.util.VersionUtil;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 接受的评论
 */

public class ReceiveCommentActivity extends BaseActivity {
	private MyAppTitle mNewAppTitle;
	private PullToRefreshListView mListView;
	private TextView mSystemicGrade, mTotalComments;
	private RatingBar mSystemicStar;

	private ReceiveCommentsAdapter mAdapter;
	private ArrayList<ReceiveCommentModel> dataList;

	private MyCommonUtil myCommonUtil;

	/**
	 * Offset sent to the server, recomputed at every request and read again in onSuccess to decide
	 * whether to update the header.
	 */
	private int skip = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_comments);
		initLayout();
		init();
		setViewsListener();
		getStatusTip().setLoadingBackgroud(android.R.color.transparent);
		setMyAppTitle();
		titleStrValue = getString(R.string.activity_receivecomments_title_string);
		// Puts the list into refreshing state without scrolling, which starts the first load
		// through the pull-down handler.
		mListView.setRefreshing(false);
	}

	private void initLayout() {
		mListView = (PullToRefreshListView) findViewById(R.id.activity_receivecomments_detail_listview);
		mSystemicGrade = (TextView) findViewById(R.id.activity_receivecomments_systemic_grade);
		mTotalComments = (TextView) findViewById(R.id.activity_receivecomments_total);
		mSystemicStar = (RatingBar) findViewById(R.id.activity_receivecomments_systemic);

		TextView text = (TextView) findViewById(R.id.activity_receivecomments_receivecomment_text);

		text.getPaint().setFakeBoldText(true);

		VersionUtil.setViewGroupOverScrollMode(mListView, View.OVER_SCROLL_NEVER);
		// BOTH enables pulling at the top for a reload and at the bottom for the next page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	private void init() {
		myCommonUtil = new MyCommonUtil();
		dataList = new ArrayList<ReceiveCommentModel>();
		mAdapter = new ReceiveCommentsAdapter(this, dataList);
		mListView.setAdapter(mAdapter);
	}

	private void setViewsListener() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				getCommentsFromServer(refreshView, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				getCommentsFromServer(refreshView, false);
			}
		});
	}

	private void setMyAppTitle() {

		try {
			mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
			mNewAppTitle.initViewsVisible(true, false, true, false, true);
			mNewAppTitle.setLeftButton(0, "");
			mNewAppTitle.setAppTitle(getString(R.string.activity_receivecomments_title_string));
			mNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {

				@Override
				public void onLeftButtonClick(View v) {
					onBackPressed();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isLoading = false;

	private void getCommentsFromServer(final PullToRefreshBase refreshView, final boolean isHeader) {
		// For a pull-up load the offset is the number of comments already shown, for example 20
		// loaded items give skip 20; a pull-down always uses 0.
		skip = dataList.size();
		if (isHeader) {
			skip = 0;
		}

		// While a request is in flight, a second pull sends nothing, but onFinish of the running
		// request still ends the refresh animation.
		if (!isLoading) {

			String urlStr = String.format(new Constant().INTERFACE_URL_GET_RECEIVECOMMENT, skip);

			Logger.e(urlStr);

			BaseHttpClient.get(urlStr, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					// The full-screen progress shows only for pull-down loads, since the list's
					// footer already indicates a pull-up load.
					if (isHeader) {
						getStatusTip().showProgress();
					}
					isLoading = true;
				}

				@Override
				public void onFinish() {
					super.onFinish();
					getStatusTip().hideProgress();
					stopRefresh(refreshView);
					isLoading = false;
				}

				@Override
				public void onSuccess(int statusCode, String responseBody) {
					super.onSuccess(statusCode, responseBody);

					Logger.e(responseBody);

					if (!TextUtils.isEmpty(responseBody)) {

						ReceiveCommentResponse response = null;
						try {
							response = gson.fromJson(responseBody, ReceiveCommentResponse.class);
						} catch (Exception e) {
							CustomToast.makeText(getApplicationContext(), R.string.info_json_error, 1000);
						}

						if (response != null && response.res != null) {
							// Header values come only with the first page, so later pages leave
							// the total and score as they are.
							if (skip == 0) {
								String totalStr = String.format(getString(R.string.activity_receivecomments_total_string), response.res.total);
								mTotalComments.setText(totalStr);

								int score = 0;

								try {
									score = Integer.parseInt(response.res.score);
								} catch (Exception e2) {
								}

								DecimalFormat df = new DecimalFormat("0.0");

								// The score is halved for display, for example score "7" gives
								// "3.5" and 3.5 stars; an unparsable score falls back to 0, giving
								// "0.0" and no stars.
								String str = df.format(score * 1.0f / 2f);

								mSystemicGrade.setText(str);

								float star = score * 0.5f;

								mSystemicStar.setRating(star);
							}

							// A reload clears the old comments before adding the new page, so a
							// pull-down never duplicates entries.
							if (isHeader) {
								dataList.clear();
							}
							dataList.addAll(response.res.list);
							mAdapter.notifyDataSetChanged();

							if (!isHeader) {
								// Called only after pull-up loads, with the fixed page size "20"
								// and the page size returned by the server.
								myCommonUtil.showRefreshHaveNoMoreData(getApplicationContext(), "20", response.res.psize);
							}

						}

					}

				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					// Unlike a parse failure, a network failure shows a toast but keeps the
					// current list and stays on this screen.
					CustomToast.makeText(getApplicationContext(), R.string.info_connect_server_fail, 1000);
				}

			});

		}

	}

	private void stopRefresh(final PullToRefreshBase refreshView) {
		// onRefreshComplete is posted to the view's message queue, so it runs after the current
		// callback returns rather than inside it.
		refreshView.post(new Runnable() {
			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		});
	}

}
