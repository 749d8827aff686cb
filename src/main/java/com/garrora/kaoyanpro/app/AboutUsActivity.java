/*
 * Shows the about-us menu: the app's version name and four rows. The rows open the about-app page,
 * run an update check, open the download page, or follow the app's Sina Weibo account through
 * ShareSDK. The activity is itself the click listener for the rows, the ShareSDK action listener
 * for the follow request, and the Handler.Callback that turns listener results into toasts. Each
 * listener callback posts one of four message codes through UIHandler, and handleMessage maps the
 * code to a short toast.
 */
package com.garrora.kaoyanpro.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.mob.tools.utils.UIHandler;
import com.daldaza.BaseSwipeActivity;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;

import java.util.HashMap;

/** 关于我们页面 */
public class AboutUsActivity extends BaseSwipeActivity implements View.OnClickListener, Handler.Callback,
        PlatformActionListener {

    /**
     * Message codes passed from the ShareSDK callbacks to handleMessage; each must stay distinct
     * so the switch picks the right toast.
     */
    private static final int DO_FOLLOW_SUCCESS = 10;
    private static final int DO_FOLLOW_CANCLE = 20;
    private static final int DO_FOLLOW_ERROR = 30;
    private static final int DO_ACCOUNT_ERROR = 40;

    private TextView mVersionInfo;

    private MyAppTitle mNewAppTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);// aboutus
        // ShareSDK is initialised here, before any row can be tapped, so that doFollowWeibo can
        // create a platform object later.
        ShareSDK.initSDK(this);
        initLayout();
        init();
        setMyAppTitle();
        getStatusTip().setLoadingBackgroud(android.R.color.transparent);

        this.titleStrValue = getString(R.string.activity_setting_about_string);
    }

    private void initLayout() {
        mVersionInfo = (TextView) findViewById(R.id.about_us_version_text);
        findViewById(R.id.about_us_aboutapp_relativelayout).setOnClickListener(this);
        findViewById(R.id.about_us_checkversion_relativelayout).setOnClickListener(this);
        findViewById(R.id.about_us_ecdown_relativelayout).setOnClickListener(this);
        findViewById(R.id.about_us_followwwibo_relativelayout).setOnClickListener(this);
    }

    private void init() {
        try {
            // The version name is formatted into the about_us_version_info_string resource. If
            // reading or formatting fails, the stack trace is printed and the text keeps its
            // layout value.
            String versionStr = String.format(getString(R.string.about_us_version_info_string),
                    CheckVersion.getVersionName(this));
            mVersionInfo.setText(versionStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMyAppTitle() {
        mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
        mNewAppTitle.initViewsVisible(true, false, true, false, true);
        mNewAppTitle.setRightButtonTitleOrImage(true, Constant.BLANK, 0);
        mNewAppTitle.setAppTitle(getString(R.string.activity_setting_about_string));
        mNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {

            @Override
            public void onLeftButtonClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps that TimeUtil counts as a fast double click are dropped, so one gesture does not
        // open a page or start a request twice.
        if (TimeUtil.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.about_us_aboutapp_relativelayout: // 关于应用
                goActivity(AboutAppActivity.class);
                break;
            case R.id.about_us_checkversion_relativelayout: // 检查更新
                new CheckVersion(this).checkUpdateInfo(true);
                break;
            case R.id.about_us_ecdown_relativelayout: // 编辑部下载
                goActivity(EcDownloadActivity.class);
                break;
            case R.id.about_us_followwwibo_relativelayout: // 关注新浪微博
                doFollowWeibo();
                break;
            default:
                break;
        }
    }

    private void goActivity(Class activityClass) {
        Intent goIntent = new Intent(this, activityClass);
        startActivity(goIntent);
    }

    /** 关注新浪微博 */
    private void doFollowWeibo() {
        Platform weibo = new SinaWeibo(this);
        // Any stored Weibo account is removed first, so the follow request starts without the
        // earlier login data.
        weibo.getDb().removeAccount();

        // 设置分享事件回调
        weibo.setPlatformActionListener(this);
        boolean isSSO = false;
        if (!isSSO) {
            weibo.SSOSetting(isSSO);
        }
        // The result comes back through onComplete, onCancel or onError below, because
        // setPlatformActionListener(this) was called above.
        weibo.followFriend(Constant.KAOYANBANG_WEIBO_ACCOUNT);// 加关注
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case DO_FOLLOW_SUCCESS:
                CustomToast.makeText(this, "操作成功", 1000);
                break;
            case DO_FOLLOW_CANCLE:
                CustomToast.makeText(this, "操作取消", 1000);
                break;
            case DO_FOLLOW_ERROR:
                CustomToast.makeText(this, "操作失败", 1000);
                break;
            case DO_ACCOUNT_ERROR:
                CustomToast.makeText(this, "授权失败", 1000);
                break;
        }
        // Returns false whatever the code; a code outside the four shows nothing.
        return false;
    }

    @Override
    public void onCancel(Platform arg0, int arg1) {
        // The listener may be called off the UI thread, so results are posted through UIHandler
        // instead of showing a toast here.
        UIHandler.sendEmptyMessage(DO_FOLLOW_CANCLE, this);
    }

    @Override
    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
        UIHandler.sendEmptyMessage(DO_FOLLOW_SUCCESS, this);
    }

    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2) {
        arg2.printStackTrace();
        // Only failures while following or authorizing show a toast; an error from any other
        // action is only printed.
        if (arg1 == Platform.ACTION_FOLLOWING_USER) {
            UIHandler.sendEmptyMessage(DO_FOLLOW_ERROR, this);
        }

        if (arg1 == Platform.ACTION_AUTHORIZING) {
            UIHandler.sendEmptyMessage(DO_ACCOUNT_ERROR, this);
        }
    }

}
