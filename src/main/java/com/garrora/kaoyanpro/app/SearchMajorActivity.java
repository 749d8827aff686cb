/*
 * Lets the user pick a major from a list fetched from the server, then reports the choice through
 * EventBus and closes. On start it loads the majors under the parent ID passed in the intent and
 * shows them in an expandable list grouped by parent name. The title bar's right button opens a
 * search panel, where each change to the typed text fetches matching majors and shows them in a
 * flat list, also grouped by parent name. Both loads go through getMajorInfo, which builds the URL
 * and fills either searchDataList or groupData/childData. Majors whose IDs appear in nowMajorId
 * are marked selected before display.
 */
package com.garrora.kaoyanpro.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.daldaza.BaseHttpClient;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.adapter.MajorExpandableAdapter;
import com.garrora.kaoyanpro.adapter.MajorSearchAdapter;
import com.garrora.kaoyanpro.model.MajorModel;
import com.garrora.kaoyanpro.model.MajorSearchModel;
import com.garrora.kaoyanpro.model.OnSelectMajorEvent;
import com.garrora.kaoyanpro.model.httpinterface.MajorResponse;
import com.garrora.kaoyanpro.util.MyCommonUtil;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.util.VersionUtil;
import com.garrora.kaoyanpro.widget.CustomSearchView;
import com.garrora.kaoyanpro.widget.CustomSearchView.OnSearchBtnClick;
import com.garrora.kaoyanpro.widget.CustomSearchView.OnSearchContentViewChange;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;
import com.garrora.kaoyanpro.widget.PHeaderExpandableListView;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class SearchMajorActivity extends BaseMajorActivity implements OnClickListener{

	// 传递过来的ID：nowMajorId，父ID：majorPid
	public static String NOW_MAJORID = "NOW_MAJOR_ID";
	public static String NOW_MAJOR_PID = "NOW_MAJOR_PID";

	public static String RESULT_MAJOR = "RESULT_MAJOR";

	/**
	 * Comma-separated IDs of majors already chosen, read from the intent; onSuccess splits it on
	 * commas to mark matching results as selected.
	 */
	public String nowMajorId = "";

	// 界面布局
	private LinearLayout mSearchLayout;
	private PHeaderExpandableListView mPHExpandableListView;
	private PullToRefreshListView mSearchListView;
	private ScrollView mEmptyView;

	private MajorSearchAdapter mSearchAdapter;
	private MajorExpandableAdapter mPHEAdapter;

	// 空列表提示
	private ImageView mEmptyTipImg;
	private TextView mEmptyTipText;

	// 数据
	private LinkedList<MajorSearchModel> searchDataList;
	private LinkedList<String> groupData;
	private HashMap<String, ArrayList<MajorModel>> childData;

	// 搜索模块
	private CustomSearchView mSearchView;

	// 是否加载中
	public boolean isLoading = false;

	/**
	 * Replaced in initData by the intent extra, then sent as the pid parameter for the non-search
	 * listing.
	 */
	private String majorPid = "0";

	/**
	 * Holds the UTF-8 URL-encoded search text, not the raw input, so it can be appended to the
	 * query string as is.
	 */
	private String searchWord;

	private MyCommonUtil myCommonUtil = new MyCommonUtil();

	private String contentURL;

	// 标题栏
	private MyAppTitle mNewAppTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initData sets adapters on views found in initLayout, and setViewListener
		// attaches to both, so each step needs the one before it.
		initLayout();
		initData();
		setViewListener();
		getStatusTip().setLoadingBackgroud(android.R.color.transparent);
		setMyAppTitle();
		// The first load lists the children of majorPid; searching only starts once the user opens
		// the panel and types.
		getMajorInfo(false);
		titleStrValue = getString(R.string.searchmajor_activity_title_string);
	}

	private void initLayout() {
		setContentView(R.layout.activity_searchmajor);
		mSearchListView = (PullToRefreshListView) findViewById(R.id.activity_searchmajor_listview);
		mEmptyView = (ScrollView) findViewById(R.id.activity_searchmajor_emptyview);
		mEmptyTipImg = (ImageView) findViewById(R.id.activity_searchmajor_empty_tipimg);
		mEmptyTipText = (TextView) findViewById(R.id.activity_searchmajor_empty_tiptext);
		mSearchView = (CustomSearchView) findViewById(R.id.activity_searchmajor_searchview);
		mSearchLayout = (LinearLayout) findViewById(R.id.activity_searchmajor_searchlayout);

		// 列表控件界面配置
		mPHExpandableListView = (PHeaderExpandableListView) findViewById(R.id.activity_searchmajor_explandablelistview);
		// Inflated against the list so its layout params resolve, but not attached, because
		// setHeaderView takes it as the pinned group header.
		View headerView = LayoutInflater.from(this)
				.inflate(R.layout.view_major_search_groupview, mPHExpandableListView, false);
		mPHExpandableListView.setHeaderView(headerView);
		// A null indicator removes the default expand arrow from each group row.
		mPHExpandableListView.setGroupIndicator(null);
		mPHExpandableListView.setEmptyView(mEmptyView);
		VersionUtil.setViewGroupOverScrollMode(mSearchListView.getRefreshableView(),ViewGroup.OVER_SCROLL_NEVER);
		VersionUtil.setViewGroupOverScrollMode(mEmptyView,ViewGroup.OVER_SCROLL_NEVER);
		VersionUtil.setViewGroupOverScrollMode(mPHExpandableListView,ViewGroup.OVER_SCROLL_NEVER);

		// 搜索列表控件去掉上拉下拉刷新，设置空列表视图
		mSearchListView.setMode(Mode.DISABLED);
		mSearchListView.setEmptyView(findViewById(R.id.activity_searchmajor_searchemptyview));
		// The search list's empty view starts hidden so no empty tip shows before any search has
		// run.
		findViewById(R.id.activity_searchmajor_searchemptyview).setVisibility(View.GONE);

		// 控件初始化
		mEmptyTipImg.setOnClickListener(this);
		mEmptyTipText.setOnClickListener(this);
		// The search panel starts hidden and is opened only from the title bar's right button.
		mSearchLayout.setVisibility(View.GONE);
	}

	private void initData() {
		nowMajorId = getIntent().getStringExtra(NOW_MAJORID);
		majorPid = getIntent().getStringExtra(NOW_MAJOR_PID);

		// 数据和适配器初始化
		searchDataList = new LinkedList<MajorSearchModel>();
		mSearchAdapter = new MajorSearchAdapter(this, searchDataList);
		mSearchListView.setAdapter(mSearchAdapter);

		mSearchView.setDefaultTipText(
				getString(R.string.searchview_searchschool_tiptext));

		groupData = new LinkedList<String>();
		childData = new HashMap<String, ArrayList<MajorModel>>();
		mPHEAdapter = new MajorExpandableAdapter(this, mPHExpandableListView, groupData, childData);
		mPHExpandableListView.setAdapter(mPHEAdapter);
		// The field starts empty, so the button starts as "cancel", matching what the text
		// listener sets for empty input.
		mSearchView.setDoSearchBtnText(
				getString(R.string.searchview_canclesearch_text));

	}

	private void setViewListener() {

		// 搜索列表点击事件
		mSearchListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only items that are a MajorModel finish the selection; any other item returned
				// by the adapter is ignored.
				if (mSearchListView.getRefreshableView().getAdapter().getItem(position) instanceof MajorModel) {
					MajorModel majorModel = (MajorModel) mSearchListView.getRefreshableView().getAdapter()
							.getItem(position);
					selectedFinish(majorModel);
				}
			}
		});

		// 搜索列表触摸事件，按下的时候隐藏软键盘
		mSearchListView.getRefreshableView().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mSearchView.hideSoftInput();
					break;
				default:
					break;
				}
				// Returning false lets the touch go on to the list, so scrolling and item clicks
				// still work after the keyboard is hidden.
				return false;
			}
		});

		// 搜索框文字改变监听器，内容为空时按钮文字为“取消”，
		// 否则按钮文字变回成“搜索”并触发搜索
		mSearchView.setContentTextChangeListener(new OnSearchContentViewChange() {
			@Override
			public void onContentTextChange(String searchWordParam) {
				// Empty text only turns the button into "cancel" and starts no request; non-empty
				// text runs a new search on every change.
				if (TextUtils.isEmpty(searchWordParam)) {
					mSearchView.setDoSearchBtnText(
							getString(R.string.searchview_canclesearch_text));
				} else {
					mSearchView.setDoSearchBtnText(
							getString(R.string.searchview_search_text));
					try {
						// UTF-8 is always supported by Java, so the catch does not run in
						// practice; if it did, searchWord would keep its previous value.
						searchWord = URLEncoder.encode(searchWordParam, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					doAutoRefresh();
				}
			}
		});

		// 搜索按钮的事件
		mSearchView.setSearchClickListener(new OnSearchBtnClick() {

			@Override
			public void onSearch(String searchWordParam) {
				// With empty input the button acts as "cancel" and closes the panel, which also
				// clears the results.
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

		// 专业ExpandableListView选中事件，防止双击事件
		mPHExpandableListView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				// Taps that come too quickly after the last one are dropped so one selection
				// cannot post two events; returning true marks the click handled either way.
				if (!TimeUtil.isFastDoubleClick()) {
					MajorModel majorModel = mPHEAdapter.getChild(groupPosition, childPosition);
					selectedFinish(majorModel);

				}
				return true;

			}

		});

	}

	// 专业选中之后发事件通知提供专业的页面
	private void selectedFinish(MajorModel majorModel) {
		// Listeners get the chosen major before the activity finishes.
		EventBus.getDefault().post(new OnSelectMajorEvent(majorModel));

		finish();
	}

	// 显示／隐藏搜索界面面板
	private void setSearchLayoutVisibility(boolean isShow) {
		// Hiding clears the results so the panel reopens empty, but searchWord keeps its last
		// value.
		if (isShow) {
			mSearchLayout.setVisibility(View.VISIBLE);
			mSearchView.showSoftInput();
		} else {
			mSearchLayout.setVisibility(View.GONE);
			searchDataList.clear();
			mSearchAdapter.notifyDataSetChanged();
		}
	}

	// 自动刷新
	private void doAutoRefresh() {
		// Scrolls to the top and clears old results before the new request so stale items never
		// show beside new ones.
		mSearchListView.getRefreshableView().setSelection(0);
		searchDataList.clear();
		mSearchAdapter.notifyDataSetChanged();
		getMajorInfo(true);
	}

	/**
	 * 获取专业信息，并根据参数setSearchData填充搜索列表或者专业分组列表
	 * 
	 * @param setSearchData 是否为搜索请求
	 */

	private void getMajorInfo(final boolean setSearchData) {

		// 清除请求
		BaseHttpClient.cancelRequest(this);
		// 拼接请求的参数
		String url_param = "";
		// A search with an empty searchWord sends no wd parameter at all. For example, typing "abc
		// def" encodes to "abc+def" and adds "&wd=abc+def", while the listing with majorPid "12"
		// adds "&pid=12".
		if (setSearchData) {
			// 是否在搜索界面，如果是在搜索界面则使用搜索输入的内容，
			// 如果不是则使用上一个页面传过来的用于查询用的父专业ID
			if (!TextUtils.isEmpty(searchWord)) {
				url_param = "&wd=" + searchWord;
			}
		} else {
			url_param = "&pid=" + majorPid;
		}
		// The finished URL is stored in contentURL and passed to BaseHttpClient.get.
		contentURL = new Constant().INTERFACE_URL_GET_MAJORLIST + url_param;
		// 开始异步请求网络数据
		isLoading = true;
		BaseHttpClient.get(contentURL, new AsyncHttpResponseHandler() {
			// 请求完成后的处理
			@Override
			public void onFinish() {
				// 隐藏进度并显示空列表视图
				getStatusTip().hideProgress();
				// onFinish runs after either outcome, so the progress tip is hidden and both
				// adapters are refreshed even when the request fails.
				mEmptyView.setVisibility(View.VISIBLE);
				// 刷新两个列表控件的适配器
				mSearchAdapter.notifyDataSetChanged();
				mPHEAdapter.notifyDataSetChanged();
				isLoading = false;
			}

			// 请求完成后的成功处理
			@Override
			public void onSuccess(String content) {
				// An empty response body leaves both lists as they were.
				super.onSuccess(content);
				// 数据请求成功
				if (!TextUtils.isEmpty(content)) {
					// 重设空列表提示
					myCommonUtil.setEmptyTip(mEmptyTipImg, mEmptyTipText, false);
					// Server返回信息解析类
					MajorResponse majorResponse = null;
					try {
						// 检测服务器是否更新，如果更新就直接停止
						myCommonUtil.doCheckServerVersion(content, SearchMajorActivity.this);
						// When the version check sets the update flag, parsing stops and neither
						// list changes.
						if (KYProApplication.isServerUpdate) {
							return;
						}
						// 解析网络返回的信息
						majorResponse = gson.fromJson(content, MajorResponse.class);
					} catch (Exception e) {
						e.printStackTrace();
						CustomToast.makeText(getApplicationContext(),
								getString(R.string.info_json_error),
								Toast.LENGTH_SHORT);
					}
					// 显示数据
					if (null != majorResponse && majorResponse.res != null && majorResponse.res.list != null) {
						searchDataList.clear();
						// 已选中的专业ID列表，以逗号分隔，
						// 可能只有一项内容，也可能含有多项内容
						String[] nowMajorIds = nowMajorId.split(",");
						for (String major : nowMajorIds) {
							if (!TextUtils.isEmpty(major)) {
								for (MajorModel temp : majorResponse.res.list) {
									if (major.equals(temp.id)) {
										// 已经选中了这个专业，就显示为选中
										temp.isSelected = true;
									}
								}
							}
						}
						// Search results are grouped by parent name, and titleList keeps groups in
						// the order first seen since HashMap has no order. For example, A(pname
						// X), B(pname Y), C(pname X) becomes [X: A, C] then [Y: B].
						if (setSearchData) {
							// 搜索的情况，搜索结果有可能包含多个专业
							searchDataList.clear();
							LinkedList<String> titleList = new LinkedList<String>();
							HashMap<String, MajorSearchModel> modelMap = new HashMap<String, MajorSearchModel>();
							for (MajorModel temp : majorResponse.res.list) {
								if (!modelMap.containsKey(temp.pname)) {
									titleList.addLast(temp.pname);
									MajorSearchModel msm = new MajorSearchModel();
									msm.title = temp.pname;
									msm.majors = new ArrayList<MajorModel>();
									msm.majors.add(temp);
									modelMap.put(temp.pname, msm);
								} else {
									modelMap.get(temp.pname).majors.add(temp);
								}
							}
							for (String name : titleList) {
								searchDataList.add(modelMap.get(name));
							}
							// 刷新数据（刷新搜索列表控件）
							mSearchAdapter.notifyDataSetChanged();
						} else {
							// 非搜索的情况，而是显示上一级页面选中的专业对应的二级专业
							groupData.clear();
							childData.clear();
							for (MajorModel fm : majorResponse.res.list) {
								if (!groupData.contains(fm.pname)) {
									groupData.add(fm.pname);
								}
								if (!childData.containsKey(fm.pname)) {
									ArrayList<MajorModel> tempList = new ArrayList<MajorModel>();
									childData.put(fm.pname, tempList);
								}

								childData.get(fm.pname).add(fm);
							}
							// 刷新数据（刷新Expandable控件）
							mPHEAdapter.notifyDataSetChanged();
							// A single group is expanded at once so its majors show without an
							// extra tap.
							if (groupData.size() == 1) {
								// 如果只有一组，直接展开
								mPHExpandableListView.expandGroup(0);
							}
						}

					}
				}
			}

			// 请求失败后的处理
			@Override
			public void onFailure(Throwable error, String content) {
				// The empty tip switches to its error form; tapping its image or text reloads
				// through onClick.
				super.onFailure(error, content);
				// 提示错误并重设错误提示
				myCommonUtil.setEmptyTip(mEmptyTipImg, mEmptyTipText, true);
				CustomToast.makeText(getApplicationContext(),
						getString(R.string.info_connect_server_fail),
						1000);
			}

			// 请求开始前的处理
			@Override
			public void onStart() {
				// Hides the empty view while the request runs; onFinish shows it again.
				mEmptyView.setVisibility(View.GONE);

			}
		});
	}

	// 重载返回按钮的功能：
	// 1、如果目前正在显示进度则隐藏进度
	// 2、如果目前有展开的搜索面板则隐藏面板并清空其中的信息
	// 3、如果以上情况目前都不是则返回上一个页面
	@Override
	public void onBackPressed() {
		// Dismissing the progress tip or closing the search panel uses up the back press without
		// leaving the activity.
		if (getStatusTip().isShowing()) {
			getStatusTip().hideProgress();
		} else if (mSearchLayout.getVisibility() == View.VISIBLE) {
			setSearchLayoutVisibility(false);
		} else {
			// Posting a null major tells listeners that no major was chosen.
			EventBus.getDefault().post(new OnSelectMajorEvent(null));
			finish();
		}
	}
	
	private void setMyAppTitle(){
		// Any error while setting up the title bar is caught and printed, so the activity opens
		// but may lack the title buttons.
		try {
			mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
			// 设置要显示的组件  (返回箭头，返回文字，标题，右键文字，右键图片)
			mNewAppTitle.initViewsVisible(true, false, true, false, true);
			// 左键显示的返回图片
			mNewAppTitle.setLeftButton(0, "");
			// 标题文本
			mNewAppTitle.setAppTitle(getString(R.string.searchmajor_activity_title_string));
			// 右键按钮
			mNewAppTitle.setRightButtonTitleOrImage (false, "", R.drawable.melrinia_title_search) ;
			
			mNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
				@Override
				public void onLeftButtonClick(View v) {
					// The left button takes the same route as the system back key, including the
					// panel and progress checks.
					onBackPressed() ;
				}
			});
			// 右键按钮事件回调
			mNewAppTitle.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener() {
				@Override
				public void OnRightButtonClick(View v) {
					setSearchLayoutVisibility(true);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (!TimeUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.activity_searchmajor_empty_tipimg:
			case R.id.activity_searchmajor_empty_tiptext:
				// Retrying always reloads the parent-ID listing, even when the failed request came
				// from a search.
				getMajorInfo(false);
				break;
			default:
				break;
			}
		}
	}

}
