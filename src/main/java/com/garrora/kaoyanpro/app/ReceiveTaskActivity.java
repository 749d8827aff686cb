/*
 * Shows the tasks the user has taken on as a paged pull-to-refresh list filled from a server
 * endpoint, and lets the user open a task, provide a solution for it, or reject it. A pull-down
 * reloads from offset 0 and replaces dataList, while a pull-up requests from offset
 * dataList.size() and appends, so the list and the adapter share one ArrayList. The flags
 * isLoading and isRejecting are set by the HTTP handlers so that a second list or reject request
 * is dropped while one is running. An OnTaskSchemeChangeEvent posted on EventBus starts a reload.
 */
package com.garrora.kaoyanpro.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.daldaza.BaseActivity;
import com.daldaza.BaseHttpClient;
import com.daldaza.http.KYRequestParams;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.adapter.ReceiveTaskListAdapter;
import com.garrora.kaoyanpro.model.OnTaskSchemeChangeEvent;
import com.garrora.kaoyanpro.model.TaskModel;
import com.garrora.kaoyanpro.model.TaskScheme;
import com.garrora.kaoyanpro.model.httpinterface.InterfaceResponseBase;
import com.garrora.kaoyanpro.model.httpinterface.ReceiveTaskResponse;
import com.garrora.kaoyanpro.util.MyCommonUtil;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/*
 * 功能描述：我接的任务
 * 
 */
public class ReceiveTaskActivity extends BaseActivity {

	private MyAppTitle mNewAppTitle;

	private PullToRefreshListView mListView;
	
	private View mEmptyView;

	private ImageView mEmptyImageView;

	private TextView mEmptyTextView;

	private ReceiveTaskListAdapter mAdapter;

	private ArrayList<TaskModel> dataList;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult only delegates to super, so
	 * neither code is acted on when the child screen returns.
	 */
	private final int Request_Scan_Task_Detail =1010;
	
	private final int Request_Provoide_Task =1020;
	
	private MyCommonUtil myCommonUtil;
	
