/*
 * Shows the user's orders as a paged, pull-to-refresh list filtered by order state. A tap on one
 * of the four tab layouts checks a radio button, and the radio change calls onTopFilterCheck. That
 * method moves the selection indicator, empties the list and starts a pull-down refresh, which
 * reloads from offset 0 for the current filter. Pulling up appends the next page, using the loaded
 * row count as the offset. The isLoading flag, shared by all requests, keeps requests from
 * overlapping, and tapping a row opens OrderDetailActivity for that order.
 */
package com.garrora.kaoyanpro.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.daldaza.BaseActivity;
import com.daldaza.BaseHttpClient;
import com.daldaza.util.Logger;
import com.garrora.huanxinchat.ChatActivity;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.adapter.MyOrderAdapter;
import com.garrora.kaoyanpro.model.OrderInfoModel;
import com.garrora.kaoyanpro.model.OrderInfoModel.OrderStateEnum;
import com.garrora.kaoyanpro.model.httpinterface.OrderListResponse;
import com.garrora.kaoyanpro.util.MyCommonUtil;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.CustomRadioGroup;
import com.garrora.kaoyanpro.widget.CustomRadioGroup.OnCheckedChangeListener;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;
import com.garrora.kaoyanpro.widget.MyAppTitle.OnLeftButtonClickListener;
import com.garrora.kaoyanpro.widget.MyAppTitle.OnRightButtonClickListener;

import java.util.ArrayList;

