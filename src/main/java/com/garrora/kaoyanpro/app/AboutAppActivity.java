/*
 * Shows the about-app text. The layout is set up, the title bar's left button is bound to go back,
 * and the text is fetched from the server into a single TextView inside a scroll view. A progress
 * tip is shown for the request and hidden when the request ends, whether it succeeded or failed.
 */
package com.garrora.kaoyanpro.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daldaza.BaseHttpClient;
import com.daldaza.BaseSwipeActivity;
import com.daldaza.cache.GsonHttpResponseHandler;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.httpinterface.AboutUsResponse;
import com.garrora.kaoyanpro.util.VersionUtil;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;

/** 关于APP页面 */
public class AboutAppActivity extends BaseSwipeActivity {
    private ScrollView mScrollView;
    private TextView mTextView;
    private MyAppTitle mNewAppTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must come first because the title setup and the response callback look up or
        // use views from the content view.
        initLayout();
        setMyAppTitle();
        getAboutUsInfo();
        // titleStrValue is set after the request is sent, and it holds the same title string as
        // the title bar.
        this.titleStrValue = getString(R.string.about_app_title_string);
    }

    private void initLayout() {
        setContentView(R.layout.activity_about_app);// aboutapp
        mScrollView = (ScrollView) findViewById(R.id.activity_aboutus_scrollview);
        mTextView = (TextView) findViewById(R.id.activity_aboutus_textview);
        VersionUtil.setViewGroupOverScrollMode(mScrollView, View.OVER_SCROLL_NEVER);
    }

    private void setMyAppTitle() {
        mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
        mNewAppTitle.initViewsVisible(true, false, true, false, true);
        mNewAppTitle.setRightButtonTitleOrImage(true, Constant.BLANK, 0);
        mNewAppTitle.setAppTitle(getString(R.string.about_app_title_string));
        mNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {

            @Override
            public void onLeftButtonClick(View v) {
                onBackPressed();
            }
        });
    }

    /** 获取关于我们页面文字信息 */
    private void getAboutUsInfo() {
        // The progress tip is shown before the request is sent, and onFinish hides it, so it is
        // hidden after both success and failure.
        getStatusTip().showProgress();
        BaseHttpClient.get(new Constant().INTERFACE_URL_GET_ABOUTUSINFO,
                new GsonHttpResponseHandler<AboutUsResponse>() {

                    @Override
                    public void onSuccess(final AboutUsResponse response) {
                        super.onSuccess(response);
                        // A null body, or a body without res, leaves the text view as the layout
                        // set it and shows no message to the user.
                        if (response == null || response.res == null) {
                            return;
                        }
                        mTextView.setText(response.res.content);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        getStatusTip().hideProgress();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        CustomToast.makeText(getApplicationContext(),
                                getString(R.string.info_connect_server_fail), 1000);
                    }
                });
    }
}
