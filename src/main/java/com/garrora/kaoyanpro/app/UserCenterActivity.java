/*
 * Shows the user center screen: a header image, the user name, a wallet badge, and rows that open
 * other screens. onCreate builds the views first, then loads the current user from
 * KYProApplication through setUserInfo, then registers three EventBus handlers. Cache-clear and
 * login-change events redraw the header and name, and notice events update the wallet badge. The
 * profile, auth and wallet rows check the stored uid and show a not-logged-in dialog when it is
 * empty. onDestroy unregisters from EventBus before the activity goes away.
 */
package com.garrora.kaoyanpro.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daldaza.BaseActivity;
import com.daldaza.util.Logger;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.HomeNoticeModel;
import com.garrora.kaoyanpro.model.OnClearCacheEvent;
import com.garrora.kaoyanpro.model.OnHaveHomeNoticeEvent;
import com.garrora.kaoyanpro.model.OnLoginChangedEvent;
import com.garrora.kaoyanpro.model.UserBasicInfoModel;
import com.garrora.kaoyanpro.util.MyCommonUtil;
import com.garrora.kaoyanpro.util.PicUtil;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.util.VersionUtil;
import com.garrora.kaoyanpro.widget.RoundedImageView;

import de.greenrobot.event.EventBus;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mTopBackLayout;
    private RoundedImageView mUserHeader;
    private TextView mUserName;
    private TextView mMyIncomeText;
    private ScrollView mScrollView;
    /**
     * Current user taken from the application; setUserInfo and onLoginChangedEvent refresh it, and
     * its uid gates three of the click targets.
     */
    private UserBasicInfoModel userInfoEntity;
    private PicUtil picUtil;
    private KYProApplication kyApp;
    private MyCommonUtil myCommonUtil = new MyCommonUtil();
    /**
     * Latest notice counts from a notice event; null until the first one arrives.
     */
    private HomeNoticeModel mNoticeModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initLayout has to run before initData, because setUserInfo writes into the views that
        // initLayout looks up.
        initLayout();
        initData();
        getStatusTip().setLoadingBackgroud(android.R.color.transparent);
        try {
            // Each register call names one handler method; any exception thrown here is ignored,
            // so the screen still opens without event updates.
            EventBus.getDefault().register(this, "onClearCacheEvent");
            EventBus.getDefault().register(this, "onLoginChangedEvent");
            EventBus.getDefault().register(this, "onHaveHomeNoticeEventAsync");
        } catch (Exception e) {
        }
        titleStrValue = getString(R.string.activity_usercenter_title_string);
    }
    
    public void onClearCacheEvent(OnClearCacheEvent clearEvent) {
        if (clearEvent != null) {
            Logger.e("---------------- receive event");
            setUserInfo();
        }
    }
    
    public void onLoginChangedEvent(OnLoginChangedEvent lanmuEvent) {
        // The user is reread even when the event is null or isLoginChanged is false; only a
        // changed login redraws the header and name.
        userInfoEntity = kyApp.getCurUserBasicInfo();
        if (lanmuEvent != null) {
            if (lanmuEvent.isLoginChanged) {
                setUserInfo();
            }
        }
    }
    
    
    private void initData() {
        kyApp = KYProApplication.getInstance();
        picUtil = new PicUtil(this);
        setUserInfo();
        
    }
    
    private void setUserInfo() {
        userInfoEntity = kyApp.getCurUserBasicInfo();
        
        // Cancels any pending header load and shows the default drawable first, so an earlier
        // user's image cannot land after the switch.
        ImageLoader.getInstance().cancelDisplayTask(mUserHeader);
        mUserHeader.setImageResource(R.drawable.melrinia_userinfo_header);
        
        mTopBackLayout.setBackgroundResource(R.drawable.melrinia_usercenter_topbg);
        findViewById(R.id.activity_usercenter_userinfo_relativelayout).setVisibility(View.VISIBLE);
        
        // The header URL is built from the uid alone.
        String headerUrl = picUtil.getTeacherHeaderIamgeUrl(userInfoEntity.uid);
        ImageLoader.getInstance().cancelDisplayTask(mUserHeader);
        // Memory and disk caching are both off, so every call fetches the header again; the
        // default drawable stands in while loading, for an empty URI and on failure.
        DisplayImageOptions optons = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.melrinia_userinfo_header).cacheInMemory(false)
                .cacheOnDisc(false).showImageForEmptyUri(R.drawable.melrinia_userinfo_header)
                .showImageOnFail(R.drawable.melrinia_userinfo_header).build();
        
        ImageLoader.getInstance().displayImage(headerUrl, mUserHeader, optons);
        
        mUserName.setText(userInfoEntity.uname);
    }
    
    private void initLayout() {
        setContentView(R.layout.activity_usercenter);
        mTopBackLayout = (LinearLayout) findViewById(R.id.activity_usercenter_topbag);
        mUserHeader = (RoundedImageView) findViewById(R.id.activity_usercenter_userheader);
        mUserName = (TextView) findViewById(R.id.activity_usercenter_username);
        mMyIncomeText = (TextView) findViewById(R.id.activity_usercenter_mymoneynum);
        mScrollView = (ScrollView) findViewById(R.id.activity_usercenter_userinfo_scrollview);
        findViewById(R.id.activity_usercenter_setting).setOnClickListener(this);
        findViewById(R.id.activity_usercenter_userinfo_relativelayout).setOnClickListener(this);
        findViewById(R.id.activity_usercenter_userheader).setOnClickListener(this);
        findViewById(R.id.activity_usercenter_myinfo_relativelayout).setOnClickListener(this);
        findViewById(R.id.activity_usercenter_myauth_relativelayout).setOnClickListener(this);
        findViewById(R.id.activity_usercenter_mymoney_relativelayout).setOnClickListener(this);
        findViewById(R.id.activity_usercenter_commonquestion_relativelayout).setOnClickListener(this);
        findViewById(R.id.activity_usercenter_teacherterm_relativelayout).setOnClickListener(this);
        mUserName.getPaint().setFakeBoldText(true);
        VersionUtil.setViewGroupOverScrollMode(mScrollView, View.OVER_SCROLL_NEVER);
    }
    
    @Override
    public void onClick(View v) {
        // Taps for which isFastDoubleClick returns true are dropped. The user-info row and the
        // header have listeners but no case, so their taps fall to default and do nothing.
        if (!TimeUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.activity_usercenter_setting:
                    goToActivity(SettingActvity.class);
                    break;
                case R.id.activity_usercenter_myinfo_relativelayout:
                    // TextUtils.isEmpty is true for both null and "", so either counts as not
                    // logged in.
                    if (TextUtils.isEmpty(userInfoEntity.uid)) {
                        myCommonUtil.showNoLoginDialog(this,
                                getString(R.string.activity_usercenter_mybaseinfo_nologin_string));
                    } else {
                        goToActivity(MyBaseInfoActivity.class);
                    }
                    
                    break;
                case R.id.activity_usercenter_myauth_relativelayout:
                    if (TextUtils.isEmpty(userInfoEntity.uid)) {
                        myCommonUtil.showNoLoginDialog(this,
                                getString(R.string.activity_usercenter_myauthinfo_nologin_string));
                    } else {
                        goToActivity(MyAuthInfoActivity.class);
                    }
                  
                    
                    break;
                case R.id.activity_usercenter_mymoney_relativelayout:
                    if (TextUtils.isEmpty(userInfoEntity.uid)) {
                        myCommonUtil.showNoLoginDialog(this, getString(R.string.activity_usercenter_mywallet_nologin_string));
                    } else {
                        goToActivity(MyWalletActivity.class);
                        // Clears the wallet count and rebroadcasts it. This activity receives its
                        // own post and hides the badge. mNoticeModel is assigned only in
                        // onHaveHomeNoticeEventAsync, so before the first notice there is none.
                        if (mNoticeModel != null) {
                            mNoticeModel.pays = 0;
                            setNoticeShow();
                        }
                    }
                    break;
                case R.id.activity_usercenter_commonquestion_relativelayout:
                    goToActivity(AskedQuestionsActivity.class);
                    break;
                case R.id.activity_usercenter_teacherterm_relativelayout:
                    goToActivity(ServiceTermActivity.class);
                    break;
                default:
                    break;
            }
        }
    }
    
    private void setNoticeShow() {
        // Posts flag true with the shared mNoticeModel instance, so every subscriber receives that
        // same object, including its zeroed pays.
        OnHaveHomeNoticeEvent event = new OnHaveHomeNoticeEvent();
        event.flag = true;
        event.eventInfo = mNoticeModel;
        EventBus.getDefault().post(event);
    }
    
    public void onHaveHomeNoticeEventAsync(OnHaveHomeNoticeEvent event) {
        // The model is stored before flag is checked, even when flag is false. With flag true,
        // pays 3 shows "3" and pays 0 hides the badge; INVISIBLE keeps the badge's layout space.
        // When flag is true, eventInfo must be non-null.
        mNoticeModel = event.eventInfo;
        if (event.flag) {
            if (event.eventInfo.pays > 0) {
                mMyIncomeText.setText("" + event.eventInfo.pays);
                mMyIncomeText.setVisibility(View.VISIBLE);
            } else {
                mMyIncomeText.setVisibility(View.INVISIBLE);
            }
            
        } else {
            mMyIncomeText.setVisibility(View.INVISIBLE);
        }
    }
    
    private void goToActivity(Class<?> activity) {
        Intent intent = new Intent();
        intent.setClass(this, activity);
        startActivity(intent);
    }
    
    @Override
    public void onDestroy() {
        // Removes every handler registered in onCreate, so the bus keeps no reference to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        // When this activity is hosted as a child of a MainActivity, back goes to that parent
        // rather than closing only this screen.
        if (getParent() instanceof MainActivity) {
            ((MainActivity) getParent()).onBackPressed();
        } else {
            finish();
        }
    }
}
