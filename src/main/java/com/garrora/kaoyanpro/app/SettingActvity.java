/*
 * Settings screen that shows and clears cache size, toggles push sound, opens about, share and
 * app-recommendation screens, and logs the user out. onCreate wires views first, then reads the
 * current user and settings, then subscribes to login-change events on the EventBus. Logout goes
 * from a confirmation dialog to a server GET request, then the chat-service logout callback, then
 * a main-thread Handler that clears the local user and posts an OnLoginChangedEvent. Cache size
 * and cache clearing run in AsyncTasks that update mCachesize and the status progress overlay on
 * the UI thread.
 */
package com.garrora.kaoyanpro.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daldaza.BaseHttpClient;
import com.daldaza.BaseSwipeActivity;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.OnLoginChangedEvent;
import com.garrora.kaoyanpro.model.UserBasicInfoModel;
import com.garrora.kaoyanpro.model.httpinterface.InterfaceResponseBase;
import com.garrora.kaoyanpro.util.MCSqliteHelper;
import com.garrora.kaoyanpro.util.MyCommonUtil;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.util.Utility;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 设置界面
 */
public class SettingActvity extends BaseSwipeActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    /**
     * Shows the combined cache size in megabytes, set by CalculateSizeTask and reset to "0.00M" by
     * ClearCacheTask.
     */
    private TextView mCachesize;
    /**
     * Disabled while ClearCacheTask runs so the row cannot start a second clear.
     */
    private RelativeLayout mClearCahceRelativelayout;
    private SwitchCompat mPushSound;
    private MyAppTitle mNewAppTitle;
    /**
     * Application singleton read for settings and the current user; assigned in init, so methods
     * using it must run after init.
     */
    private KYProApplication kyApp;
    private UserBasicInfoModel userInfo;

    /**
     * Share fields are filled only in doShare, just before they are put into the ShareActivity
     * intent.
     */
    private String shareUrl = "";
    private String tempImageUrl = "";
    private String shareText = "";
    private String titleStr = "";
    private MyCommonUtil myCommonUtil= new MyCommonUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before init because init calls setChecked on mPushSound, which
        // initViews looks up.
        setContentView(R.layout.activity_setting);
        setSwipeBackEnable(false);
        setMyAppTitle();
        initViews();
        init();
        initListener();
        // Transparent loading background so the progress overlay does not hide the settings list.
        getStatusTip().setLoadingBackgroud(android.R.color.transparent);
        // Registration failures are swallowed, so the screen still opens without login-change
        // updates.
        try {
            //注册一个登陆状态改变事件
            de.greenrobot.event.EventBus.getDefault().register(this, "onLoginChangedEvent"); //$NON-NLS-1$
        } catch (Exception e) {
        }
        titleStrValue = getString(R.string.setting_title_string);
    }

    /**
     * Hides or shows the logout row when a login-change event arrives.
     */
    public void onLoginChangedEvent1(OnLoginChangedEvent lanmuEvent) {
        if (lanmuEvent != null && lanmuEvent.isLoginChanged) {
            setLogoutVisibility();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    //设置标题
    private void setMyAppTitle() {
        try {
            mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
            mNewAppTitle.initViewsVisible(true, false, true, false, true);
            mNewAppTitle.setLeftButton(0, "");
            mNewAppTitle.setAppTitle(getString(R.string.setting_title_string));
            mNewAppTitle.setRightButtonTitleOrImage(true, Constant.BLANK, 0);
            // 返回按钮
            mNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
                @Override
                public void onLeftButtonClick(View v) {
                    SettingActvity.this.onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        //清除缓存
        mClearCahceRelativelayout = (RelativeLayout) findViewById(R.id.setting_clearcache_relativelayout);
        findViewById(R.id.setting_clearcache_relativelayout).setOnClickListener(this);
        //建议
        findViewById(R.id.setting_suggest_relativelayout).setOnClickListener(this);
        //关于
        findViewById(R.id.setting_about_relativelayout).setOnClickListener(this);
        //应用推荐
        findViewById(R.id.setting_app_more_relativelayout).setOnClickListener(this);
        //分享
        findViewById(R.id.setting_share_relativelayout).setOnClickListener(this);
        //登出
        findViewById(R.id.setting_logout_layout).setOnClickListener(this);
        //是否声音推送
        mPushSound = (SwitchCompat) findViewById(R.id.setting_pushsound_switch);
        // The listener is attached before init calls setChecked, so restoring a stored true value
        // flips the switch and writes the same value back to settings.
        mPushSound.setOnCheckedChangeListener(this);
        //友盟平台
        findViewById(R.id.setting_youmeng_layout).setOnClickListener(this);
        //默认在非Debug环境不显示友盟层的布局
        findViewById(R.id.setting_youmeng_layout).setVisibility(View.GONE);
        if (KYProApplication.isDebug) {//Debug环境时显示友盟层的布局
            findViewById(R.id.setting_youmeng_layout).setVisibility(View.VISIBLE);
        }

        //默认关闭登出界面
        findViewById(R.id.setting_logout_layout).setVisibility(View.GONE);
    }

    private void init() {
        kyApp = KYProApplication.getInstance();
        userInfo = kyApp.getCurUserBasicInfo();
        //缓存
        mCachesize = (TextView) findViewById(R.id.setting_cachesize_textview);
        // Cache size is computed off the UI thread; the empty string argument is ignored by
        // doInBackground.
        CalculateSizeTask task = new CalculateSizeTask();
        task.execute("");
        //声音推送
        mPushSound.setChecked(kyApp.getAppSettings().getIsHavePushSound());
        setLogoutVisibility();
    }

    /**
     * The logout row is visible only when the current user has a non-empty uid, so after a local
     * logout it is hidden again.
     */
    private void setLogoutVisibility() {
        //是否显示登出用户
        if (TextUtils.isEmpty(kyApp.getCurUserBasicInfo().uid)) {
            findViewById(R.id.setting_logout_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.setting_logout_layout).setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {
        /*
         * 用户登陆状态改变的事件，登陆，登出等
         */
        try {
            //注册一个登陆状态改变事件
            de.greenrobot.event.EventBus.getDefault().register(this, "onLoginChangedEvent"); //$NON-NLS-1$
        } catch (Exception e) {
        }
    }

    /**
     * Refreshes the cached userInfo from the application whenever a login change is posted,
     * including the event this screen posts after its own logout.
     */
    public void onLoginChangedEvent(OnLoginChangedEvent changeEvent) {
        if (changeEvent != null && changeEvent.isLoginChanged) {
            userInfo = KYProApplication.getInstance().getCurUserBasicInfo();
        }
    }

    @Override
    public void onClick(View v) {
        // Drops clicks that come too soon after the previous one; suggestion and debug rows reach
        // the default branch and do nothing here.
        if (TimeUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.setting_clearcache_relativelayout:
                clearCache();
                break;
            case R.id.setting_about_relativelayout:
                doClick(v, AboutUsActivity.class);
                break;
            case R.id.setting_share_relativelayout:
                doShare();
                break;
            case R.id.setting_app_more_relativelayout:
                doClick(v, RecommendedAppActivity.class);
                break;
            case R.id.setting_logout_layout:
                doLogout();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a share intent from fixed constants and string resources, so every share from this
     * screen carries the same content.
     */
    private void doShare() {
        shareUrl = Constant.INTERFACE_URL_BASE_BANG;
        tempImageUrl = Constant.URL_SHARE_DEFAULT_IMAGE;
        shareText = getString(R.string.about_us_share_text_string);
        titleStr = getString(R.string.about_us_share_title_string);

        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("SHARE_IMAGEURL", tempImageUrl);
        intent.putExtra("SHARE_TEXT", shareText);
        intent.putExtra("SHARE_TITLE", titleStr);
        intent.putExtra("SHARE_URL", shareUrl);
        startActivity(intent);
    }

    /**
     * 清除图片缓存和本地缓存目录
     */
    private void clearCache() {
        ClearCacheTask task = new ClearCacheTask();
        task.execute(this);
    }

    /**
     * Disables the clicked row for 1000 ms after starting the activity so a second tap cannot open
     * it twice.
     */
    private void doClick(final View v, Class<?> activity) {
        v.setEnabled(false);
        goToActivity(activity);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 1000);
    }

    private void goToActivity(Class<?> activity) {
        Intent intent = new Intent();
        intent.setClass(this, activity);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // While the progress overlay shows, back hides it and cancels HTTP requests tied to this
        // activity instead of leaving; a second back then finishes.
        if (getStatusTip().isShowing()) {
            getStatusTip().hideProgress();
            BaseHttpClient.cancelRequest(SettingActvity.this);
        } else {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.setting_pushsound_switch:
                kyApp.getAppSettings().setIsHavePushSound(isChecked);
                break;
        }
    }

    private void doLogout() {
        try {

            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
            final AlertDialog mDialog = mBuilder.create();
            View view = getLayoutInflater().inflate(R.layout.dialog_no_login, null);
            ((TextView) view.findViewById(R.id.dialog_message)).setText("您确定退出帐户吗?"); //$NON-NLS-1$
            // Before Ice Cream Sandwich the message text is forced to white.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ((TextView) view.findViewById(R.id.dialog_message)).setTextColor(getResources().getColor(android.R.color.white));
            }
            mDialog.setCustomTitle(view);
            // Older platforms use the numbered setButton/setButton2 API: cancel goes in the first
            // slot and confirm in the second; newer ones use explicit negative and positive
            // constants.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mDialog.setButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog.cancel();
                    }
                });
                mDialog.setButton2("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logOut();
                    }
                });
            } else {
                mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog.cancel();
                    }
                });
                mDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logOut();
                    }
                });
            }
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows progress and sends the logout GET; onFinish hides progress after onSuccess or
     * onFailure has run.
     */
    private void logOut() {
        //登出逻辑
        getStatusTip().showProgress();
        Constant c = new Constant();
        String logoutUrl = c.INTERFACE_URL_LOGOUT;
        BaseHttpClient.get(logoutUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, String content) {
                CustomToast.makeText(getApplicationContext(), getString(R.string.info_connect_server_fail), Toast.LENGTH_SHORT);
            }

            @Override
            public void onFinish() {
                getStatusTip().hideProgress();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // Only a 200 response with a non-empty body is parsed; anything else shows a toast
                // with empty text.
                if (statusCode == 200 && !TextUtils.isEmpty(content)) {
                    parseJsonResult(content);
                } else {
                    CustomToast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
                }
                // The activity finishes right after parsing, so the chat logout started in
                // parseJsonResult may complete after the screen is gone; its result is still
                // delivered through mLogOutHandler.
                SettingActvity.this.finish();
            }
        });
    }

    private void parseJsonResult(String result) {
        try {

            // Checks the response for a required server update first; when
            // KYProApplication.isServerUpdate is set, the logout result is not parsed.
            myCommonUtil.doCheckServerVersion(result,this);
            //判断服务器版本是否带更新
            if(!KYProApplication.isServerUpdate) {
                InterfaceResponseBase loginResult = gson.fromJson(result, InterfaceResponseBase.class);
                // A state above zero means success; a null or non-numeric state makes parseInt
                // throw, which lands in the catch and shows the JSON error toast.
                if (Integer.parseInt(loginResult.state) > 0) {
                    //登出成功
                    getStatusTip().showProgress();
                    // The chat-service logout reports through callbacks, so both outcomes are
                    // passed as a Message to mLogOutHandler, which runs on the main thread and can
                    // touch views.
                    KYProApplication.getInstance().logoutCurrentUser(new EMCallBack() {

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Message msg = Message.obtain();
                            Bundle data = new Bundle();
                            data.putBoolean("huanxin_logout", false);
                            msg.setData(data);
                            mLogOutHandler.sendMessage(msg);
                        }

                        @Override
                        public void onProgress(int progress, String progressMessage) {

                        }

                        @Override
                        public void onSuccess() {
                            Message msg = Message.obtain();
                            Bundle data = new Bundle();
                            data.putBoolean("huanxin_logout", true);
                            msg.setData(data);
                            mLogOutHandler.sendMessage(msg);
                        }
                    });
                } else {
                    // 登出失败
                    CustomToast.makeText(SettingActvity.this, getString(R.string.info_news_logout_fail) + loginResult.errcode, Toast.LENGTH_SHORT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CustomToast.makeText(this, getString(R.string.info_json_error), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs on the UI
     * looper; the "huanxin_logout" flag carries the chat logout result.
     */
    Handler mLogOutHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getStatusTip().hideProgress();
            boolean isHuanxinSig = msg.getData().getBoolean("huanxin_logout");
            if(isHuanxinSig){
                // The local database user is cleared only after the chat logout succeeded; both
                // must succeed before the success toast and event.
                Boolean isLogOut = MCSqliteHelper.logOutCurUser(kyApp);
                if(isLogOut){
                    //退出登录后，隐藏退出界面
                    setLogoutVisibility();
                    CustomToast.makeText(SettingActvity.this, getString(R.string.info_news_logout_success), Toast.LENGTH_SHORT);
                    OnLoginChangedEvent event = new OnLoginChangedEvent();
                    // Both flags are set so subscribers, including this activity's
                    // onLoginChangedEvent, can tell a logout from other login changes.
                    event.isLoginChanged =true;
                    event.isLoginOut = true;
                    EventBus.getDefault().post(event);
                } else{
                    CustomToast.makeText(SettingActvity.this, getString(R.string.info_news_logout_fail), Toast.LENGTH_SHORT);
                }
            } else{
                CustomToast.makeText(SettingActvity.this, getString(R.string.info_news_logout_fail), Toast.LENGTH_SHORT);
            }
        }
    };


    /**
     * 异步后台清除所有缓存
     */
    public class ClearCacheTask extends AsyncTask<Context, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, blocking repeat clicks and showing
            // progress for the whole clear.
            mClearCahceRelativelayout.setEnabled(false);
            getStatusTip().showProgress();
        }

        @Override
        protected Boolean doInBackground(Context... params) {
            // Clears both image-loader caches, then recursively deletes the app's own cache
            // directory.
            ImageLoader.getInstance().clearDiscCache();
            ImageLoader.getInstance().clearMemoryCache();
            String cacheDir = new com.garrora.kaoyanpro.util.StorageUtils().getIndividualCacheDirectory(SettingActvity.this, "").getPath();
            Utility.delete(new File(cacheDir));
            // Always returns true, so onPostExecute always reports success and shows zero size.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                CustomToast.makeText(SettingActvity.this, R.string.setting_cacheclear_success, Toast.LENGTH_SHORT);
                // Matches the "%1$.2fM" format used by CalculateSizeTask so the label looks the
                // same after clearing.
                mCachesize.setText("0.00M");
            }
            getStatusTip().hideProgress();
            mClearCahceRelativelayout.setEnabled(true);
        }
    }

    /**
     * 异步后台计算缓存的大小
     */
    public class CalculateSizeTask extends AsyncTask<String, Integer, Long> {
        @Override
        protected Long doInBackground(String... params) {
            // Adds the image-loader cache directory and the app cache directory; failures on the
            // second are ignored, leaving only the first total.
            Long fileSize = 0L;
            File imageCacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getIndividualCacheDirectory(getApplicationContext());
            fileSize += dirSize(imageCacheDir);

            String cacheDir = new com.garrora.kaoyanpro.util.StorageUtils().getIndividualCacheDirectory(SettingActvity.this, "").getPath();
            try {
                File cacheFile = new File(cacheDir);
                fileSize += dirSize(cacheFile);
            } catch (Exception e) {
            }
            return fileSize;
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // Converts bytes to megabytes by dividing by 1048576; for example 5767168 bytes gives
            // 5.5, shown as "5.50M".
            float size = ((float) result.longValue()) / (1024 * 1024);
            mCachesize.setText(String.format("%1$.2fM", size));
        }

        /**
         * Recursively sums file lengths under dir, descending into each subdirectory; a missing
         * directory counts as 0 bytes.
         */
        private long dirSize(File dir) {
            if (dir.exists()) {
                long result = 0;
                File[] fileList = dir.listFiles();
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].isDirectory()) {
                        result += dirSize(fileList[i]);
                    } else {
                        result += fileList[i].length();
                    }
                }
                return result;
            }
            return 0;
        }
    }

}
