/*
 * Lets the user pick a major from a two-tab list or from a keyword search. On start it requests
 * the list with pid=majorPid and sorts the results into two lists by their pid; a radio group
 * picks which list backs the subject adapter. Tapping a subject opens SearchMajorActivity with
 * that subject's id as the parent. The title's right button opens a search panel whose requests
 * group hits by parent name, and picking a hit posts OnSelectMajorEvent and finishes. Both kinds
 * of request go through getMajorInfo and share one response handler and the isLoading flag, and
 * the activity also subscribes to OnSelectMajorEvent so that any posted selection closes it.
 */
package com.garrora.kaoyanpro.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.daldaza.BaseHttpClient;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.adapter.MajorSearchAdapter;
import com.garrora.kaoyanpro.adapter.MajorSubjectAdapter;
import com.garrora.kaoyanpro.model.BaseDataProvider;
import com.garrora.kaoyanpro.model.MajorModel;
import com.garrora.kaoyanpro.model.MajorSearchModel;
import com.garrora.kaoyanpro.model.OnSelectMajorEvent;
import com.garrora.kaoyanpro.model.httpinterface.MajorResponse;
import com.garrora.kaoyanpro.util.MyCommonUtil;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.util.VersionUtil;
import com.garrora.kaoyanpro.widget.CustomRadioGroup;
import com.garrora.kaoyanpro.widget.CustomSearchView;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 专业搜索界面
 * 
 */
public class SearchMajorSubjectActivity extends BaseMajorActivity implements View.OnClickListener, CustomRadioGroup.OnCheckedChangeListener {

	private PullToRefreshListView mSearchListView;
	private MajorSearchAdapter mSearchAdapter;
	private LinkedList<MajorSearchModel> searchDataList;
	private MyAppTitle mNewAppTitle;
	public static String RESULT_MAJOR = "RESULT_MAJOR";
	private String searchWord;
	/**
	 * Intent extra key for the id of the caller's current major; the matching item in each loaded
	 * list is flagged as selected.
	 */
	public static String NOW_MAJORID = "NOW_MAJOR_ID";
	/**
	 * Read from the intent in initData, so it is null when the extra is absent; onSuccess checks
	 * it with TextUtils.isEmpty before comparing.
	 */
	public String nowMajorId = "";
	/**
	 * Set to true just before each request is sent and back to false in onFinish, after both
	 * success and failure.
	 */
	public boolean isLoading = false;
	private ImageView mEmptyTipImg;// 提示信息部分的图片
	private TextView mEmptyTipText;// 提示信息部分的文字
	private ScrollView mEmptyView;

	private CustomSearchView mSearchView;
	private LinearLayout mSearchLayout;

	private MajorSubjectAdapter mSubjectAdapter;
	private PullToRefreshListView mSubjectListView;
	private String contentURL;

