/*
 * Shows one frequently asked question in a WebView. The article id arrives as an intent extra, and
 * loadData fetches the article. setResponse stores the parsed body in newsInfoEntity and then
 * loads a bundled HTML page. The bridge registered as java2js lets the page read the article as
 * JSON and the view scale, open the image viewer, and ask for images to be downloaded. Each
 * downloaded image is handed back by calling the page's setImage function with the remote URL and
 * the local cache path.
 */
package com.garrora.kaoyanpro.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.daldaza.BaseActivity;
import com.daldaza.BaseHttpClient;
import com.daldaza.util.Logger;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.NewsInfo;
import com.garrora.kaoyanpro.model.httpinterface.InterfaceResponseBase;
import com.garrora.kaoyanpro.model.httpinterface.NewsArticleDetailResponse;
import com.garrora.kaoyanpro.util.MyCommonUtil;
import com.garrora.kaoyanpro.util.VersionUtil;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;

import java.io.File;

public class AskedQuestionsDetailActivity extends BaseActivity {
    /**
     * Intent extra key under which the caller passes the article id as a string; the list page
     * sets it when a row is tapped.
     */
    public static String ARTICLE_ID = "article_id";
    private NewsInfo newsInfoEntity;
    private WebView mWebView;
    private MyAppTitle myNewAppTitle;
    /**
     * Stays empty when the intent carries no extras, which makes loadData close the page.
     */
    private String id = "";
    /**
     * Scale value handed to the page through getWebViewScale; it starts at 1.0.
     */
    private float webViewScale = 1.0F;
    private MyCommonUtil myCommonUtil = new MyCommonUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercenter_problemandsuggestion_detail);
        initExtraInfo();
        initLayout();
        initListener();
        initData();
        titleStrValue = getString(R.string.activity_usercenter_commonquestion_string);
    }

    private void initExtraInfo() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // If the bundle lacks the key, getString returns null, which TextUtils.isEmpty treats
            // the same as an empty id.
            id = bundle.getString(ARTICLE_ID);
        }
    }

    private void initLayout() {
        myNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
        myNewAppTitle.initViewsVisible(true, false, true, false, true);
        myNewAppTitle.setRightButtonTitleOrImage(true, Constant.BLANK, 0);

        myNewAppTitle.setAppTitle(getString(R.string.activity_usercenter_commonquestion_string));
        mWebView = (WebView) findViewById(R.id.fragment_newsdetail_webview);
        mWebView.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);
    }

    private void initListener() {
        myNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {

            @Override
            public void onLeftButtonClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initData() {
        VersionUtil.setViewGroupOverScrollMode(mWebView, View.OVER_SCROLL_NEVER);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // JavaScript must be on for the page to use the bridge registered under the name java2js.
        mWebView.addJavascriptInterface(new JavascriptInterface(this), "java2js");

        mWebView.setWebChromeClient(new WebChromeClient());
        loadData();
    }

    private void loadData() {
        // An empty or null id shows an error toast and closes the activity without sending any
        // request.
        if (TextUtils.isEmpty(id)) {
            CustomToast.makeText(getBaseContext(), "数据错误", 500);
            finish();
        } else {
            String urlStr = String.format(new Constant().INTERFACE_URL_GET_NEWDETAIL, id);
            BaseHttpClient.get(urlStr, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    getStatusTip().showProgress();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    getStatusTip().hideProgress();
                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    // The server version check runs before anything else; when it sets
                    // KYProApplication.isServerUpdate, the body is ignored.
                    myCommonUtil.doCheckServerVersion(content, AskedQuestionsDetailActivity.this);
                    if (KYProApplication.isServerUpdate) {
                        return;
                    }
                    if (!TextUtils.isEmpty(content)) {
                        InterfaceResponseBase interFaceResponse;
                        try {
                            interFaceResponse = gson.fromJson(content, InterfaceResponseBase.class);
                        } catch (Exception e) {
                            CustomToast.makeText(getApplicationContext(),
                                    R.string.info_json_error, 1000);
                            return;
                        }
                        // Unlike the list page, only errcode is checked here. A non-zero value
                        // shows the server's errmsg, and no page is loaded.
                        if (!"0".equals(interFaceResponse.errcode)) {
                            CustomToast.makeText(getApplicationContext(),
                                    interFaceResponse.errmsg, 1000);
                        } else {
                            setResponse(content);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    CustomToast.makeText(getBaseContext(),
                            getString(R.string.info_connect_server_fail), 1000);
                }
            });
        }
    }

    private void setResponse(String content) {
        NewsArticleDetailResponse nir = null;
        try {
            nir = gson.fromJson(content, NewsArticleDetailResponse.class);
        } catch (Exception e) {
            CustomToast.makeText(this, getString(R.string.info_json_error), Toast.LENGTH_SHORT);
            return;
        }

        // The entity must be stored before the page loads, so that getNewsDetail returns it when
        // the page calls the bridge.
        newsInfoEntity = nir.res;

        mWebView.loadUrl("file:///android_asset/newsdetail/askedquestionsdetail.html");
    }

    private String toJsString(String value) {
        return gson.toJson(value).replace("%", "\\u0025");
    }

    private void downloadWebViewImages(String[] imageUrls) {
        // A null or empty array from the page is ignored.
        if (imageUrls == null || imageUrls.length == 0) {
            return;
        }
        for (final String url : imageUrls) {
            ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String arg0, View arg1) {
                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View arg1, Bitmap bitmap) {
                    try {
                        if (bitmap != null) {

                            // The local file path is taken from the image loader's disk cache, not
                            // from the bitmap; if the image is not found on disk, the page is not
                            // updated.
                            File fileCache = DiskCacheUtils.findInCache(imageUri, ImageLoader
                                    .getInstance().getDiscCache());

                            if (fileCache != null) {
                                final String localPath = "file://" + fileCache.getPath();
                                // The loadUrl call on the WebView is posted to the UI thread,
                                // since the bridge methods and loader callbacks that lead here may
                                // run on other threads.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mWebView.loadUrl("javascript:setImage(" + toJsString(url) + ","
                                                + toJsString(localPath) + ")");
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {
                }

            });
        }
    }

    /**
     * Methods carrying the annotation can be called from the page's JavaScript. context is the
     * activity passed in initData and is used to start the image viewer.
     */
    public class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * 调用图片查看器
         */
        @android.webkit.JavascriptInterface
        public void openImage(String[] imageUrls, String nowUrl) {
            Intent intent = new Intent();
            Logger.e(nowUrl);
            // The viewer receives the page's full image list and the current image URL.
            intent.putExtra(ShowImageActivity.SHOWIMAGEACTIVITY_IMAGES, imageUrls);
            intent.putExtra(ShowImageActivity.SHOWIMAGEACTIVITY_NOWSRC, nowUrl);
            intent.setClass(context, ShowImageActivity.class);
            context.startActivity(intent);
        }

        @android.webkit.JavascriptInterface
        public void loadimages(String[] imageUrls) {
            downloadWebViewImages(imageUrls);
        }

        @android.webkit.JavascriptInterface
        public String getNewsDetail() {
            // Returns the stored article as JSON; before setResponse has run, this is the JSON
            // text for null.
            return gson.toJson(newsInfoEntity);
        }

        @android.webkit.JavascriptInterface
        public float getWebViewScale() {
            return webViewScale;
        }
    }
}
