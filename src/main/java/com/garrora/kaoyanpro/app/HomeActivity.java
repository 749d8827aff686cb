/*
 * Renders the signed-in user's home screen: name, avatar and authentication state, plus tiles that
 * open other activities and red badges with pending counts. User data always comes from the
 * application's current user. setUserInfo reads it and setStateEnum picks the visible layouts.
 * Both run again on cache-clear and login-changed events, and after a server refresh that onResume
 * starts. Badge counts arrive in an OnHaveHomeNoticeEvent, whose model is kept in a field; tapping
 * a tile zeroes its count in that shared model and reposts it. initLayout must run before init,
 * because init ends in setUserInfo, which writes to the views.
 */
package com.garrora.kaoyanpro.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daldaza.BaseActivity;
import com.daldaza.BaseHttpClient;
import com.daldaza.util.Logger;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.HomeNoticeModel;
import com.garrora.kaoyanpro.model.OnClearCacheEvent;
import com.garrora.kaoyanpro.model.OnHaveHomeNoticeEvent;
import com.garrora.kaoyanpro.model.OnLoginChangedEvent;
import com.garrora.kaoyanpro.model.UserBasicInfoModel;
import com.garrora.kaoyanpro.model.httpinterface.LoginResponse;
import com.garrora.kaoyanpro.util.MCSqliteHelper;
import com.garrora.kaoyanpro.util.MyCommonUtil;
import com.garrora.kaoyanpro.util.PicUtil;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.RoundedImageView;

import de.greenrobot.event.EventBus;