	private CustomRadioGroup mRadioGroup;
	/**
	 * Parent id sent as pid for the non-search request; nothing shown here changes it from "0".
	 */
	private String majorPid = "0";
	/**
	 * The values are the pid strings of the two top-level groups; a loaded item goes to the tab
	 * whose value equals its pid.
	 */
	private enum QueryTypeEnum{
		XUESHU("1000"),ZHUANYE("2000");
		String value;
		QueryTypeEnum(String value){
			this.value = value;
		}
		public String getValue(){
			return value;
		}
	}
	/**
	 * The selected tab, reapplied through setChecked after each non-search load so the refreshed
	 * data appears in the same tab.
	 */
	private QueryTypeEnum queryType = QueryTypeEnum.XUESHU;
	private MyCommonUtil myCommonUtil = new MyCommonUtil();
	private LinkedList<BaseDataProvider> mXSList;
	private LinkedList<BaseDataProvider> mZYList;
	/**
	 * Always points at mXSList or mZYList, whichever backs the subject adapter; the item click
	 * handler indexes into it, so it must match the adapter.
	 */
	private LinkedList<BaseDataProvider> subjectList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Views must exist before initData binds adapters to them and setViewListener attaches
		// listeners, so these three calls keep this order.
		initLayout();
		initData();
		setViewListener();
		getStatusTip().setLoadingBackgroud(android.R.color.transparent);
		setMyAppTitle();
		// The first load is the non-search request, which fills both tab lists.
		getMajorInfo(false);
		try {
			// Registers onSelectMajorEvent by name; any exception from registering is swallowed,
			// and the screen then works without that subscription.
			EventBus.getDefault().register(this,"onSelectMajorEvent");
		} catch (Exception e) {
		}
		titleStrValue = getString(R.string.searchmajor_activity_title_string);
	}

	/**
	 * Runs for every OnSelectMajorEvent posted while registered, including the ones this class
	 * posts itself, and simply closes the screen.
	 */
	public void onSelectMajorEvent(OnSelectMajorEvent event) {
		finish();
	}

	private void initLayout() {
		setContentView(R.layout.activity_search_subject_major);
		mRadioGroup = (CustomRadioGroup) findViewById(R.id.activity_marjorsubject_radiogroup);
		mSearchListView = (PullToRefreshListView) findViewById(R.id.activity_searchmajor_listview);
		mEmptyView = (ScrollView) findViewById(R.id.activity_marjorsubject_emptyview);
		mEmptyTipImg = (ImageView) findViewById(R.id.activity_marjorsubject_empty_tipimg);
		mEmptyTipText = (TextView) findViewById(R.id.activity_marjorsubject_empty_tiptext);
		mSearchView = (CustomSearchView) findViewById(R.id.activity_searchmajor_searchview);
		mSearchLayout = (LinearLayout) findViewById(R.id.activity_searchmajor_searchlayout);
		mSubjectListView = (PullToRefreshListView) findViewById(R.id.activity_marjorsubject_listview);
		// The empty view shows only while the subject list has no rows; the pull-to-refresh
		// gesture is turned off on both lists.
		mSubjectListView.setEmptyView(mEmptyView);
		mSubjectListView.setMode(PullToRefreshBase.Mode.DISABLED);
		VersionUtil.setViewGroupOverScrollMode(mSearchListView.getRefreshableView(),
				View.OVER_SCROLL_NEVER);
		VersionUtil.setViewGroupOverScrollMode(mEmptyView, View.OVER_SCROLL_NEVER);
		VersionUtil.setViewGroupOverScrollMode(mSubjectListView.getRefreshableView(),
				View.OVER_SCROLL_NEVER);
		mSearchListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mSearchListView.setEmptyView(findViewById(R.id.activity_searchmajor_searchemptyview));
		// Hidden at first so the search panel starts with no empty-result message.
		findViewById(R.id.activity_searchmajor_searchemptyview).setVisibility(View.GONE);

		// Both parts of the empty tip are clickable, and onClick turns a tap on either into a
		// reload.
		mEmptyTipImg.setOnClickListener(this);
		mEmptyTipText.setOnClickListener(this);
		mSearchLayout.setVisibility(View.GONE);
		
		mRadioGroup.setOnCheckedChangeListener(this);
	}

	private void initData() {
		nowMajorId = getIntent().getStringExtra(NOW_MAJORID);
		searchDataList = new LinkedList<MajorSearchModel>();
		mSearchAdapter = new MajorSearchAdapter(this, searchDataList);
		mSearchListView.setAdapter(mSearchAdapter);
		mSearchView.setDefaultTipText(getString(R.string.searchview_searchschool_tiptext));

		mXSList = new LinkedList<BaseDataProvider>();
		mZYList = new LinkedList<BaseDataProvider>();
		// Starts on the first tab, matching the default value of queryType.
		subjectList = mXSList;
		mSubjectAdapter = new MajorSubjectAdapter(SearchMajorSubjectActivity.this, subjectList);
		mSubjectListView.setAdapter(mSubjectAdapter);
		// The search box starts empty, so the button starts as "cancel".
		mSearchView.setDoSearchBtnText(getString(R.string.searchview_canclesearch_text));
	}

	private void setViewListener() {
		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only MajorModel items complete a selection; taps on any other item type are
				// ignored.
				if (mSearchListView.getRefreshableView().getAdapter().getItem(position) instanceof MajorModel) {
					MajorModel majorModel = (MajorModel) mSearchListView.getRefreshableView().getAdapter()
							.getItem(position);
					selectedFinish(majorModel);
				}
			}
		});
		// Hides the keyboard when a touch starts on the results; returning false leaves the list
		// free to scroll and handle clicks.
		mSearchListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mSearchView.hideSoftInput();
						break;
					default:
						break;
				}
				return false;
			}
		});
		mSearchView.setContentTextChangeListener(new CustomSearchView.OnSearchContentViewChange() {
			@Override
			public void onContentTextChange(String searchWordParam) {
				// Clearing the text only relabels the button and keeps the current results; any
				// non-empty change sends a new search at once.
				if (TextUtils.isEmpty(searchWordParam)) {
					// 在后面设置提示文字为“取消”
					mSearchView.setDoSearchBtnText(getString(R.string.searchview_canclesearch_text));
				} else {
					// 在后面设置提示文字为“搜索”
					mSearchView.setDoSearchBtnText(getString(R.string.searchview_search_text));
					try {
						// The word is URL-encoded because it is appended straight into the query
						// string; UTF-8 is always supported, so the catch is not reached.
						searchWord = URLEncoder.encode(searchWordParam, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					doAutoRefresh();
				}

			}
		});
		mSearchView.setSearchClickListener(new CustomSearchView.OnSearchBtnClick() {
			@Override
			public void onSearch(String searchWordParam) {
				// With empty text the button acts as cancel, closing the panel and clearing its
				// results.
				if (TextUtils.isEmpty(searchWordParam)) {
					setSearchLayoutVisibility(false);
				} else {
					try {
						searchWord = URLEncoder.encode(searchWordParam, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					doAutoRefresh();
				}
			}
		});
		
		mSubjectListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The list's position counts header views; for example, with one header a tap at
				// position 1 maps to index 0 of subjectList.
				int headerCount = mSubjectListView.getRefreshableView().getHeaderViewsCount();
				int handlePositon = position - headerCount;

				// The cast holds because onSuccess only puts MajorModel items into the tab lists.
				MajorModel majorModel = (MajorModel) subjectList.get(handlePositon);
				Intent majorIntent = new Intent();
				majorIntent.setClass(SearchMajorSubjectActivity.this, SearchMajorActivity.class);
				majorIntent.putExtra(SearchMajorActivity.NOW_MAJORID, nowMajorId);
				// The tapped subject's id becomes the parent id for the next screen.
				majorIntent.putExtra(SearchMajorActivity.NOW_MAJOR_PID, majorModel.id);
				startActivity(majorIntent);
			}
		});
	}

	/**
	 * 第二次选择选中；通过事件回传结果
	 * @param majorModel
	 */
	private void selectedFinish(MajorModel majorModel) {
		// Hands the choice to subscribers, this activity included, and then closes the screen.
		EventBus.getDefault().post(new OnSelectMajorEvent(majorModel));
		finish();
	}

	/**
	 * Showing the panel also opens the keyboard; hiding it clears the old results so the panel
	 * reopens empty.
	 */
	private void setSearchLayoutVisibility(boolean isShow) {
		if (isShow) {
			mSearchLayout.setVisibility(View.VISIBLE);
			mSearchView.showSoftInput();
		} else {
			mSearchLayout.setVisibility(View.GONE);
			searchDataList.clear();
			mSearchAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 开始自动刷新
	 */
	private void doAutoRefresh() {
		// Scrolls to the top and clears the old hits before the new request, so stale results
		// never mix with new ones.
		mSearchListView.getRefreshableView().setSelection(0);
		searchDataList.clear();
		mSearchAdapter.notifyDataSetChanged();
		getMajorInfo(true);
	}

	/** 发送请求获取专业列表 */
	private void getMajorInfo(final boolean isSearch) {
		// Asks BaseHttpClient to cancel requests tied to this activity, so a search typed quickly
		// only waits on the newest request.
		BaseHttpClient.cancelRequest(this);
		String url_param = "";
		if (isSearch) {
			// A search with no stored word sends no wd parameter, which gives the bare list URL.
			if(!TextUtils.isEmpty(searchWord)){
				url_param = "&wd=" + searchWord;
			}
		} else {
			// With the default majorPid this appends "&pid=0".
			url_param = "&pid=" + majorPid;
		}
		contentURL = new Constant().INTERFACE_URL_GET_MAJORLIST + url_param;
		isLoading = true;
		BaseHttpClient.get(contentURL, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				// Runs after both success and failure: it brings back the empty view hidden in
				// onStart and refreshes both adapters.
				getStatusTip().hideProgress();
				mEmptyView.setVisibility(View.VISIBLE);
				mSearchAdapter.notifyDataSetChanged();
				mSubjectAdapter.notifyDataSetChanged();
				isLoading = false;
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					// Non-empty content clears the error form of the empty tip, even if parsing
					// then fails.
					myCommonUtil.setEmptyTip(mEmptyTipImg, mEmptyTipText, false);
					MajorResponse majorResponse = null;
					try {
						// 检查服务器升级
						myCommonUtil.doCheckServerVersion(content, SearchMajorSubjectActivity.this);
						// When a server update is flagged, parsing is skipped and both lists keep
						// their previous contents.
						if (KYProApplication.isServerUpdate) {
							return;
						}
						majorResponse = gson.fromJson(content, MajorResponse.class);
					} catch (Exception e) {
						e.printStackTrace();
						CustomToast.makeText(getApplicationContext(), getString(R.string.info_json_error), Toast.LENGTH_SHORT);
					} 
					// If parsing failed or the response lacks res or list, neither list changes.
					if (majorResponse != null && majorResponse.res != null && majorResponse.res.list != null) {
						searchDataList.clear();
						// Flags only the first item whose id matches the current major, because
						// the loop breaks there.
						if (!TextUtils.isEmpty(nowMajorId)) {
							for (MajorModel temp : majorResponse.res.list) {
								if (nowMajorId.equals(temp.id)) {
									temp.isSelected = true;
									break;
								}
							}
						}
						
						if(isSearch){
							searchDataList.clear();
							LinkedList<String> titleList = new LinkedList<String>();
							HashMap<String, MajorSearchModel> modelMap = new HashMap<String, MajorSearchModel>();
							// Groups hits by parent name in order of first appearance: items A(X),
							// B(Y), C(X) become group X with A and C, then group Y with B.
							// titleList keeps that order, which the HashMap alone would not.
							for(MajorModel temp : majorResponse.res.list){
								if(modelMap.containsKey(temp.pname)){
									modelMap.get(temp.pname).majors.add(temp);
								}else{
									titleList.addLast(temp.pname);
									MajorSearchModel msm = new MajorSearchModel();
									msm.title = temp.pname;
									msm.majors = new ArrayList<MajorModel>();
									msm.majors.add(temp);
									modelMap.put(temp.pname, msm);
								}
							}
							for(String name : titleList){
								searchDataList.add(modelMap.get(name));
							}
							mSearchAdapter.notifyDataSetChanged();
						}else{
							// Each item with pid "1000" goes to the first tab and each with "2000"
							// to the second; items with any other pid are left out.
							mXSList.clear();
							mZYList.clear();
							for(MajorModel temp : majorResponse.res.list){
								if(QueryTypeEnum.XUESHU.getValue().equals(temp.pid)){
									mXSList.addLast(temp);
								}
								if(QueryTypeEnum.ZHUANYE.getValue().equals(temp.pid)){
									mZYList.addLast(temp);
								}
							}
							setChecked(queryType);
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Shows the error tip, and tapping it retries the non-search request.
				myCommonUtil.setEmptyTip(mEmptyTipImg, mEmptyTipText, true);
				CustomToast.makeText(getApplicationContext(), getString(R.string.info_connect_server_fail), 1000);
			}

			@Override
			public void onStart() {
				// Hides the empty view while loading so it does not flash before the data arrives.
				mEmptyView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back closes the progress tip first, then the search panel, and only then posts an event
		// with a null model and finishes.
		if (getStatusTip().isShowing()) {
			getStatusTip().hideProgress();
		} else if (mSearchLayout.getVisibility() == View.VISIBLE) {
			setSearchLayoutVisibility(false);
		} else {
			EventBus.getDefault().post(new OnSelectMajorEvent(null));
			finish();
		}
	}

	/**
	 * 设置标题样式
	 */
	private void setMyAppTitle() {
		try {
			mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
			mNewAppTitle.initViewsVisible(true, false, true, false, true);
			mNewAppTitle.setLeftButton(0, "");
			mNewAppTitle.setAppTitle(getString(R.string.searchmajor_activity_title_string));
			mNewAppTitle.setRightButtonTitleOrImage(false, "", R.drawable.melrinia_title_search);
			mNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {

				@Override
				public void onLeftButtonClick(View v) {
					onBackPressed();
				}
			});
			mNewAppTitle.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener() {

				@Override
				public void OnRightButtonClick(View v) {
					// The right title button only opens the search panel; searches start from
					// typing or from the panel's button.
					setSearchLayoutVisibility(true);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Ignores rapid repeat taps so the empty tip cannot send several reloads at once.
		if (!TimeUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.activity_marjorsubject_empty_tipimg:
			case R.id.activity_marjorsubject_empty_tiptext:
				getMajorInfo(false);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the subscription made in onCreate so a later event does not reach this closed
		// screen.
		EventBus.getDefault().unregister(this);
	};

	@Override
	public void onCheckedChanged(CustomRadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.activity_marjorsubject_xueshu:
			setChecked(QueryTypeEnum.XUESHU);
			break;
		case R.id.activity_marjorsubject_zhuanye:
			setChecked(QueryTypeEnum.ZHUANYE);
			break;
		default:
			break;
		}
		
	}
	
	private void setChecked(QueryTypeEnum type){
		// Saves the tab, points subjectList at that tab's list and binds a new adapter to it, so
		// the click handler and the display index the same list.
		queryType = type;
		switch (type) {
		case XUESHU:
			subjectList = mXSList;
			break;
		case ZHUANYE:
			subjectList = mZYList;
			break;
		default:
			break;
		}
		mSubjectAdapter = new MajorSubjectAdapter(SearchMajorSubjectActivity.this, subjectList);
		mSubjectListView.setAdapter(mSubjectAdapter);
	}
}
