/*
 * Displays one URL in a WebView with a custom title bar, a load progress bar and an optional
 * bottom toolbar for back, forward, share, bookmark and reload or stop. onCreate takes the URL
 * from a push payload, used only when its type is APP_URL, or from the BROWSER_URL_INFO extra;
 * with no URL it finishes, otherwise it builds the views, configures settings and clients, sets
 * cookies and loads the page. The WebViewClient refreshes the back and forward buttons on page
 * start and history updates, and sets the page title when loading finishes. The chrome client
 * sizes the progress bar and sets isWebviewRefreshing, which the refresh button reads to choose
 * between stop and reload. Downloads are passed to an external browser.
 */
package com.garrora.kaoyanpro.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldaza.BaseActivity;
import com.daldaza.util.Logger;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.CollectionEntity;
import com.garrora.kaoyanpro.model.PushDataModel;
import com.garrora.kaoyanpro.util.BaseWebViewClient;
import com.garrora.kaoyanpro.util.MyCommonUtil;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;

/**
 * 浏览器Activity
 */
public class BrowserActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key holding the URL to load when the activity is not opened from a push.
	 */
	public static final String BROWSER_URL_INFO = "BROWSER_URL_INFO";
	/**
	 * Intent extra key; when it is absent the bottom toolbar is shown.
	 */
	public static final String BROWSER_IS_SHOWBOTTOM = "BROWSER_IS_SHOWBOTTOM";

	private MyAppTitle mNewAppTitle;
	private WebView mWebView;
	private ImageView mGoBack;
	private ImageView mGoForward;
	private ImageView mShare;
	private ImageView mCollection;
	private ImageView mRefresh;
	private LinearLayout mProgressLayout;
	private TextView mProgress;
	private String mWebUrl;
	/**
	 * True while reported progress is below 100; selects the refresh button's icon and whether a
	 * tap stops or reloads.
	 */
	private boolean isWebviewRefreshing = false;
	private MyCommonUtil myCommonUtil = new MyCommonUtil();
	/**
	 * Set and cleared by the collection listener callbacks so that a second bookmark request is
	 * ignored while one is running.
	 */
	private boolean isOnDoCollecting = false;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser_1);
		// Push payloads of any type other than APP_URL leave mWebUrl null, so the activity
		// finishes below.
		if(getIntent().getBooleanExtra(Constant.IS_TURN_FROM_PUSH, false)){
			PushDataModel mPushData = (PushDataModel) getIntent().getSerializableExtra(Constant.TURN_FROM_PUSH_DATA);
			if(mPushData!=null){
				if(mPushData.type==PushDataModel.PushDataTypeEnum.APP_URL.getValue()){
					mWebUrl = mPushData.id;
				}
			} 
		}else{
			mWebUrl = getIntent().getStringExtra(BROWSER_URL_INFO);
		}
		if(TextUtils.isEmpty(mWebUrl)){
			CustomToast.makeText(this, "数据错误", 1000);
			// Views are never initialized on this path, which is why onDestroy checks mWebView for
			// null.
			finish();
		}else{
			initLayout();
			boolean isShowBottom = getIntent().getBooleanExtra(BROWSER_IS_SHOWBOTTOM, true);
			if(!isShowBottom){//是否需要显示底部browser操作栏
				findViewById(R.id.activity_browser_bottomlayout).setVisibility(View.GONE);
			}
			setMyAppTitle();
			setWebSettingConfig();
			loadUrl();
			Logger.e("Load URL-" + mWebUrl);
			// titleStrValue is an inherited field, set after loading has been started.
			titleStrValue = getString(R.string.activity_browser_title_string);
		}
	}
	
	private void setWebSettingConfig(){
		// Exceptions from configuring settings are swallowed, so the clients and download listener
		// below are still attached.
		try {
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setLightTouchEnabled(true);
			webSettings.setAppCacheEnabled(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			myCommonUtil.setWebSettingsUserAgent(this, webSettings);
		}catch(Exception e){
		}
		mWebView.setWebViewClient(new CustomWebViewClient());
		mWebView.setWebChromeClient(new CustomWebChromeClient());
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
	}
	
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Each download URL is handed to startBrowser instead of being downloaded inside the
			// WebView.
			myCommonUtil.startBrowser(BrowserActivity.this, url);
		}
	}
	
	private void loadUrl(){
		// Cookies are set before loadUrl so that the first request carries them.
		myCommonUtil.setCookies(mWebUrl, this);
		mWebView.loadUrl(mWebUrl);
	}
	
	private void initLayout() {
		mWebView = (WebView) findViewById(R.id.activity_browser_webview);
		mGoBack = (ImageView) findViewById(R.id.activity_browser_goback);
		mGoForward = (ImageView) findViewById(R.id.activity_browser_goforward);
		mShare = (ImageView) findViewById(R.id.activity_browser_share);
		mCollection = (ImageView) findViewById(R.id.activity_browser_collection);
		mRefresh = (ImageView) findViewById(R.id.activity_browser_refresh);
		mProgressLayout = (LinearLayout) findViewById(R.id.activity_browser_progress_layout);
		mProgress = (TextView) findViewById(R.id.activity_browser_progress);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mGoBack.setOnClickListener(this);
		mGoForward.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mCollection.setOnClickListener(this);
		mRefresh.setOnClickListener(this);
	}

	/**
	 * 初始化头部自定义标题栏
	 */
	private void setMyAppTitle() {
		try {
			mNewAppTitle = (MyAppTitle) this.findViewById(R.id.myNewAppTitle);
			mNewAppTitle.initViewsVisible(true, false, true, false, true);
			mNewAppTitle.setLeftButton(R.drawable.melrinia_back_x,"");
			mNewAppTitle.setRightButtonTitleOrImage(true, Constant.BLANK, 0);
			mNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
				@Override
				public void onLeftButtonClick(View v) {
					// Routes through onBackPressed, which closes the activity without stepping
					// back through web history.
					onBackPressed();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private class CustomWebViewClient extends BaseWebViewClient{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Button states are read both at page start and in doUpdateVisitedHistory so that they
			// follow redirects and history changes.
			setCanGoBack(mWebView.canGoBack());
			setCanGoForward(mWebView.canGoForward());
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Replaces the title bar text with the page's own title once loading finishes.
			mNewAppTitle.setAppTitle(view.getTitle());
		}
		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			setCanGoBack(mWebView.canGoBack());
			setCanGoForward(mWebView.canGoForward());
		}
	}
	
	private class CustomWebChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			setLoadProgress(newProgress);
			// For example, progress 40 sets refreshing to true and progress 100 sets it to false.
			if(newProgress < 100){
				setIsRefreshing(true);
			}else{
				setIsRefreshing(false);
			}
		}
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mWebView.onPause();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mWebView!=null){
			// The WebView is hidden before destroy is called.
			mWebView.setVisibility(View.GONE);
			mWebView.destroy();
		}
	}

	private void setLoadProgress(int progress){
		int maxLength = mProgressLayout.getWidth();
		// Multiplying before dividing keeps integer precision: a 600 px layout at progress 45
		// gives 600*45/100 = 270 px. A layout not yet measured has width 0, so the bar stays
		// empty.
		int nowLength = maxLength*progress/100;
		ViewGroup.LayoutParams params = mProgress.getLayoutParams();
		params.width = nowLength;
		mProgress.setLayoutParams(params);
	}
	
	private void setCanGoBack(boolean isCan){
		// Disabling the button and swapping to the dim arrow happen together, so a tap is ignored
		// whenever there is no history.
		mGoBack.setEnabled(isCan);
		if(isCan){
			mGoBack.setImageResource(R.drawable.melrinia_browser_left_arrow_light);
		}else{
			mGoBack.setImageResource(R.drawable.melrinia_browser_left_arrow);
		}
	}
	
	private void setCanGoForward(boolean isCan){
		mGoForward.setEnabled(isCan);
		if(isCan){
			mGoForward.setImageResource(R.drawable.melrinia_browser_right_arrow_light);
		}else{
			mGoForward.setImageResource(R.drawable.melrinia_browser_right_arrow);
		}
	}
	
	private void setIsRefreshing(boolean isRefreshing){
		isWebviewRefreshing = isRefreshing;
		if(isRefreshing){
			mRefresh.setImageResource(R.drawable.melrinia_browser_refresh_stop);
		}else{
			mRefresh.setImageResource(R.drawable.melrinia_browser_refresh);
		}
	}

	@Override
	public void onBackPressed() {
		// Closes the page at once instead of navigating back inside the WebView.
		finish();
	}

	@Override
	public void onClick(View v) {
		// Taps that TimeUtil treats as fast double clicks are dropped for every button.
		if(!TimeUtil.isFastDoubleClick()){
			switch(v.getId()){
			case R.id.activity_browser_goback:
				mWebView.goBack();
				break;
			case R.id.activity_browser_goforward:
				mWebView.goForward();
				break;
			case R.id.activity_browser_share:
				doShare();
				break;
			case R.id.activity_browser_collection:
				// Users without a uid get the login dialog; logged-in users can bookmark only once
				// the page has a non-empty title, otherwise the tap does nothing.
				if(TextUtils.isEmpty(KYProApplication.getInstance().getCurUserBasicInfo().uid)){
					myCommonUtil.showNoLoginDialog(this, "登录后收藏");
				}else if(!TextUtils.isEmpty(mWebView.getTitle())){
					doCollection();
				}
				break;
			case R.id.activity_browser_refresh:
				if(isWebviewRefreshing){
					mWebView.stopLoading();
				}else{
					// The user agent is reapplied to the current settings before each reload.
					myCommonUtil.setWebSettingsUserAgent(this, mWebView.getSettings());
					mWebView.reload();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 分享当前页面
	 */
	private void doShare(){
		// Every share uses the default image; nothing happens unless the page has both a title and
		// a URL.
		String tempImageUrl = Constant.URL_SHARE_DEFAULT_IMAGE;
		if(mWebView!=null && !TextUtils.isEmpty(mWebView.getTitle()) && !TextUtils.isEmpty(mWebView.getUrl())){
			Intent intent = new Intent(this, ShareActivity.class);
			intent.putExtra("SHARE_IMAGEURL", tempImageUrl);
			intent.putExtra("SHARE_TEXT", getString(R.string.activity_browser_share_string));
			intent.putExtra("SHARE_TITLE", mWebView.getTitle());
			intent.putExtra("SHARE_URL", mWebView.getUrl());
			startActivity(intent);
		}
	}
	
	private void doCollection(){
		// Re-entry guard that stays set from onAddStart until onAddFinish.
		if(isOnDoCollecting){
			return ;
		}
		// The bookmark stores the WebView's current URL rather than mWebUrl, so pages reached by
		// navigation are saved.
		String collectionValue = mWebView.getUrl();
		if(!TextUtils.isEmpty(collectionValue)){
			CollectionEntity collectionEntity = new CollectionEntity();
			collectionEntity.idtype = CollectionEntity.CollectionTypeEnum.URL.getValue();
			collectionEntity.id = collectionValue;
			collectionEntity.title = mWebView.getTitle();
			CollectionHandler collectionHandler = new CollectionHandler(this);
			collectionHandler.doAddCollection(collectionEntity, false, new CollectionHandler.AddCollectionListener(){

				@Override
				public void onAddStart() {
					isOnDoCollecting = true;
				}

				@Override
				public void onAddFinish() {
					isOnDoCollecting = false;
				}

				// Nothing happens here on success; only the in-progress flag is maintained by the
				// other two callbacks.
				@Override
				public void onAddCollectionSuccess(CollectionEntity collectionEntity) {
					
				}
				
			});
		}
	}
}