/** 
 * <br>功能简述:
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity implements OnCheckedChangeListener,OnClickListener {
	
	private MyAppTitle mNewAppTitle;
	
	private PullToRefreshListView mListView;
	
	/**
	 * Registered as the list's empty view at setup; its tip image and text both reload the current
	 * filter when tapped.
	 */
	private View mEmptyView;
	private TextView mEmptyTipText;
	private ImageView mEmptyTipImg;
	/**
	 * 公共工具类
	 */
	private MyCommonUtil	myCommonUtil;
	private CustomRadioGroup mRadioGroup;
	/**
	 * 列表数据
	 */
	private ArrayList<OrderInfoModel> dataList;
	private MyOrderAdapter mAdapter;
	/**
	 * 选择条
	 */
	private View mAllSelectView,mForPaySelectView,mPayFinishSelectView,mFinishSelectView;
	/**
	 * Current filter: written only by onTopFilterCheck, and read when building the request URL and
	 * when opening an order's detail.
	 */
	private OrderStateEnum mNowTypeEnum;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		// initLayout must come first because init uses the list and radio group it finds; init's
		// refresh is posted, so it runs after onCreate returns, when setViewsListener has already
		// registered the refresh listener.
		initLayout();
		init();
		setViewsListener();
		getStatusTip().setLoadingBackgroud(android.R.color.transparent);
		setMyAppTitle();//设置标题栏
		titleStrValue = getString(R.string.activity_myorder_title_string);
	}
	
	private void initLayout(){
		mRadioGroup = (CustomRadioGroup) findViewById(R.id.activity_myorder_topradiogroup);
		
		mAllSelectView = findViewById(R.id.activity_myorder_radio_all_selectview);
		mForPaySelectView = findViewById(R.id.activity_myorder_radio_forpay_selectview);
		mPayFinishSelectView = findViewById(R.id.activity_myorder_radio_payfinish_selectview);
		mFinishSelectView = findViewById(R.id.activity_myorder_radio_finish_selectview);
		
		mListView = (PullToRefreshListView) findViewById(R.id.activity_myorder_listview);
		
		mEmptyView=findViewById(R.id.activity_myorder_emptyview);
		mEmptyTipText=(TextView) findViewById(R.id.common_load_empty_tiptext);
		mEmptyTipImg=(ImageView) findViewById(R.id.common_load_empty_tipimg);
		
		mListView.setEmptyView(mEmptyView);
		// BOTH allows pull-down (reload from 0) and pull-up (next page); with BOTH, a refresh
		// started from code runs the pull-down callback.
		mListView.setMode(Mode.BOTH);
		
		// Taps on each whole tab layout reach onClick, which checks the matching radio button, and
		// the resulting change reaches onCheckedChanged.
		mRadioGroup.setOnCheckedChangeListener(this);
		findViewById(R.id.activity_myorder_radio_all_layout).setOnClickListener(this);
		findViewById(R.id.activity_myorder_radio_finish_layout).setOnClickListener(this);
		findViewById(R.id.activity_myorder_radio_payfinish_layout).setOnClickListener(this);
		findViewById(R.id.activity_myorder_radio_forpay_layout).setOnClickListener(this);
	}
	
	private void init(){
		myCommonUtil=new MyCommonUtil();
		
		dataList = new ArrayList<OrderInfoModel>();
		mAdapter = new MyOrderAdapter(this, dataList);
		mListView.setAdapter(mAdapter);
		
		mNowTypeEnum = OrderStateEnum.ALL;
		// Starts on the ALL filter; onTopFilterCheck shows its indicator and schedules the first
		// load.
		mRadioGroup.check(R.id.activity_myorder_radio_all);
		onTopFilterCheck(mNowTypeEnum);
	}
	
	/**
	 * 设置事件监听
	 */
	private void setViewsListener(){
		mListView.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list view's adapter may hold rows that are not orders, so anything else is
				// ignored, as is any tap for which isFastDoubleClick reports true.
				if (TimeUtil.isFastDoubleClick() || !(mListView
						.getRefreshableView().getAdapter().getItem(position) instanceof OrderInfoModel)) {
					return;
				}
				OrderInfoModel model = (OrderInfoModel) mListView
						.getRefreshableView().getAdapter()
						.getItem(position);
				if (model == null) {
					return;
				}
				Intent goIntent = new Intent(MyOrderActivity.this,OrderDetailActivity.class);
				// The detail screen gets the current filter's value and the tapped order's
				// ordersn.
				goIntent.putExtra("ORDER_TYPE", mNowTypeEnum.getValue());
				goIntent.putExtra("ORDER_DETAIL_ID", model.ordersn);
				startActivity(goIntent);
				
			}
		});
		mListView.setOnRefreshListener(new OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down reloads from offset 0 and replaces the list on success.
				requireOrderInfo(refreshView,true);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-up requests the page after the rows already loaded.
				requireOrderInfo(refreshView,false);
			}
		});
		mEmptyTipImg.setOnClickListener(onEmptyClick);
		mEmptyTipText.setOnClickListener(onEmptyClick);
	}
	
	private OnClickListener onEmptyClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (TimeUtil.isFastDoubleClick()) {
				return;
			}
			// Retry: re-applies the current filter, which clears the list and reloads from offset
			// 0.
			onTopFilterCheck(mNowTypeEnum);
		}
	};

	/**
	 * 顶部标题栏的设置
	 */
	private void setMyAppTitle(){
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		
		//设置标题栏和左下方条的显示情况
		mNewAppTitle.initViewsVisible(true, false, true, false,true);
		
		//右方按钮的显示和位置
		mNewAppTitle.setRightButtonTitleOrImage(true, getString(R.string.activity_myorder_contact_string), 0);
		//标题栏标题
		mNewAppTitle.setAppTitle(getString(R.string.activity_myorder_title_string));
		//设置左方监听
		mNewAppTitle.setOnLeftButtonClickListener(new OnLeftButtonClickListener() {
			@Override
			public void onLeftButtonClick(View v) {
				onBackPressed();
			}
		});
		//设置右上方监听
		mNewAppTitle.setOnRightButtonClickListener(new OnRightButtonClickListener() {
			@Override
			public void OnRightButtonClick(View v) {
				if (!TimeUtil.isFastDoubleClick()) {
					// Opens a chat with fixed arguments, unless isFastDoubleClick reports true.
					ChatActivity.startChatActivity(MyOrderActivity.this,
							"9720641", "0", "a", "小管");
				}
			}
		});
	}
	/**
	 * 顶部筛选项的点击
	 */
	@Override
	public void onClick(View v) {
		if (TimeUtil.isFastDoubleClick()) {
			return;
		}
		// Only checks the radio button; loading is left to onCheckedChanged. Unknown ids do
		// nothing.
		switch (v.getId()) {
		case R.id.activity_myorder_radio_all_layout:
			mRadioGroup.check(R.id.activity_myorder_radio_all);
			break;
		case R.id.activity_myorder_radio_forpay_layout:
			mRadioGroup.check(R.id.activity_myorder_radio_forpay);
			break;
		case R.id.activity_myorder_radio_payfinish_layout:
			mRadioGroup.check(R.id.activity_myorder_radio_payfinish);
			break;
		case R.id.activity_myorder_radio_finish_layout:
			mRadioGroup.check(R.id.activity_myorder_radio_finish);
			break;
		default:
			break;
		}
	}
	@Override
	public void onCheckedChanged(CustomRadioGroup group, int checkedId) {
		// Maps each radio id to its order state; any other id leaves the filter unchanged.
		switch (checkedId) {
		case R.id.activity_myorder_radio_all:
			onTopFilterCheck(OrderStateEnum.ALL);
			break;
		case R.id.activity_myorder_radio_forpay:
			onTopFilterCheck(OrderStateEnum.FORPAY);
			break;
		case R.id.activity_myorder_radio_payfinish:
			onTopFilterCheck(OrderStateEnum.PAYFINISH);
			break;
		case R.id.activity_myorder_radio_finish:
			onTopFilterCheck(OrderStateEnum.FINISH);
			break;
		default:
			break;
		}
	}

	private void onTopFilterCheck(final OrderStateEnum typeEnum) {
		// All four indicators are hidden first, so afterwards exactly one is visible for any of
		// the four states.
		mAllSelectView.setVisibility(View.GONE);
		mForPaySelectView.setVisibility(View.GONE);
		mPayFinishSelectView.setVisibility(View.GONE);
		mFinishSelectView.setVisibility(View.GONE);
		switch (typeEnum) {
		case ALL:
			mAllSelectView.setVisibility(View.VISIBLE);
			break;
		case FINISH:
			mFinishSelectView.setVisibility(View.VISIBLE);
			break;
		case PAYFINISH:
			mPayFinishSelectView.setVisibility(View.VISIBLE);
			break;
		case FORPAY:
			mForPaySelectView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		mNowTypeEnum = typeEnum;
		// The old filter's rows are cleared at once, so they are never shown under the new tab
		// while it loads.
		dataList.clear();
		mAdapter.notifyDataSetChanged();
		// Posted to the list's message queue rather than called directly; the refresh then runs
		// the pull-down listener, which loads offset 0.
		mListView.getRefreshableView().post(new Runnable() {
			@Override
			public void run() {
				mListView.setRefreshing(false);
			}
		});
	}	
	
	/**
	 * True from a request's onStart until its onFinish; while set, requireOrderInfo ignores new
	 * pulls.
	 */
	private boolean isLoading = false;	
	/**
	 * 上拉和下拉刷新
	 * 网络请求刷新
	 */
	private void requireOrderInfo(final PullToRefreshBase refreshView,final boolean isFromHeader){
		// The flag is only set in onStart, so this blocks pulls made after the current request has
		// started.
		if(isLoading){
			return;
		}
		// Offset into the server list: with 20 orders loaded, a pull-up asks for skip 20, while a
		// pull-down always asks for 0.
		int skip = dataList.size();
		if(isFromHeader){
			skip=0;
		}
		// The URL template is filled with the offset and the current filter's state value.
		String urlStr = String.format(new Constant().INTERFACE_URL_GET_ORDERLIST,skip,mNowTypeEnum.getValue());
		BaseHttpClient.get(urlStr, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				isLoading = true;
				mEmptyView.setVisibility(View.GONE);
				getStatusTip().showProgress();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				isLoading = false;
				// Runs on success and on failure; the adapter notify that follows lets the list
				// decide again whether the empty view should show.
				mEmptyView.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				stopRefreshing(refreshView);
				getStatusTip().hideProgress();
			}
			@Override
			public void onSuccess(int statusCode, String responseBody) {
				super.onSuccess(statusCode, responseBody);
				// false selects the non-error empty tip; onFailure passes true.
				myCommonUtil.setEmptyTip(mEmptyTipImg, mEmptyTipText, false);
				Logger.e(responseBody);
				if (!TextUtils.isEmpty(responseBody)) {
					OrderListResponse response = null;
					try {
						// On a parse error the toast is shown and response stays null, so the null
						// check below returns early.
						response = gson.fromJson(responseBody,OrderListResponse.class);
					} catch (Exception e) {
						CustomToast.makeText(getApplicationContext(),R.string.info_json_error, 1000);
					}
					if(response == null || response.res == null || response.res.list == null){
						return;
					}
					// Pull-down replaces the list, pull-up appends to it; because clearing only
					// happens here, a failed reload keeps the old rows.
					if(isFromHeader){
						dataList.clear();
					}
					dataList.addAll(response.res.list);
					mAdapter.notifyDataSetChanged();
					// Only for pull-ups whose response skip is not "0": the fixed "20" and the
					// server's psize are passed to showRefreshHaveNoMoreData.
					if(!isFromHeader && !"0".equals(response.res.skip)){
						myCommonUtil.showRefreshHaveNoMoreData(getApplicationContext(), "20",response.res.psize);
					}
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CustomToast.makeText(getApplicationContext(),R.string.info_connect_server_fail, 1000);
				// The list is left untouched; only the toast and the error form of the empty tip
				// change.
				myCommonUtil.setEmptyTip(mEmptyTipImg, mEmptyTipText, true);
			}
		});
	}
	
	private void stopRefreshing(final PullToRefreshBase refreshView) {
		// Completion is posted to the view's queue rather than called straight from the HTTP
		// callback.
		refreshView.post(new Runnable() {
			@Override
			public void run() {
				 mListView.onRefreshComplete();
			}
		});
	}
}
