/*
 * Shows the wallet balance above a paged, pull-to-refresh list of wallet detail entries. onCreate
 * starts a refresh from code, and with Mode.BOTH that runs the pull-down path, which loads offset
 * 0. A pull-down replaces the list and updates the balance; a pull-up appends the next page,
 * starting at the current row count. The isLoading flag keeps requests from overlapping, and the
 * skip field holds the offset of the request in flight.
 */
package com.garrora.kaoyanpro.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.daldaza.BaseActivity;
import com.daldaza.BaseHttpClient;
import com.daldaza.util.Logger;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.adapter.WalletDetailAdapter;
import com.garrora.kaoyanpro.model.WalletDetailModel;
import com.garrora.kaoyanpro.model.httpinterface.WalletDeatilResponse;
import com.garrora.kaoyanpro.util.MyCommonUtil;
import com.garrora.kaoyanpro.util.VersionUtil;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;
import com.garrora.kaoyanpro.widget.MyAppTitle.OnLeftButtonClickListener;

import java.util.ArrayList;

/** 
 * <br>功能简述:
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity{
	
	private MyAppTitle mNewAppTitle;
	
	private PullToRefreshListView mDetailListView;

	private MyCommonUtil myCommonUtil;
	private TextView mBalanceText;
	/**
	 * 列表内容
	 */
	private WalletDetailAdapter mAdapter;
	private ArrayList<WalletDetailModel> dataList;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywallet);
		initLayout();
		init();
		setViewsListener();//设置监听
		getStatusTip().setLoadingBackgroud(android.R.color.transparent);
		setMyAppTitle();//设置标题栏
		titleStrValue = getString(R.string.activity_mywallet_title_string);
		// Starts the first load; the listener set by setViewsListener runs the pull-down path, so
		// the offset is 0 and the balance is filled in.
		mDetailListView.setRefreshing(false);
	}
	
	private void initLayout(){
		mBalanceText=(TextView) findViewById(R.id.activity_mywallet_balance_num_text);
		mDetailListView=(PullToRefreshListView) findViewById(R.id.activity_mywallet_detail_listview);
		((TextView)findViewById(R.id.activity_mywallet_balance_text)).getPaint().setFakeBoldText(true);
		// Turns off the over-scroll effect on the list.
		VersionUtil.setViewGroupOverScrollMode(mDetailListView,View.OVER_SCROLL_NEVER);
		mDetailListView.setMode(Mode.BOTH);
	}
	
	private void init(){
		myCommonUtil=new MyCommonUtil();
		dataList=new ArrayList<WalletDetailModel>();
		mAdapter=new WalletDetailAdapter(this, dataList);
		mDetailListView.setAdapter(mAdapter);
		
	}

	/**
	 * 设置事件监听
	 */
	private void setViewsListener(){
		mDetailListView.setOnRefreshListener(new OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// true reloads from offset 0, shows the progress tip and replaces the list.
				getWalletInfo(mDetailListView,true);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				getWalletInfo(mDetailListView,false);
			
			}
		});
	}

	/**
	 * 顶部标题栏的设置
	 */
	private void setMyAppTitle(){
		// Any exception during title setup is printed and otherwise ignored, so the screen still
		// opens.
		try {
			mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
			mNewAppTitle.initViewsVisible(true, false, true,false,true);
			mNewAppTitle.setLeftButton(0, "");
			mNewAppTitle.setAppTitle(getString(R.string.activity_mywallet_title_string));
			mNewAppTitle.setOnLeftButtonClickListener(new OnLeftButtonClickListener() {
				@Override
				public void onLeftButtonClick(View v) {
					onBackPressed();
				}
			});	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Offset of the current request; onSuccess reads it later to decide whether to update the
	 * balance.
	 */
	private int skip;
	private boolean isLoading=false;
	/**
	 * 数据的获取
	 */
	private void getWalletInfo(final PullToRefreshBase refreshView,final boolean isHeader){
		// Set in onStart and cleared in onFinish, so a new pull while a request is running is
		// dropped.
		if(isLoading){
			return;
		}
		// With 15 entries shown, a pull-up requests skip 15; a pull-down requests 0.
		skip=dataList.size();
		if(isHeader){
			skip=0;
		}
		String urlStr= String.format(new Constant().INTERFACE_URL_GET_WALLETDETAIL, skip);
		Logger.e(urlStr);
		BaseHttpClient.get(urlStr, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				isLoading=true;
				// Only pull-downs show the progress tip; onFinish always hides it.
				if(isHeader){
					getStatusTip().showProgress();
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				getStatusTip().hideProgress();
				stopRefresh(refreshView);
				isLoading=false;
			}
			@Override
			public void onSuccess(int statusCode, String responseBody) {
				super.onSuccess(statusCode, responseBody);
				Logger.e(responseBody);
				if(TextUtils.isEmpty(responseBody)){
					return;
				}
				WalletDeatilResponse response=null;
				try {
					response = gson.fromJson(responseBody, WalletDeatilResponse.class);
				} catch (Exception e) {
					CustomToast.makeText(getApplicationContext(),R.string.info_json_error, 1000);
				}
				if(response==null||response.res==null){
					return;
				}
				// Pull-down results replace the list; pull-up results are appended.
				if(isHeader){
					dataList.clear();
				}
				// The balance is updated only for requests made at offset 0, so a pull-up does not
				// change it.
				if(skip==0){
					mBalanceText.setText("￥"+response.res.balance);
				}
				// A response with a res but no list still updates the balance and refreshes the
				// adapter.
				if(response.res.list!=null){
					dataList.addAll(response.res.list);
				}
				mAdapter.notifyDataSetChanged();
				// For pull-ups only, the fixed "20" and the server's psize are passed to
				// showRefreshHaveNoMoreData.
				if(!isHeader){
					myCommonUtil.showRefreshHaveNoMoreData(getApplicationContext(), "20",response.res.psize);
				}
			}
			@Override
			public void onFailure(
					Throwable error,
					String content) {
				super.onFailure(error, content);
				// On failure the list and balance keep their current values; onFinish still ends
				// the refresh.
				CustomToast.makeText(getApplicationContext(),R.string.info_connect_server_fail, 1000);
			}
			
		});
	}
	
	//结束下拉刷新
	private void stopRefresh(final PullToRefreshBase refreshView) {
		refreshView.post(new Runnable() {
			@Override
			public void run() {
				mDetailListView.onRefreshComplete();
			}
		});
	}

}