	/**
	 * Retry handler for the empty view: puts the list into its refreshing state, which runs the
	 * refresh listener and so issues a new request.
	 */
	private View.OnClickListener mOnEmptyClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Fast repeated taps are ignored so one tap cannot start two refreshes.
			if (!TimeUtil.isFastDoubleClick()) {
				mListView.setRefreshing(false);
			}
		}
	};
	
	
	/**
	 * Set true in the request's onStart and cleared only inside the Runnable posted by
	 * stopRefreshLoading, so new loads stay blocked until that Runnable has run.
	 */
	boolean isLoading = false;
	
	private boolean isRejecting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_task);
		initLayout();
		init();
		setMyAppTitle();
		getStatusTip().setLoadingBackgroud(android.R.color.transparent);
		setViewsListener();
		titleStrValue = getString(R.string.activity_receivetask_title_string);
		// Starts the first load without scrolling the list.
		mListView.setRefreshing(false);
		
		try {
			// Registers by method name, so onTaskSchemeChangeEvent below must keep exactly this
			// name and its single event parameter; any registration exception is swallowed and the
			// screen still works without event reloads.
			EventBus.getDefault().register(this, "onTaskSchemeChangeEvent");
		} catch (Exception e) {
		}
	}

	public void onTaskSchemeChangeEvent(OnTaskSchemeChangeEvent event) {
		if (event != null) {
			 mListView.setRefreshing(false);
		}
	}

	private void initLayout() {
		mListView = (PullToRefreshListView) findViewById(R.id.activity_receivetask_listview);
		mEmptyView = findViewById(R.id.activity_receivetask_emptyview);
		mEmptyImageView = (ImageView) findViewById(R.id.common_load_empty_tipimg);
		mEmptyTextView = (TextView) findViewById(R.id.common_load_empty_tiptext);
		mListView.setEmptyView(mEmptyView);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	private void init() {
		dataList = new ArrayList<TaskModel>();
		
		mAdapter = new ReceiveTaskListAdapter(this, dataList);
		mListView.setAdapter(mAdapter);
		myCommonUtil = new MyCommonUtil();
	}

	private void setViewsListener() {
		
		mEmptyImageView.setOnClickListener(mOnEmptyClick);
		mEmptyTextView.setOnClickListener(mOnEmptyClick);
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getReceiveTasks(refreshView, true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getReceiveTasks(refreshView, false);
			}
		});
		
		 mListView.getRefreshableView().setOnItemClickListener( new AdapterView.OnItemClickListener() {
 	        	@Override
 	        	public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
 	        		if (TimeUtil.isFastDoubleClick()) {
		        		return;
		        	}
 	        		// The clicked position counts the list's header views, so they are subtracted
 	        		// to get a dataList index; with one header, a tap on the first task gives
 	        		// position 1 and index 0.
 	        		int index =  position - mListView.getRefreshableView().getHeaderViewsCount();
		        	 
	        		scanTask(index);
 	        	}
         });
	}

	private void setMyAppTitle() {
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		mNewAppTitle.initViewsVisible(true, false, true, false, true);
		mNewAppTitle.setRightButtonTitleOrImage(true, Constant.BLANK, 0);
		mNewAppTitle
				.setAppTitle(getString(R.string.activity_receivetask_title_string));
		mNewAppTitle
				.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
					@Override
					public void onLeftButtonClick(View v) {
						onBackPressed();
					}
				});
	}
	
	/**
	 * isHeader is true for a pull-down (replace from the start) and false for a pull-up (append
	 * the next page).
	 */
	private void getReceiveTasks(final PullToRefreshBase refreshView,
			final boolean isHeader) {
		
		 if (isLoading) {
		        return;
		    } 
		 
		// The offset is the number of rows already held: with 20 tasks loaded a pull-up asks for
		// skip 20, while a pull-down always asks for skip 0.
		int skip = dataList.size();
		if (isHeader) {
			skip = 0;
		}
		String urlStr = String.format(new Constant().INTERFACE_URL_GET_MYRECEIVE_TASK, skip);

		BaseHttpClient.get(urlStr, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				isLoading = true;
				// The empty view is hidden during the request so it does not flash before any data
				// has arrived.
				getStatusTip().showProgress();
				mEmptyView.setVisibility(View.GONE);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after both success and failure, so the empty view, adapter refresh
				// and end of the refresh animation happen on every path.
				mEmptyView.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				stopRefreshLoading(refreshView);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
					// true marks the empty tip as a failure; the success path passes false.
					myCommonUtil.setEmptyTip(mEmptyImageView,
							mEmptyTextView, true);
					CustomToast.makeText(getApplicationContext(),
							R.string.info_connect_server_fail,
							1000);
			}

			@Override
			public void onSuccess(int statusCode, String responseBody) {
				super.onSuccess(statusCode, responseBody);
				myCommonUtil.setEmptyTip(mEmptyImageView,
						mEmptyTextView, false);
				if (!TextUtils.isEmpty(responseBody)) {
					// A body that fails to parse leaves response null, so the current rows are
					// kept.
					ReceiveTaskResponse response = null;
					try {
						response = gson.fromJson(responseBody,
								ReceiveTaskResponse.class);

					} catch (Exception e) {
						CustomToast.makeText(getApplicationContext(),
								R.string.info_json_error, 1000);
					}
					if (response != null && response.res!=null && response.res.list != null) {

						// Rows are cleared only after a valid list has arrived, so a failed
						// pull-down keeps the old data on screen.
						if (isHeader) {
							dataList.clear();
					    }
						dataList.addAll(response.res.list);
						
						if (!isHeader) {
							// Only on pull-up: the expected page size "20" is compared with the
							// server's psize to tell the user when no more data exists.
							myCommonUtil.showRefreshHaveNoMoreData(
									getApplicationContext(), "20",
									response.res.psize);
						}
					}
				}
			}
		});
	}

	private void stopRefreshLoading(final PullToRefreshBase refreshView) {

		// The Runnable is posted to the refreshed view rather than run inline, and isLoading is
		// cleared there, after onRefreshComplete.
		refreshView.post(new Runnable() {

			@Override
			public void run() {
				mListView.onRefreshComplete();
				getStatusTip().hideProgress();
				isLoading = false;
			}
		});
	}
	
	/**
	 * Out-of-range or null entries are ignored; otherwise a confirmation dialog is shown and the
	 * request is sent only when the user confirms.
	 */
	public void rejectTask(final int position) {
		
		if (position<dataList.size()) {
		final TaskModel model =dataList.get(position);
		
		if(model!=null) {
			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage(R.string.activity_receivetask_item_reject_tip_string);
	    	    
	    	builder.setPositiveButton(R.string.info_btn_commit_string, new DialogInterface.OnClickListener() {
	    	            public void onClick(DialogInterface dialog, int which) {
	    	            	// doRejectTask checks the index again because the list may have been
	    	            	// reloaded while the dialog was open.
	    	            	doRejectTask(model,position);
	    	        }
	    	    });
	    	builder.setNegativeButton(R.string.info_btn_cancle_string, null);
	    	builder.show();
		}
		
		}
	}
	
	/**
	 * Passes the chosen task to the solution screen as a TaskScheme holding only tid, under the
	 * key "TASK_SCHEME_MODEL".
	 */
	public void provideTask(final int position) {
		
		if (position<dataList.size()) {
		TaskModel model =dataList.get(position);
		
		if(model!=null) {
			
			Intent intent = new Intent(this,TaskHallProvideSolutionsActivity.class);
			TaskScheme ts = new TaskScheme();
			ts.tid=model.id;
			intent.putExtra("TASK_SCHEME_MODEL", ts);
			startActivityForResult(intent, Request_Provoide_Task);
		}
		}
	}
	
	public void scanTask(final int position) {
		
		if (position<dataList.size()) {
		
		TaskModel model =dataList.get(position);
		
		if(model!=null) {
			Intent goIntent = new Intent(this, TaskHallDetailActivity.class);
			// The detail screen receives just the task id under "taskId".
			goIntent.putExtra("taskId", model.id);
			
			startActivityForResult(goIntent, Request_Scan_Task_Detail);
		}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void doRejectTask(final TaskModel model,final int position) {
		
		// Drops the request while a reject is in flight; isRejecting is set in onStart and cleared
		// in onFinish.
		if (isRejecting) {
			return;
		}
		
		if (model == null) {
			return;
		}
		
		if (position>=dataList.size()) {
			return;
		}
		
		KYRequestParams params = new KYRequestParams();
		params.put("tid", model.id);
		
		BaseHttpClient.post(new Constant().INTERFACE_URL_POST_REJECT_TASK, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						getStatusTip().showProgress();
						isRejecting = true;
					}

					@Override
					public void onFinish() {
						super.onFinish();
						getStatusTip().hideProgress();
						isRejecting = false;
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						CustomToast.makeText(
								getApplicationContext(),
								R.string.info_connect_server_fail,
								1000);
					}

					@Override
					public void onSuccess(int statusCode, String responseBody) {
						super.onSuccess(statusCode, responseBody);
						if (!TextUtils.isEmpty(responseBody)) {
							InterfaceResponseBase response = null;
							try {
								response = gson.fromJson(responseBody,
										InterfaceResponseBase.class);
							} catch (Exception e) {
								CustomToast.makeText(
										getApplicationContext(),
										R.string.info_json_error, 1000);
							}
							if (response != null) {
								// A state of "1" means the server accepted the reject; any other
								// value shows the server's errmsg.
								if ("1".equals(response.state)) {

									CustomToast
											.makeText(
													getApplicationContext(),
													R.string.info_operate_success_tip_string,
													1000);
									
									// The row is updated in place to the reject state and redrawn
									// instead of reloading the list from the server.
									model.state = TaskModel.TaskStateEnum.REJECT.getValue();
									
									mAdapter.notifyDataSetChanged();
									 
								} else {
									CustomToast.makeText(
											getApplicationContext(),
											response.errmsg, 1000);
								}
							}
						}
					}
				});
	}
}
