/*
 * Lets the user pick one university, either from a list grouped by each model's pname that loads
 * on open, or from a flat list of keyword search results inside a search panel that starts hidden.
 * Both lists are filled by getUniversityInfo, which builds the request URL from the school flag
 * and an optional URL-encoded keyword. Its success callback then either replaces the flat search
 * list or rebuilds the group and child data. Ids already chosen, passed in the intent, are kept in
 * idsSet; matching entries are marked selected and taps on them are ignored. A tap on any other
 * entry posts an OnSelectUniversityEvent carrying the model and finishes; backing out posts one
 * carrying null.
 */
package com.garrora.kaoyanpro.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.daldaza.BaseHttpClient;
import com.daldaza.BaseSwipeActivity;
import com.daldaza.util.Logger;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.adapter.UniversityExpandableAdapter;
import com.garrora.kaoyanpro.adapter.UniversitySearchAdapter;
import com.garrora.kaoyanpro.model.BaseDataProvider;
import com.garrora.kaoyanpro.model.OnSelectUniversityEvent;
import com.garrora.kaoyanpro.model.UniversityModel;
import com.garrora.kaoyanpro.model.httpinterface.UniversityResponse;
import com.garrora.kaoyanpro.util.MyCommonUtil;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.util.VersionUtil;
import com.garrora.kaoyanpro.widget.CustomSearchView;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;
import com.garrora.kaoyanpro.widget.PHeaderExpandableListView;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * @description 搜索大学列表
 */
