/*
 * Lists recommended apps from a paged server endpoint in a pull-to-refresh list with scale and
 * swing-in animations, and opens a browser on a per-app URL when a row is tapped. A pull-down
 * loads offset 0 and replaces mApps, while a pull-up loads from mApps.size() and appends;
 * isLoading, set by the HTTP handler, stops a second request while one is running. Each response
 * first goes through a server version check and is parsed only when
 * KYProApplication.isServerUpdate is false. Image loading is paused while the list flings.
 */
package com.garrora.kaoyanpro.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daldaza.BaseHttpClient;
import com.daldaza.BaseSwipeActivity;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.AppInfo;
import com.garrora.kaoyanpro.model.httpinterface.RecommendedAppResponse;
import com.garrora.kaoyanpro.util.MyCommonUtil;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：智能推荐
 * 
 */
public class RecommendedAppActivity	extends	BaseSwipeActivity implements  View.OnClickListener{
	
		private MyAppTitle mNewAppTitle;
		
		private PullToRefreshListView mListView;
		
		private int skip = 0;
		
		private View mEmpty;
		
		private ImageView mEmptyTipImg;
		
		private TextView mEmptyTipText;
		
		/**
		 * Reassigned in initViews before the adapter is built; AppAdapter keeps this same list
		 * reference, so mApps must not be reassigned after that or the adapter would show a stale
		 * list.
		 */
		private ArrayList<AppInfo> mApps = new ArrayList<AppInfo>();
		private boolean isLoading = false;
		private MyCommonUtil myCommonUtil = new MyCommonUtil();
		private ScaleInAnimationAdapter scaleAdapter;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_recommended_app);
			setMyAppTitle();
			initViews();
			titleStrValue =getString(R.string.recommended_app_title_string);
			
		}
		
		private void initViews(){

			mListView = (PullToRefreshListView)findViewById(R.id.activity_recommended_app_listview);
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
			mEmpty = findViewById(R.id.empty);
			mEmptyTipImg = (ImageView) findViewById(R.id.activity_recommended_app_empty_tipimg);
			mEmptyTipText = (TextView) findViewById(R.id.activity_recommended_app_empty_tiptext);
			mEmptyTipImg.setOnClickListener(this);
			mEmptyTipText.setOnClickListener(this);
			
			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					if (!isLoading) {
						getAppInfo(refreshView, 0);
					}
				}

				@Override
				public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
					if (!isLoading) {
						getAppInfo(refreshView, mApps.size());
					}
				}
			});
			
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					try {
						// The index is position - 1 to step over the one header the
						// pull-to-refresh list adds, so the first app at position 1 maps to
						// mApps.get(0); an out-of-range index, such as a header tap giving -1, is
						// caught and only printed.
						String downUrl = String.format(new Constant().INTERFACE_URL_GET_RECOMMENDED_APP_URL, mApps.get(position-1).id); 
						myCommonUtil.startBrowser(RecommendedAppActivity.this,downUrl);
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Image loading is paused during a fling and resumed when scrolling stops or
					// is driven by touch, so rows flying past do not start downloads.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						ImageLoader.getInstance().pause();
					} else {
						ImageLoader.getInstance().resume();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
			
			mApps = new ArrayList<AppInfo>();
			AppAdapter appApater = new AppAdapter(this,
					getLayoutInflater(), mApps);
			
			// AppAdapter is wrapped in a swing-in adapter and then a scale-in adapter; the
			// activity notifies the outer scaleAdapter after changing mApps.
			scaleAdapter = new ScaleInAnimationAdapter(
					new SwingBottomInAnimationAdapter(appApater));
			
			// The animation adapters need the inner ListView, not the pull-to-refresh wrapper, to
			// track which rows have already animated.
			scaleAdapter.setAbsListView(mListView.getRefreshableView());
			mListView.setEmptyView(mEmpty);
			mListView.setAdapter(scaleAdapter);
			
			getStatusTip().showProgress();
			
			// Starts the first load without scrolling; the progress shown above is hidden in the
			// request's onFinish.
			mListView.setRefreshing(false);
		}
	    
		 private void setMyAppTitle() {
			 try {
			   	  mNewAppTitle =(MyAppTitle)findViewById(R.id.myNewAppTitle);
			   	  mNewAppTitle.initViewsVisible(true, false, true, false, true);
			   	  mNewAppTitle.setLeftButton(0, "");
			   	  mNewAppTitle.setAppTitle(getString(R.string.recommended_app_title_string));
			   	  mNewAppTitle.setRightButtonTitleOrImage(true, Constant.BLANK,0);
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
		 
	    /**
	     * mSkip is the row offset sent to the server: 0 for a pull-down, mApps.size() for a
	     * pull-up.
	     */
	    private void getAppInfo(final PullToRefreshBase refreshView, final int mSkip) {
	    	 
	    	 String getUrl = String.format(new Constant().INTERFACE_URL_GET_RECOMMENDED_APP, mSkip);
	    	 BaseHttpClient.get(getUrl, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						myCommonUtil.setEmptyTip(mEmptyTipImg,
								mEmptyTipText, true);
						CustomToast.makeText(
			                    RecommendedAppActivity.this,
			                    R.string.info_connect_server_fail, Toast.LENGTH_SHORT);
					}
					
					@Override
					public void onStart() {
						// The empty view is hidden while loading and shown again in onFinish,
						// where the list displays it only if no rows exist.
						mEmpty.setVisibility(View.GONE);
						isLoading = true;
					}
					
					@Override
					public void onFinish() {
						isLoading = false;
						mEmpty.setVisibility(View.VISIBLE);
						
						scaleAdapter.notifyDataSetChanged();
						
						getStatusTip().hideProgress();
						
						// onRefreshComplete is posted to the refreshed view so it runs after the
						// current callback; isLoading is already cleared above.
						refreshView.post(new Runnable() {
							@Override
							public void run() {
								mListView.onRefreshComplete();
							}
						});
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						 // Only a 200 response with a non-empty body is parsed; other cases leave
						 // the list as it was.
						 if (statusCode == 200 && !TextUtils.isEmpty(content)) {
							 myCommonUtil.setEmptyTip(mEmptyTipImg,
										mEmptyTipText, false);
							 parseJsonResult(content,RecommendedAppActivity.this,mSkip);
						 }
					}
				});
	    }
	    
	    private void parseJsonResult(String result, Activity activity,int skip) {
			
	    	// If the version check sets KYProApplication.isServerUpdate, nothing below runs and
	    	// the list is unchanged.
	    	myCommonUtil.doCheckServerVersion(result,activity);
			
			if(!KYProApplication.isServerUpdate) {
				Gson gson = new Gson();
	    		RecommendedAppResponse resultModel=null;
	    		try {
	    			resultModel = gson.fromJson(result, RecommendedAppResponse.class);
					
				} catch (Exception e) {
					  CustomToast.makeText(RecommendedAppActivity.this,
							  R.string.info_json_error,
							  1000);
				}
	    		
	    		if (resultModel!=null && resultModel.res !=null && resultModel.res.list !=null ){
		    		// Rows change only for a non-empty page, so an empty pull-down result keeps
		    		// the old apps instead of clearing them.
		    		if (resultModel!=null && resultModel.res !=null && resultModel.res.list.size()>0) {
		    			
		    			 if (skip <= 0) {
		                    mApps.clear();
		                 }
		                 mApps.addAll(resultModel.res.list);
		                
		                 scaleAdapter.notifyDataSetChanged();
		    		}
		    		
		    		// On pull-up the page size "10" is compared with the server's psize, even when
		    		// the page was empty, so the user is told when no more apps exist.
		    		if (skip > 0) {
						myCommonUtil.showRefreshHaveNoMoreData(
								getApplicationContext(), "10",
								resultModel.res.psize);
					}
	    		}
			
	    	}
	    	
		}
	    
	    class AppAdapter extends BaseAdapter {
	    	
	    	private Context context;
			private ArrayList<AppInfo> apps;
			private LayoutInflater inflater;
			/**
			 * Intros longer than this are cut to their first 15 characters plus "..."; a
			 * 20-character intro shows 15 characters and the dots, while one of exactly 15 is
			 * shown whole.
			 */
			private int descLen =15;
			public AppAdapter(Context contex, LayoutInflater inflater,ArrayList<AppInfo> apps) {
				context = contex;
				this.apps = apps;
				this.inflater = inflater;
			}
			
			@Override
			public int getCount() {
				return apps.size();
			}

			@Override
			public Object getItem(int position) {
				return apps.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				// Recycled row views are reused and their child views looked up again on each
				// call.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.app_item_layout, null);
				}
				
				ImageView appIcon = (ImageView)convertView.findViewById(R.id.app_icon_imageview);
				TextView appTile = (TextView)convertView.findViewById(R.id.app_title_textview);
				TextView appDes = (TextView)convertView.findViewById(R.id.app_desc_textview);
				
				AppInfo info= apps.get(position);
				
				if (info!=null) {
					// The icon URL is the base address followed by the app id and "_80.png".
					String iconUrl =new Constant().INTERFACE_URL_GET_APP_ICON+info.id+"_80.png";
					// Cancels any load still bound to this recycled ImageView so an icon from an
					// earlier row cannot land in this one.
					ImageLoader.getInstance().cancelDisplayTask(appIcon);
					DisplayImageOptions optons = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.melrinia_common_default) // 设置图片在下载期间显示的图片
							.showImageForEmptyUri(R.drawable.melrinia_common_default)// 设置图片Uri为空或是错误的时候显示的图片
							.showImageOnFail(R.drawable.melrinia_common_default) // 设置图片加载/解码过程中错误时候显示的图片
							.build();
					ImageLoader.getInstance().displayImage(iconUrl,
							appIcon, optons);
					String nDesc = info.intro;
					if (info.intro.length()>descLen) {
						nDesc = info.intro.substring(0, descLen) + "...";
					}
					appDes.setText(nDesc);

					appTile.setText(info.name);
				}
				return convertView;
			}
			
			/**
			 * These helpers notify AppAdapter itself; the activity instead changes mApps directly
			 * and notifies scaleAdapter.
			 */
			public void add(AppInfo app) {
				apps.add(app);
				notifyDataSetChanged();
			}
			public void addAll(List<AppInfo> apps) {
				this.apps.addAll(apps);
				notifyDataSetChanged();
			}
			public void removeAll() {
				apps.clear();
				notifyDataSetChanged();
			}
			
			
		}
		    
		@Override
		public void onBackPressed() {
			// A first back press while progress is showing only hides it; a later press finishes
			// the screen.
			if(getStatusTip().isShowing()) {
				getStatusTip().hideProgress();
			}else {
				finish();
			}
		}

		@Override
		public void onClick(View v) {
			if (TimeUtil.isFastDoubleClick()) {
				  return;
		        }
			switch(v.getId()) {
			// Both parts of the empty tip retry the load by putting the list into its refreshing
			// state.
			case R.id.activity_recommended_app_empty_tipimg:
			case R.id.activity_recommended_app_empty_tiptext:
				
				mListView.setRefreshing(false);
				break;
			}
		}
}
