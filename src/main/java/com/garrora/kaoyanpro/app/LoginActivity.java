/*
 * Hosts the login screen in a LoginFragment and closes itself once a login or registration
 * completes. The IS_FROM_START_LOGIN extra is handed to the fragment and also picks the exit path:
 * launch MainActivity, or return RESULT_OK to the caller. Completion is signalled by EventBus
 * events, registered by method name in onCreate and unregistered in onDestroy.
 */
package com.garrora.kaoyanpro.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.daldaza.BaseActivity;
import com.garrora.huanxinchat.DemoHXSDKHelper;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.OnLoginChangedEvent;
import com.garrora.kaoyanpro.model.OnRegisterFinishEvent;

import de.greenrobot.event.EventBus;

public class LoginActivity extends BaseActivity {
    private LoginFragment loginFragment;
    /**
     * Key for both the intent extra and the fragment argument; it reads as false when absent.
     */
    public static final String IS_FROM_START_LOGIN = "IS_FROM_START_LOGIN";

    private boolean isFromStartLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        ShareSDK.initSDK(this);

        isFromStartLogin = getIntent().getBooleanExtra(IS_FROM_START_LOGIN,false);
        loginFragment = new LoginFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_FROM_START_LOGIN,isFromStartLogin);
        loginFragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replace rather than add, so the container holds only this fragment.
        ft.replace(R.id.login_fragment,loginFragment);
        ft.commit();
        try{
            EventBus.getDefault().register(this,"onNewsLanMuOrLoginChangedEvent");
        } catch (Exception e){

        }
        // Each registration has its own try, so a failure in the first does not prevent the
        // second.
        try{
            EventBus.getDefault().register(this,"onRegisterFinishEventEvent");
        } catch (Exception e){

        }
    }

    public void onRegisterFinishEventEvent(OnRegisterFinishEvent registerFinishEventEvent) {
        if(registerFinishEventEvent != null) {
            loginFinish();
        }
    }

    public void onNewsLanMuOrLoginChangedEvent(OnLoginChangedEvent lanmuEvent) {
        // Only events with isLoginChanged set end the screen.
        if(lanmuEvent != null && lanmuEvent.isLoginChanged) {
            loginFinish();
        }
    }

    private void goRegister() {
        Intent registerIntent = new Intent();
        registerIntent.setClass(this,RegisterActivity.class);
        startActivity(registerIntent);
    }

    private void loginFinish() {
        Log.e("userInfo.istim",""+KYProApplication.getInstance().getCurUserBasicInfo().istim);

        // Only users whose istim is "1" are also logged in to the chat helper, with their uid,
        // uname and ctime.
        if(KYProApplication.getInstance().getCurUserBasicInfo().istim.equals("1")){
            KYProApplication.getInstance().setCurUserBasicInfo(KYProApplication.getInstance().getCurUserBasicInfo());
            ((DemoHXSDKHelper)DemoHXSDKHelper.getInstance()).huanxinLogin(KYProApplication.getInstance().getCurUserBasicInfo().uid, KYProApplication.getInstance().getCurUserBasicInfo().uname,KYProApplication.getInstance().getCurUserBasicInfo().ctime);//环信登录
        }


        if(isFromStartLogin) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            finish();
        }else {
            // The result must be set before finishing so the caller receives RESULT_OK;
            // onBackPressed here just calls finish.
            setResult(RESULT_OK);
            onBackPressed();
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Unregisters both named handlers before teardown so later events cannot reach a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
