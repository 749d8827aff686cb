/*
 * Shows the tasks of one requirement type in a pull-to-refresh list. The type travels as a string
 * argument set by newInstance and is mapped back to the enum in onCreateView. A pull down reloads
 * from offset 0 and replaces the rows, while a pull up requests from the current row count and
 * appends. The shared isLoading flag keeps two requests from running at once, and it is cleared
 * only after the refresh animation ends. A submitted plan arrives as OnTaskSchemeChangeEvent
 * through EventBus and triggers the same reload that flushData and the empty-view tap use.
 */
package com.garrora.kaoyanpro.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.daldaza.BaseActivity;
import com.daldaza.BaseFragment;
import com.daldaza.BaseHttpClient;
import com.daldaza.cache.GsonHttpResponseHandler;
import com.daldaza.util.Logger;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.adapter.TaskHallListAdapter;
import com.garrora.kaoyanpro.model.OnTaskSchemeChangeEvent;
import com.garrora.kaoyanpro.model.TaskModel;
import com.garrora.kaoyanpro.model.httpinterface.TaskListResponse;
import com.garrora.kaoyanpro.util.MyCommonUtil;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.CustomToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 任务大厅-需求列表数据显示，按需求类型区分
 * 
 */
public class TaskHallTaskListFragment extends BaseFragment {

	private BaseActivity mBaseActivity;
	private PullToRefreshListView mPullRefreshListView;

	private View mEmptyView;
	private TextView mEmptyText;
	private ImageView mEmptyImg;
	
	private MyCommonUtil myCommonUtil;
	
	private ArrayList<TaskModel> mListData = new ArrayList<TaskModel>();
	private TaskHallListAdapter mListAdapter;
	private TaskModel.TaskRequireType requireTypeEnum;

	/**
	 * typeEnum must not be null, because its value is read right away and stored under
	 * "RequireType".
	 */
	public static TaskHallTaskListFragment newInstance(TaskModel.TaskRequireType typeEnum) {
		TaskHallTaskListFragment fragment = new TaskHallTaskListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("RequireType", typeEnum.getValue());// 记录需求的状态
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (getArguments() != null) {
			String valueStr = getArguments().getString("RequireType");
			requireTypeEnum = TaskModel.TaskRequireType.getRequireType(valueStr);
		}
		View view = inflater.inflate(
				R.layout.fragment_taskhall_viewpagercontent, null);
		
		try {
			//接收并刷新方案
			EventBus.getDefault().register(this,
					"onTaskSchemeChangeEvent");
			} catch (Exception e) {
			}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initLayout();
		// init must follow initLayout because it attaches the adapter to the list view found
		// there. initListener needs the empty-view widgets that initLayout looked up.
		init();
		initListener();
		getStatusTip().setLoadingBackgroud(android.R.color.transparent);
		titleStrValue = getString(R.string.activity_taskhall_title);
		// Starts the first load through the refresh listener. flushData, the event handler and the
		// empty-view tap all start reloads the same way.
		mPullRefreshListView.setRefreshing(false);
	}
	
	
	 /*
     * 方案修改提交 重新刷新需求列表
     */
    public void onTaskSchemeChangeEvent(OnTaskSchemeChangeEvent event) {
    	if (event != null) {
    		mPullRefreshListView.setRefreshing(false);
		}
	}
    
    /**
     * 重新刷新列表
     */
    public void flushData(){
    	mPullRefreshListView.setRefreshing(false);
    }

	private void initLayout() {
		
		mPullRefreshListView = (PullToRefreshListView) getView().findViewById(
				R.id.fragment_taskhall_listview);
		
		mEmptyView = getView().findViewById(
				R.id.fragment_taskhall_emptyview);
		mEmptyText = (TextView) mEmptyView.findViewById(
				R.id.common_load_empty_tiptext);
		mEmptyImg = (ImageView) mEmptyView.findViewById(
				R.id.common_load_empty_tipimg);
		
		mPullRefreshListView.setAdapter(mListAdapter);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setEmptyView(mEmptyView);
	}

	private void init() {
		mBaseActivity = (BaseActivity) getActivity();

		// The adapter receives this list, and SetData is called again after each load so it works
		// from the current contents.
		mListData = new ArrayList<TaskModel>();
		mListAdapter = new TaskHallListAdapter(mBaseActivity, mListData);
		mPullRefreshListView.setAdapter(mListAdapter);
		
		myCommonUtil = new MyCommonUtil();
	}