public class SearchUniversityActivity extends BaseSwipeActivity implements
		View.OnClickListener {
	/**
	 * Intent extra keys read in initData: SELECT_USERSCHOOLS carries comma-separated ids already
	 * chosen, SELECT_SCHOOL_FLAG the value formatted into the list URL.
	 */
	public static String RESULT_UNIVERSITY = "university_info";
	public static String SELECT_USERSCHOOLS = "SELECT_USERSCHOOLS";
	public static String SELECT_SCHOOL_FLAG = "SELECT_SCHOOL_FLAG";

	/**
	 * Backs the flat search list; its elements are cast to UniversityModel on tap, so only models
	 * may be stored here.
	 */
	private LinkedList<BaseDataProvider> dataList;
	/**
	 * groupData holds each distinct pname in first-seen order and childData maps each pname to its
	 * models; both are cleared and rebuilt together on every non-search load, so every group has a
	 * child list.
	 */
	private LinkedList<String> groupData;// adapter绑定的数据源
	private HashMap<String, ArrayList<UniversityModel>> childData;// adapter绑定的数据源
	private UniversitySearchAdapter mAdapter;
	private UniversityExpandableAdapter mPHEAdapter;

	private ImageView mEmptyTipImg;
	private TextView mEmptyTipText;
	private ScrollView mEmptyView;
	private PullToRefreshListView mListView;
	private PHeaderExpandableListView mPHExpandableListView;
	private CustomSearchView mSearchView;
	private RelativeLayout mSearchLayout;
	private String select_unversity_flag = "0";
	private String searchWord;
	private String universityIds;// 已经选择的大学id
	/**
	 * Built from universityIds; membership decides which entries are marked selected and which
	 * taps are ignored.
	 */
	private HashSet<String> idsSet;

	private String contentURL;
	private boolean isLoading = false;
	private MyCommonUtil myCommonUtil = new MyCommonUtil();

	private MyAppTitle mNewAppTitle;

	/**
	 * Reset on every request so a keyword from an earlier search never leaks into a grouped load.
	 */
	private String url_param = "";

	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initLayout();
		initData();
		setViewListener();
		// The progress shown here is hidden in the request's onFinish, whether the initial load
		// succeeds or fails.
		getStatusTip().setLoadingBackgroud(android.R.color.transparent);
		setMyAppTitle();
		getStatusTip().showProgress();
		// false requests the full grouped list rather than search results.
		getUniversityInfo(false);
		titleStrValue = getString(R.string.perfectinfo_universityselect_title_string);
	}

	private void initLayout() {
		setContentView(R.layout.activity_searchuniversity);
		mSearchView = (CustomSearchView) findViewById(R.id.activity_searchuniversity_searchview);
		mListView = (PullToRefreshListView) findViewById(R.id.activity_searchuniversity_listview);
		mEmptyView = (ScrollView) findViewById(R.id.activity_searchuniversity_emptyview);
		mEmptyTipImg = (ImageView) findViewById(R.id.activity_searchuniversity_empty_tipimg);
		mEmptyTipText = (TextView) findViewById(R.id.activity_searchuniversity_empty_tiptext);
		mSearchLayout = (RelativeLayout) findViewById(R.id.activity_searchuniversity_searchlayout);
		mPHExpandableListView = (PHeaderExpandableListView) findViewById(R.id.activity_searchuniversity_explandablelistview);
		// Inflated with the list as parent for layout params but not attached, so the list itself
		// places the header.
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.view_more_forum_titleview, mPHExpandableListView, false);
		mPHExpandableListView.setHeaderView(headerView);
		mPHExpandableListView.setGroupIndicator(null);
		// Shown when the grouped list has no data; onStart and onFinish of each request also
		// toggle it.
		mPHExpandableListView.setEmptyView(mEmptyView);

		VersionUtil.setViewGroupOverScrollMode(mListView.getRefreshableView(),
				View.OVER_SCROLL_NEVER);
		VersionUtil.setViewGroupOverScrollMode(mEmptyView,
				View.OVER_SCROLL_NEVER);
		VersionUtil.setViewGroupOverScrollMode(mPHExpandableListView, View.OVER_SCROLL_NEVER);

		// Pull-to-refresh is turned off; the view serves only as a plain list for search results.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView
				.setEmptyView(findViewById(R.id.activity_searchuniversity_searchemptyview));
		findViewById(R.id.activity_searchuniversity_searchemptyview)
				.setVisibility(View.GONE);
		mEmptyTipImg.setOnClickListener(this);
		mEmptyTipText.setOnClickListener(this);
		// The search panel opens only from the title's right button.
		mSearchLayout.setVisibility(View.GONE);
	}

	private void initData() {
		universityIds = getIntent().getStringExtra(SELECT_USERSCHOOLS);
		idsSet = new HashSet<String>();
		if (!TextUtils.isEmpty(universityIds)) {
			String[] tempArray = universityIds.split(",");
			for (String id : tempArray) {
				idsSet.add(id);
			}
		}

		select_unversity_flag = getIntent().getStringExtra(SELECT_SCHOOL_FLAG);
		if (TextUtils.isEmpty(select_unversity_flag)) {
			select_unversity_flag = "0";// 默认的搜索获取
		}
		dataList = new LinkedList<BaseDataProvider>();
		// The adapter gets the same dataList reference, so clearing or filling it and then calling
		// notifyDataSetChanged is how the list is updated.
		mAdapter = new UniversitySearchAdapter(this, dataList);
		mListView.setAdapter(mAdapter);
		mSearchView
				.setDefaultTipText(getString(R.string.searchview_searchschool_tiptext));

		groupData = new LinkedList<String>();
		childData = new HashMap<String, ArrayList<UniversityModel>>();
		mPHEAdapter = new UniversityExpandableAdapter(this, mPHExpandableListView, groupData, childData);
		mPHExpandableListView.setAdapter(mPHEAdapter);

		mSearchView
				.setDoSearchBtnText(getString(R.string.searchview_canclesearch_text));
	}

	private void setViewListener() {
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions count the list's header rows, so they are subtracted to index
						// dataList; with one header, position 3 maps to index 2.
						int headerCount = mListView
								.getRefreshableView().getHeaderViewsCount();
						int handlePositon = position - headerCount;
						UniversityModel universityModel = (UniversityModel) dataList
								.get(handlePositon);
						// Entries already chosen are ignored, so no event is posted and the screen
						// stays open.
						if (!idsSet.contains(universityModel.id)) {
							universityModel.isSelected = true;
							mAdapter.notifyDataSetChanged();
							selectedFinish(universityModel);
						}
					}
				});
		mListView.getRefreshableView().setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							mSearchView.hideSoftInput();
							break;
						}
						// Returning false lets scrolling and item clicks go on after the keyboard
						// is hidden.
						return false;
					}
				});

		mSearchView
				.setContentTextChangeListener(new CustomSearchView.OnSearchContentViewChange() {
					@Override
					public void onContentTextChange(String searchWordParam) {
						// Empty text turns the button into a cancel button; any other text starts
						// a new search on every change.
						if (TextUtils.isEmpty(searchWordParam)) {
							mSearchView
									.setDoSearchBtnText(getString(R.string.searchview_canclesearch_text));
						} else {
							mSearchView
									.setDoSearchBtnText(getString(R.string.searchview_search_text));
							// If encoding fails, searchWord keeps its previous value and the
							// search reuses it.
							try {
								searchWord = URLEncoder.encode(searchWordParam,
										"UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							doAutoRefresh();
						}
					}
				});
		mSearchView
				.setSearchClickListener(new CustomSearchView.OnSearchBtnClick() {
					@Override
					public void onSearch(String searchWordParam) {
						// With empty text the button acts as cancel, closing the panel and
						// clearing the results.
						if (TextUtils.isEmpty(searchWordParam)) {
							setSearchLayoutVisibility(false);
						} else {
							try {
								searchWord = URLEncoder.encode(searchWordParam,
										"UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							doAutoRefresh();
						}
					}
				});
		mPHExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The double-click guard keeps a fast second tap from posting a second event.
				if (!TimeUtil.isFastDoubleClick()) {
					UniversityModel universityModel = mPHEAdapter.getChild(groupPosition, childPosition);
					if (!idsSet.contains(universityModel.id)) {
						universityModel.isSelected = true;
						mPHEAdapter.notifyDataSetChanged();
						selectedFinish(universityModel);
					}
				}
				// Returns true so the click counts as handled even when the entry is ignored.
				return true;
			}
		});
	}

	/**
	 * Posts the chosen model to EventBus subscribers and then closes this screen.
	 */
	private void selectedFinish(UniversityModel model) {
		EventBus.getDefault().post(
				new OnSelectUniversityEvent(model));
		finish();
	}

	private void setSearchLayoutVisibility(boolean isShow) {
		if (isShow) {
			mSearchLayout.setVisibility(View.VISIBLE);
			mSearchView.showSoftInput();
		} else {
			// Hiding also clears the search results, so a reopened panel starts empty.
			mSearchLayout.setVisibility(View.GONE);
			dataList.clear();
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 自动刷新
	 */
	private void doAutoRefresh() {
		// Scrolls to the top and clears old results before the new request, so stale rows are not
		// shown while it loads.
		mListView.getRefreshableView().setSelection(0);
		dataList.clear();
		mAdapter.notifyDataSetChanged();
		getUniversityInfo(true);
	}

	/**
	 * 发送请求获取获取大学信息
	 *
	 * @param isSearch
	 *            是否为搜索
	 */
	private void getUniversityInfo(boolean isSearch) {
		BaseHttpClient.cancelRequest(this);
		url_param = "";
		// The keyword is appended only for searches; for example "a b" is encoded as "a+b" and
		// added as "&wd=a+b".
		if (isSearch && !TextUtils.isEmpty(searchWord)) {
			url_param = "&wd=" + searchWord;
		}
		// The constant is a format string whose placeholder takes the school flag, "0" by default.
		contentURL = String.format(
				new Constant().INTERFACE_URL_GET_SCHOOLLIST,
				select_unversity_flag)
				+ url_param;
		isLoading = true;
		BaseHttpClient.get(contentURL, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				getStatusTip().hideProgress();
				mEmptyView.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				mPHEAdapter.notifyDataSetChanged();
				isLoading = false;
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					Logger.e(content);
					// false hides the error tip, the opposite of the failure path below.
					myCommonUtil.setEmptyTip(mEmptyTipImg, mEmptyTipText, false);
					UniversityResponse universityResponse = null;
					try {
						// When the version check flags a server update, the callback returns
						// without parsing or touching the lists.
						myCommonUtil.doCheckServerVersion(content,SearchUniversityActivity.this);
						if (KYProApplication.isServerUpdate) {
							return;
						}
						universityResponse = gson.fromJson(content,
								UniversityResponse.class);
					} catch (Exception e) {
						e.printStackTrace();
						CustomToast.makeText(getApplicationContext(),
								getString(R.string.info_json_error), Toast.LENGTH_SHORT);
					}
					if (universityResponse != null
							&& universityResponse.res != null
							&& universityResponse.res.list != null) {
						// Marks models already chosen so the adapters can show them as selected.
						for (UniversityModel temp : universityResponse.res.list) {
							if (idsSet.contains(temp.id)) {
								temp.isSelected = true;
							}
						}
						// isSearch is the parameter captured from getUniversityInfo, so a reply
						// goes to the list that made the request.
						if (isSearch) {
							dataList.clear();
							dataList.addAll(universityResponse.res.list);
							mAdapter.notifyDataSetChanged();
						} else {
							groupData.clear();
							childData.clear();
							// For models A(pname P1), B(P2), C(P1) this yields groupData [P1, P2]
							// and childData P1→[A, C], P2→[B].
							for (UniversityModel fm : universityResponse.res.list) {
								if (!groupData.contains(fm.pname)) {
									groupData.add(fm.pname);
								}
								if (!childData.containsKey(fm.pname)) {
									ArrayList<UniversityModel> tempList = new ArrayList<UniversityModel>();
									childData.put(fm.pname, tempList);
								}
								childData.get(fm.pname).add(fm);
							}
							mPHEAdapter.notifyDataSetChanged();
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// true shows the error tip; tapping it retries the grouped load through onClick.
				myCommonUtil.setEmptyTip(mEmptyTipImg, mEmptyTipText, true);
				CustomToast.makeText(getApplicationContext(),
						getString(R.string.info_connect_server_fail),
						1000);
			}

			@Override
			public void onStart() {
				// Hides the empty view while loading so it doesn't flash before data arrives.
				mEmptyView.setVisibility(View.GONE);
			}

		});
	}

	@Override
	public void onBackPressed() {
		// Back closes the progress first, then the search panel, and only then leaves, posting a
		// null model so subscribers know nothing was chosen.
		if (getStatusTip().isShowing()) {
			getStatusTip().hideProgress();
		} else if (mSearchLayout.getVisibility() == View.VISIBLE) {
			setSearchLayoutVisibility(false);
		} else {
			EventBus.getDefault().post(
					new OnSelectUniversityEvent(null));
			finish();
		}
	}

	private void setMyAppTitle() {
		try {
			mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
			mNewAppTitle.initViewsVisible(true, false, true, false, true);
			mNewAppTitle.setLeftButton(0, "");
			mNewAppTitle
					.setAppTitle(getString(R.string.perfectinfo_universityselect_title_string));
			mNewAppTitle
					.setRightButtonTitleOrImage(false, "",
							R.drawable.melrinia_title_search);
			mNewAppTitle
					.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
						@Override
						public void onLeftButtonClick(View v) {
							onBackPressed();
						}
					});
			// 设置右侧的按钮点击事件
			mNewAppTitle
					.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener() {
						@Override
						public void OnRightButtonClick(View v) {
							// The search-icon button opens the search panel and shows the
							// keyboard.
							setSearchLayoutVisibility(true);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the empty-state image or text reloads the grouped list, guarded against double
		// taps.
		if (!TimeUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.activity_searchuniversity_empty_tipimg:
			case R.id.activity_searchuniversity_empty_tiptext:
				getUniversityInfo(false);
				break;
			}
		}
	}
}