/**
 * 主页的Activity
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mAskForImg;
    private LinearLayout mAskForLayout;

    private LinearLayout mAskForFinishLayout;
    private RoundedImageView mUserHeader;
    private ImageView mUserHeaderVipFlag;
    private TextView mUserName;
    private TextView mUserNameTip;
    private FrameLayout mAuthRateLayout;
    private TextView mAuthRateText;
    private RoundedImageView mAuthRateBackGround;
    private ImageView mFindTask;
    private ImageView mTimeTable;
    private ImageView mReceive;
    private ImageView mOrder;
    private ImageView mMyService;
    private ImageView mMyCredit;
    private ImageView mWallet;

    private TextView mFindTaskNotice;
    private TextView mReceiveNotice;
    private TextView mOrderNotice;
    private TextView mMyCreditNotice;
    private TextView mWalletNotice;

    private KYProApplication kyApp;
    /**
     * Snapshot of the application's current user; setUserInfo replaces it on every refresh, so
     * onClick's login and state checks see the latest data.
     */
    private UserBasicInfoModel userInfo;

    private boolean requestFlag = true;

    /**
     * Badge counts from the last notice event; it stays null until one arrives, and until then
     * taps hide badges without zeroing or reposting any count.
     */
    private HomeNoticeModel model;

    private MyCommonUtil myCommonUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        initLayout();
        init();
        // Subscribes the three handlers by method name; an exception here is swallowed, so the
        // screen still opens but does not refresh on events.
        try{
            EventBus.getDefault().register(this,"onClearCacheEvent");
            EventBus.getDefault().register(this,"onLoginChangedEvent");
            EventBus.getDefault().register(this,"onHaveHomeNoticeEventAsync");
        } catch (Exception e){

        }
        titleStrValue = getString(R.string.activity_home_title_string);
    }

    /**
     * 通过这个接口会得知有哪些含有通知的界面
     */
    public void onHaveHomeNoticeEventAsync(OnHaveHomeNoticeEvent event){
        // Each count is shown when above zero and hidden otherwise: the order badge shows order,
        // the credit badge talk and the wallet badge pays. For example, order 3 shows "3" on the
        // order badge, while talk 0 hides the credit badge.
        if(event != null) {
            model = event.eventInfo;
            if(model != null) {
                if(model.order > 0) {
                    mOrderNotice.setText("" + model.order);
                    mOrderNotice.setVisibility(View.VISIBLE);
                }else {
                    mOrderNotice.setVisibility(View.GONE);
                }

               if(model.talk > 0) {
                    mMyCreditNotice.setText(""+model.talk);
                    mMyCreditNotice.setVisibility(View.VISIBLE);
               }else {
                   mMyCreditNotice.setVisibility(View.GONE);
               }

               if(model.pays > 0) {
                   mWalletNotice.setText(""+model.pays);
                   mWalletNotice.setVisibility(View.VISIBLE);
               }else {
                   mWalletNotice.setVisibility(View.GONE);
               }
            }
        }
    }

    /**
     * Re-reads the current user after a cache clear so the header shows whatever the application
     * now holds.
     */
    public void onClearCacheEvent(OnClearCacheEvent clearEvent) {
        if(clearEvent != null) {
            Logger.e("---------------- receive event");
            setUserInfo();
        }
    }

    /**
     * Any login-changed event refreshes the header, whether or not its isLoginChanged flag is set.
     */
    public void onLoginChangedEvent(OnLoginChangedEvent lanmuEvent) {
        if(lanmuEvent != null) {
            setUserInfo();
        }
    }

    /**
     * 初始化领域模型等
     */
    private void init(){
        kyApp = KYProApplication.getInstance();
        userInfo = kyApp.getCurUserBasicInfo();
        myCommonUtil = new MyCommonUtil();
        setUserInfo();
    }

    /**
     * 页面UI初始化
     */
    private void initLayout(){
        mAskForLayout = (LinearLayout) findViewById(R.id.activity_home_noaskfor_layout);
        mAskForImg = (ImageView)findViewById(R.id.activity_home_askfor_img);

        mAskForFinishLayout = (LinearLayout)findViewById(R.id.activity_home_askforfinish_layout);
        mUserHeader = (RoundedImageView)findViewById(R.id.activity_home_userheader);
        mUserHeaderVipFlag = (ImageView)findViewById(R.id.activity_home_userheader_vip);
        mAuthRateLayout = (FrameLayout)findViewById(R.id.activity_home_authratelayout);
        mAuthRateBackGround = (RoundedImageView)findViewById(R.id.activity_home_authrate_background);
        mAuthRateText = (TextView) findViewById(R.id.activity_home_authrate);
        mUserName = (TextView)findViewById(R.id.activity_home_username);
        mUserNameTip = (TextView)findViewById(R.id.activity_home_authstate);

        mFindTask = (ImageView) findViewById(R.id.activity_home_findtask);
        mTimeTable = (ImageView)findViewById(R.id.activity_home_mytable);
        mReceive = (ImageView)findViewById(R.id.activity_home_receive);
        mOrder = (ImageView)findViewById(R.id.activity_home_order);
        mMyService = (ImageView)findViewById(R.id.activity_home_myservice);
        mMyCredit = (ImageView)findViewById(R.id.activity_home_mycredit);

        mFindTaskNotice = (TextView)findViewById(R.id.activity_home_findtask_red);
        mReceiveNotice = (TextView)findViewById(R.id.activity_home_receive_red);
        mOrderNotice = (TextView)findViewById(R.id.activity_home_order_red);
        mMyCreditNotice = (TextView)findViewById(R.id.activity_home_mycredit_red);

        mWallet = (ImageView) findViewById(R.id.activity_home_mywallet);
        mWalletNotice = (TextView)findViewById(R.id.activity_home_wallet_red);
        // Fake bold is applied through the paint, so the name looks bold without a bold typeface.
        mUserName.getPaint().setFakeBoldText(true);

        mAskForImg.setOnClickListener(this);
        mFindTask.setOnClickListener(this);
        mTimeTable.setOnClickListener(this);
        mReceive.setOnClickListener(this);
        mOrder.setOnClickListener(this);
        mMyService.setOnClickListener(this);
        mMyCredit.setOnClickListener(this);

        mWallet.setOnClickListener(this);

        // The header, name, rate and state views share one click path in onClick that leads to the
        // authentication flow.
        findViewById(R.id.activity_home_userheader).setOnClickListener(this);
        findViewById(R.id.activity_home_username).setOnClickListener(this);
        findViewById(R.id.activity_home_authratelayout).setOnClickListener(this);
        findViewById(R.id.activity_home_authrate).setOnClickListener(this);
        findViewById(R.id.activity_home_authstate).setOnClickListener(this);

        // All badges start hidden; only the order, credit and wallet badges are later driven by
        // notice counts.
        mFindTaskNotice.setVisibility(View.GONE);
        mReceiveNotice.setVisibility(View.GONE);
        mOrderNotice.setVisibility(View.GONE);
        mMyCreditNotice.setVisibility(View.GONE);

        mWalletNotice.setVisibility(View.GONE);
    }

    private void setUserInfo() {
        // Reloads from the application each time instead of trusting the field, so handlers that
        // call this after a login or refresh pick up the new user.
        userInfo = kyApp.getCurUserBasicInfo();
        mUserName.setText(userInfo.realname);
        String headerUrl = new PicUtil(this).getTeacherHeaderIamgeUrl(userInfo.uid);
        // Cancelling any pending load first keeps a slower request for a previous user from
        // landing on the header after the new one.
        ImageLoader.getInstance().cancelDisplayTask(mUserHeader);
        // Memory and disc caching are off, so the avatar is fetched again on every refresh; the
        // same default header drawable covers loading, an empty URL and failure.
        DisplayImageOptions optons = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisc(false)
                .showImageOnLoading(R.drawable.melrinia_userinfo_header)
                .showImageForEmptyUri(R.drawable.melrinia_userinfo_header)
                .showImageOnFail(R.drawable.melrinia_userinfo_header).build();
        ImageLoader.getInstance().displayImage(headerUrl,mUserHeader,optons);

        // Hidden by default; setStateEnum shows it again only for SUCCESS.
        mUserHeaderVipFlag.setVisibility(View.GONE);

        UserBasicInfoModel.UserAuthStateEnum stateEnum = userInfo.getAuthState();
        setStateEnum(stateEnum);
    }

    private void setStateEnum(UserBasicInfoModel.UserAuthStateEnum stateEnum) {
        // Only STEP1 shows the apply prompt layout; every other state shows the summary layout
        // with the name and status tip.
        if(stateEnum == UserBasicInfoModel.UserAuthStateEnum.STEP1) {
            mAskForFinishLayout.setVisibility(View.GONE);
            mAskForLayout.setVisibility(View.VISIBLE);
        }else {
            mAskForFinishLayout.setVisibility(View.VISIBLE);
            mAskForLayout.setVisibility(View.GONE);
        }

        // STEP1 has no case here, so the rate layout and tip keep whatever they showed before.
        switch (stateEnum) {
            case STEP2:
            case STEP3:
                mAuthRateLayout.setVisibility(View.VISIBLE);
                // The percent is shown as is with a sign appended, e.g. percent 40 gives "40%".
                mAuthRateText.setText(userInfo.percent+"%");
                mUserNameTip.setText(getString(R.string.activity_home_authnofinish_string));
                break;
            case CHECK:
                mAuthRateLayout.setVisibility(View.GONE);
                mUserNameTip.setText(getString(R.string.activity_home_authcheck_string));
                break;
            case REJECT:
                mAuthRateLayout.setVisibility(View.GONE);
                mUserNameTip.setText(getString(R.string.activity_home_auth_reject_string));
                break;
            case SUCCESS:
                mAuthRateLayout.setVisibility(View.GONE);
                mUserHeaderVipFlag.setVisibility(View.VISIBLE);
                mUserNameTip.setText(getString(R.string.activity_home_authfinish_string));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that TimeUtil counts as fast repeats are ignored, so a double tap starts at most
        // one activity.
        if (!TimeUtil.isFastDoubleClick()) {
            // Read before the switch, from the userInfo set by the last setUserInfo.
            UserBasicInfoModel.UserAuthStateEnum stateEnum = userInfo.getAuthState();
            switch (v.getId()) {
                case R.id.activity_home_askfor_img:
                case R.id.activity_home_userheader:
                case R.id.activity_home_authratelayout:
                case R.id.activity_home_authrate:
                case R.id.activity_home_username:
                case R.id.activity_home_authstate:
                    // An empty uid is treated as not logged in and gets a login prompt instead of
                    // navigation.
                    if(TextUtils.isEmpty(userInfo.uid)){
                        myCommonUtil.showNoLoginDialog(this, getString(R.string.activity_home_auth_nologin_string));
                    }else{
                        // Every unfinished, pending or rejected state opens the authentication
                        // flow; SUCCESS does nothing.
                        switch (stateEnum) {
                            case STEP1:
                            case STEP2:
                            case STEP3:
                            case CHECK:
                            case REJECT:
                                goActivity(UserAuthBaseActivity.class);
                                break;
                            case SUCCESS:
                                break;
                        }
                    }
                    break;
                case R.id.activity_home_findtask:
                    goActivity(TaskHallActivity.class);
                    break;
                case R.id.activity_home_receive:
                    goActivity(ReceiveTaskActivity.class);
                    break;
                case R.id.activity_home_myservice:
                    goActivity(MyCourseActivity.class);
                    break;
                case R.id.activity_home_mycredit:
                    // Hides the badge locally, then zeroes talk in the shared model and reposts
                    // it, so subscribers of the notice event see the cleared count.
                    mMyCreditNotice.setVisibility(View.GONE);
                    if(model != null) {
                        model.talk = 0;
                        setNoticeShow();
                    }
                    goActivity(ReceiveCommentActivity.class);
                    break;
                case R.id.activity_home_order:
                    mOrderNotice.setVisibility(View.GONE);
                    if(model != null) {
                        model.order = 0;
                        setNoticeShow();
                    }

                    goActivity(MyOrderActivity.class);
                    break;
                case R.id.activity_home_mytable:
                    goActivity(CourseTableActivity.class);
                    break;
                case R.id.activity_home_mywallet:
                    // Requires login, like the profile area. Here the badge is not hidden
                    // directly: it goes away only when the reposted model with pays 0 reaches the
                    // notice handler, so with no model yet it stays as it is.
                    if(TextUtils.isEmpty(userInfo.uid)){
                        myCommonUtil.showNoLoginDialog(this, getString(R.string.activity_usercenter_mywallet_nologin_string));
                    }else{
                        goActivity(MyWalletActivity.class);
                        if(model != null) {
                            model.pays = 0;
                            setNoticeShow();
                        }
                    }
                    break;
            }
        }
    }

    private void setNoticeShow() {
        // Reposts the shared model object itself, with flag set true on every repost.
        OnHaveHomeNoticeEvent event = new OnHaveHomeNoticeEvent();
        event.flag = true;
        event.eventInfo = model;
        EventBus.getDefault().post(event);
    }

    private void goActivity(Class goActivity) {
        Intent goIntent = new Intent(this,goActivity);
        startActivity(goIntent);
    }

    @Override
    public void onBackPressed() {
        // When embedded in a MainActivity parent, back is handed to that parent so the host
        // decides; a standalone instance just finishes.
        if (getParent() instanceof MainActivity) {
            ((MainActivity) getParent()).onBackPressed();
        }else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserBasicInfoModel curUser = kyApp.getCurUserBasicInfo();
        // Refreshes from the server whenever the cached user's state is not "1", a null state
        // included.
        if(!TextUtils.equals(curUser.state,"1")) {
            getUserBasicInfo();
        }
    }

    /**
     * Blocks a second request while one runs; it is set in onStart and cleared in onFinish, both
     * request callbacks.
     */
    private boolean isLoading = false;

    private void getUserBasicInfo() {
        if(!isLoading) {
            // The user-info URL template gets an empty string as its format argument.
            String urlStr = String.format(new Constant().INTERFACE_URL_GET_USERINFO,"");

            BaseHttpClient.get(urlStr, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    isLoading = true;
                }

                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    if(!TextUtils.isEmpty(s)){
                        LoginResponse response = null;
                        try {
                            // A parse failure shows a toast and leaves response null, so the
                            // stored user is kept.
                            response = gson.fromJson(s, LoginResponse.class);
                        }catch (Exception e) {
                            CustomToast.makeText(HomeActivity.this,getString(R.string.info_json_error),1000);
                        }
                        // Only a response with errcode "0" and a non-null res replaces the user,
                        // first in the local database and then in the application.
                        if (response != null && response.res != null && "0".equals(response.errcode)) {
                            MCSqliteHelper.insertCurUser(response.res);
                            kyApp.setCurUserBasicInfo(response.res);
                        }

                        // Runs even when the response was rejected, redrawing the header from
                        // whichever user the application holds.
                        setUserInfo();

                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    isLoading = false;
                }
            });
        }
    }

}