	private void initListener() {
		
		mEmptyImg.setOnClickListener(onEmptyClick);
		mEmptyText.setOnClickListener(onEmptyClick);
		
		// "下拉刷新"and "上拉加载"的listener
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getData(refreshView, true);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getData(refreshView, false);
					}

				});
		
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
				Intent intent = new Intent();
        		intent.setClass(getActivity(), TaskHallDetailActivity.class);
				// The pull-to-refresh list puts a header row at position 0, so position-1 indexes
				// mListData.
				intent.putExtra("taskId", mListData.get(position-1).id);
				getActivity().startActivity(intent);
				
			}
		});

	}
	
	private View.OnClickListener onEmptyClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 点击空数据提示时重新刷新
			if(!TimeUtil.isFastDoubleClick()) {
				mPullRefreshListView.setRefreshing(false);
   		}
			
		}
	};

	private boolean isLoading = false;

	private void getData(final PullToRefreshBase<ListView> refreshView,
			final boolean isflush) {
		// A pull that arrives while a request is running, or once the fragment is detached, is
		// dropped.
		if (!isAdded() || isLoading) {
			return;
		}
		
		// Offset example: with 40 rows loaded, a pull up asks from 40, while a pull down always
		// asks from 0.
		int skip = mListData.size();
		if (isflush) {
			skip = 0;
		}
	
		String url = String.format(new Constant().INTERFACE_URL_GET_TASKLIST,
				skip, requireTypeEnum.getValue());

		Logger.e(url);
		BaseHttpClient.get(url, new GsonHttpResponseHandler<TaskListResponse>() {

			@Override
			public void onSuccess(TaskListResponse result) {
				super.onSuccess(result);
				if (!isAdded()) {
					return;
				}
				
				//显示提示信息（加载正常）
				myCommonUtil.setEmptyTip(mEmptyImg, mEmptyText, false);
				//变量null值检查
 			
				if(result != null) {
					Logger.e(result.toString());
				
					// errcode is trimmed before the check, and any value other than "0" shows the
					// server's errmsg and leaves the list unchanged.
					if (!"0".equals(result.errcode.trim())) {
						// 请求错误时弹出提示
						CustomToast
				    	.makeText(
				    			KYProApplication
										.getInstance(),
										result.errmsg, 1000);
					} else {
						if (result.res != null && result.res.list != null) {
							if (isflush) {
								// Cleared only on a reload, so the new page replaces the rows. A
								// pull up appends to them instead.
								mListData.clear();
							}
							mListData.addAll(result.res.list);
							mListAdapter.SetData(mListData);
							mListAdapter.notifyDataSetChanged();
							
							if (!isflush) {
								// The no-more-data hint compares the fixed "20" with the page size
								// the server returned, and only on pull up.
								myCommonUtil.showRefreshHaveNoMoreData(mBaseActivity
														.getApplicationContext(),
														"20",
														result.res.psize);
							}
						}
					}
				}else{
					CustomToast
					.makeText(
							KYProApplication
									.getInstance(),
							       getString(R.string.info_json_error), 1000);
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				if (!isAdded()) {
					return;
				}
				
				isLoading = true;
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// When the fragment is detached, the flag is cleared here directly, because
				// stopRefresh and the status tip need attached views.
				if (!isAdded()) {
					isLoading = false;
					return;
				}
				
				stopRefresh(refreshView);
				getStatusTip().hideProgress();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (!isAdded()) {
					return;
				}
					
				//显示提示信息(加载失败)
				myCommonUtil.setEmptyTip(mEmptyImg, mEmptyText, true);
				
				CustomToast
							.makeText(
								KYProApplication.getInstance(),
								getString(R.string.info_server_json_error),
								1000);
			}
		});

	}

	private void stopRefresh(final PullToRefreshBase<ListView> refreshView) {
		// onRefreshComplete runs as a posted message, and isLoading is reset only then. A new pull
		// cannot start a request before the refresh UI has finished.
		refreshView.post(new Runnable() {

			@Override
			public void run() {
				mPullRefreshListView.onRefreshComplete();
				isLoading = false;

			}
		});
	}

	@Override
	public void onDestroyView() {
		// Unregisters when the view goes, matching the registration in onCreateView, so later
		// events do not reach a fragment without views.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
}
