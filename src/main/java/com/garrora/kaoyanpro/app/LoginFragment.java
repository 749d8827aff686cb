/*
 * Handles login in two ways: email and password posted to the login endpoint, or authorization
 * with QQ Zone or Sina Weibo followed by a lookup of the bound account. doLogin posts the form.
 * parseJsonResult treats a positive state as success and hands the user to loginFinish, which
 * stores it and posts an OnLoginChangedEvent. authorize starts the platform's user-info request,
 * and its callbacks pass a message through UIHandler to handleMessage, which calls
 * checkThirdPartBind on success. That lookup logs the user in on a positive state; on state zero
 * it keeps the platform on the application object and opens LoginBindActivity.
 */
package com.garrora.kaoyanpro.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mob.tools.utils.UIHandler;
import com.daldaza.BaseActivity;
import com.daldaza.BaseFragment;
import com.daldaza.BaseHttpClient;
import com.daldaza.http.KYRequestParams;
import com.daldaza.util.Helper;
import com.daldaza.util.Logger;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.OnLoginChangedEvent;
import com.garrora.kaoyanpro.model.UserBasicInfoModel;
import com.garrora.kaoyanpro.model.httpinterface.LoginResponse;
import com.garrora.kaoyanpro.util.MCSqliteHelper;
import com.garrora.kaoyanpro.util.MyCommonUtil;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.CustomToast;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class LoginFragment extends BaseFragment implements View.OnClickListener,Handler.Callback, PlatformActionListener {
	/**
	 * Argument key read in onActivityCreated; when it is true, doLogin adds the bind flag and
	 * platform info to the request.
	 */
	public static final String IS_AUTHORRIZE_SUCCESS="IS_AUTHORRIZE_SUCCESS";
	public static final String IS_FROM_START_LOGIN="IS_FROM_START_LOGIN";//是不是从开机动画跳过来
	private BaseActivity mBaseActivity;
	private boolean isAuthorizeSuccess;// 是不是授权成功，成功的话说明是从第三方授权跳过来的
	private ImageView mSinaBtn,mQQBtn,mCloseImg;
	private KYProApplication kyApp;
	private TextView mRegisterText;
	private Button mLoginBtn;
	private TextView mFindPassWord;
	private EditText mLoginEmailEdittext,mPwdEditText;
	private MyCommonUtil myCommonUtil=new MyCommonUtil();
	/**
	 * What codes for the messages sent through UIHandler and switched on in handleMessage.
	 */
	private static final int DO_SUCCESS = 10;
	private static final int DO_CANCLE = 20;
	private static final int DO_ERROR = 30;
	private UserBasicInfoModel userInfoEntity;
	/**
	 * 是不是从开机动画跳过来
	 */
	private boolean isFromStartLogin;
    /** 宿主activity创建完成后回调这个方法 */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        kyApp=KYProApplication.getInstance();
        mBaseActivity=(BaseActivity)getActivity();
        initLayout();
        // getArguments must be non-null here, so arguments have to be set before the fragment is
        // added, as LoginBindActivity does.
        isAuthorizeSuccess=getArguments().getBoolean(IS_AUTHORRIZE_SUCCESS, false);
        isFromStartLogin=getArguments().getBoolean(IS_FROM_START_LOGIN, false);
        
        // The third-party buttons are hidden, and the close image is made invisible but keeps its
        // layout space.
        getView().findViewById(R.id.login_thirdpart_layout).setVisibility(View.GONE);
        getView().findViewById(R.id.login_close_img).setVisibility(View.INVISIBLE);
        getStatusTip().setLoadingBackgroud(android.R.color.transparent);
        titleStrValue=getString(R.string.login_title_string);
        // Prefills the email field with the username doLogin saved on the last attempt.
        mLoginEmailEdittext.setText(kyApp.getAppSettings().getLastLoginUsername());
    }
    private void initLayout(){
    	mLoginEmailEdittext=(EditText)getView().findViewById(R.id.login_email_edittext);
    	mPwdEditText=(EditText)getView().findViewById(R.id.login_password_edittext);
    	mLoginBtn=(Button)getView().findViewById(R.id.login_login_btn);
    	mSinaBtn=(ImageView)getView().findViewById(R.id.login_sina_btn);
    	mQQBtn=(ImageView)getView().findViewById(R.id.login_qq_btn);
    	mFindPassWord=(TextView)getView().findViewById(R.id.login_findpassword_img);
    	mCloseImg=(ImageView)getView().findViewById(R.id.login_close_img);
    	mRegisterText=(TextView)getView().findViewById(R.id.login_register_text);
    	mLoginBtn.setOnClickListener(this);
    	mSinaBtn.setOnClickListener(this);
    	mQQBtn.setOnClickListener(this);
    	mCloseImg.setOnClickListener(this);
    	mRegisterText.setOnClickListener(this);
    	getView().findViewById(R.id.login_parent_layout).setOnClickListener(this);
    	mFindPassWord.setOnClickListener(this);
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login, null);
	}
	@Override
	public void onClick(View v) {
		// The isAdded check drops clicks that arrive after detach, when getString would throw.
		if(TimeUtil.isFastDoubleClick()||!isAdded())
			return;
		switch (v.getId()) {
		case R.id.login_close_img:
			mBaseActivity.finish();
			break;
		case R.id.login_login_btn:
			// The email is trimmed but the password is not, so spaces in a password are sent as
			// typed, while an all-space email counts as empty.
			String email=mLoginEmailEdittext.getText().toString().trim();
			String pwd=mPwdEditText.getText().toString();
			if(TextUtils.isEmpty(email)||TextUtils.isEmpty(pwd)){
				CustomToast.makeText(mBaseActivity, getString(R.string.login_not_null), Toast.LENGTH_SHORT);
				return;
			}
			doLogin(email,pwd);
			break;
		case R.id.login_register_text:
			Intent registerIntent=new Intent();
			registerIntent.setClass(mBaseActivity, RegisterActivity.class);
			mBaseActivity.startActivity(registerIntent);
			break;
		case R.id.login_findpassword_img:
			Intent goIntent=new Intent(mBaseActivity,BrowserActivity.class);
			goIntent.putExtra("BROWSER_URL_INFO", new Constant().FIND_PASSWORD_URL);
			mBaseActivity.startActivity(goIntent);
			break;
		case R.id.login_qq_btn://qq
			authorize(new QZone(mBaseActivity));
			break;
		case R.id.login_sina_btn://新浪
			authorize(new SinaWeibo(mBaseActivity));
			break;
		default:
			// Taps on the parent layout, which has no case of its own, hide the soft keyboard.
			Helper.setSoftInputVisible(mLoginEmailEdittext, false, 100);
			break;
		}
	}
	/**
	 * 登录
	 * @param username
	 * @param pwd
	 */
	private void doLogin(String username, String pwd) {
		if(!isAdded()){
			return;
		}
		// Rechecks both values; an empty password gets its own message, distinct from the
		// empty-username one.
		if(TextUtils.isEmpty(username)){
			CustomToast.makeText(mBaseActivity, getString(R.string.login_not_null), Toast.LENGTH_SHORT);
			return;
		}else if(TextUtils.isEmpty(pwd)){
			CustomToast.makeText(mBaseActivity, getString(R.string.account_bind_fail_pwd), Toast.LENGTH_SHORT);
			return;
		}
		// The progress shown here is hidden in onFinish, which runs after both success and
		// failure.
		getStatusTip().showProgress();
		String logUrl = new Constant().INTERFACE_URL_LOGIN;
		KYRequestParams params = new KYRequestParams();
		params.put("uname",username);
		params.put("passwd",pwd);
		MyCommonUtil.addVersionAndOSInfo(mApp,params);
		// For a bind request, isbind=1 and the platform details are added to the credentials and
		// the version info.
		if(isAuthorizeSuccess){//是从第三方登录跳过来绑定账号
			params.put("isbind", "1");
			MyCommonUtil.addPlatFormInfo(kyApp, params);
		}
		// The username is saved before the request is sent, so it is prefilled next time even if
		// this login fails.
		kyApp.getAppSettings().setLastLoginUsername(username);
		BaseHttpClient.post(logUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				if(isAdded()) {
					CustomToast.makeText(mBaseActivity,getString(R.string.info_connect_server_fail), Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onFinish() {
				if(isAdded()){
					getStatusTip().hideProgress();
				}
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				Logger.e(content);

				// Only a 200 response with a non-empty body is parsed; any other success just has
				// its progress hidden, with no message.
				if(isAdded() && statusCode == 200 && !TextUtils.isEmpty(content)){
					parseJsonResult(content);
				}
			}
		});
	}
	private void parseJsonResult(String result) {
		Logger.e(result);
		try {
			myCommonUtil.doCheckServerVersion(result, mBaseActivity);
			// When isServerUpdate is set after the version check, the response is not read further
			// and no toast is shown.
			if(!KYProApplication.isServerUpdate){
			LoginResponse loginResult = gson.fromJson(result, LoginResponse.class);
				// state arrives as a string. "1" logs the user in, and "0" or "-3" show errmsg. A
				// missing or non-numeric state makes parseInt throw, which lands in the catch and
				// shows the JSON-error toast.
				if (Integer.parseInt(loginResult.state) > 0) {
					userInfoEntity=loginResult.res;
					loginFinish();
				}else{
					CustomToast.makeText(mBaseActivity,loginResult.errmsg, Toast.LENGTH_SHORT);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			CustomToast.makeText(mBaseActivity,getString(R.string.info_json_error), Toast.LENGTH_SHORT);
		}
	}
	private void loginFinish(){
		if(isAdded()){
			// The user is stored on the application and in SQLite before the event is posted, so
			// anything reacting to the event finds the user already in place.
			kyApp.setCurUserBasicInfo(userInfoEntity);
			MCSqliteHelper.insertCurUser(userInfoEntity);
			mBaseActivity.setUserDimension();
			
			try {
				Helper.setSoftInputVisible(mPwdEditText, false, 100);
			} catch (Exception e) {
				e.printStackTrace();
			}
			OnLoginChangedEvent event=new OnLoginChangedEvent();
			event.isLoginChanged=true;
			// LoginBindActivity finishes on this event while its register pane is hidden.
			EventBus.getDefault().post(event);
		}
	}
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	@Override
	public boolean handleMessage(Message msg) {
		if(!isAdded()){
			return false;
		}
		// The progress started in authorize is hidden for every message, whatever its code.
		getStatusTip().hideProgress();
		switch (msg.what) {
		case DO_SUCCESS:
			checkThirdPartBind((Platform)msg.obj);
			break;
		case DO_CANCLE:
			CustomToast.makeText(mBaseActivity, R.string.info_operate_cancle_tip_string, 1000);
			break;
		case DO_ERROR:
			CustomToast.makeText(mBaseActivity, R.string.info_operate_faile_tip_string, 1000);
			break;
		default:
			break;
		}
		// Returning false lets the handler's own handleMessage run as well, as Handler.Callback
		// defines.
		return false;
	}
	@Override
	public void onCancel(Platform arg0, int arg1) {
		if(!isAdded()){
			return;
		}
		// Only cancellation of the user-info action, the one that showUser in authorize starts, is
		// reported to the user.
		if(arg1 == Platform.ACTION_USER_INFOR) {
			isAuthorizeSuccess=false;
			UIHandler.sendEmptyMessage(DO_CANCLE, this);
		}

	}
	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		if(!isAdded()){
			return;
		}
		Logger.e("onComplete:");
		// Success is reported for any action code, and the platform goes in msg.obj so that
		// checkThirdPartBind can read its user id.
		isAuthorizeSuccess=true;
		Message message=new Message();
		message.what=DO_SUCCESS;
		message.obj=arg0;
		UIHandler.sendMessage(message, this);
	}
	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		if(!isAdded()){
			return;
		}
		if(arg1 == Platform.ACTION_USER_INFOR) {
			Logger.e("error--------:");
			isAuthorizeSuccess=false;
			UIHandler.sendEmptyMessage(DO_ERROR, this);
		}

	}
	private void authorize(Platform plat) {
		if (plat == null) {
			return;
		} else {
			// The stored account is removed first, so each attempt authorizes afresh instead of
			// reusing a cached login.
			plat.getDb().removeAccount();
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);
		// showUser with null requests the authorized user's own profile, which triggers the
		// listener callbacks above.
		plat.showUser(null);
		getStatusTip().showProgress();
	}
	/**
	 * 验证第三方登录是否合法
	 * @param plat
	 */
	private void checkThirdPartBind(final Platform plat){
		String openid=plat.getDb().getUserId();
		// type stays empty when the platform name matches none of the three checks, and the lookup
		// URL is then built with an empty type.
		String type="";
		if(SinaWeibo.NAME.equals(plat.getName())){
			type=UserBasicInfoModel.UserThirdPartLoginPlatfromEnum.SINA.getValue();
		}
		if(QZone.NAME.equals(plat.getName())){
			type=UserBasicInfoModel.UserThirdPartLoginPlatfromEnum.QZONE.getValue();
		}
		if(Renren.NAME.equals(plat.getName())){
			type=UserBasicInfoModel.UserThirdPartLoginPlatfromEnum.RENREN.getValue();
		}
		// The format string takes the openid first and the type second.
		String urlStr=String.format(new Constant().INTERFACE_URL_GET_THIRDPARTUSERINFO, openid,type);
		Logger.e(urlStr);
		if(!isAdded()){
			return;
		}
		BaseHttpClient.get(urlStr, new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(Throwable error, String content) {
				if(isAdded()){
					CustomToast.makeText(mBaseActivity, getString(R.string.info_connect_server_fail), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onStart() {
				if(isAdded()){
					getStatusTip().showProgress();
				}
			}

			@Override
			public void onFinish() {
				if(isAdded()){
					getStatusTip().hideProgress();
				}
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(content);
				if(isAdded() && statusCode == 200 && !TextUtils.isEmpty(content)){
					try{
						myCommonUtil.doCheckServerVersion(content, mBaseActivity);
						if(!KYProApplication.isServerUpdate){
						Logger.e(content);
						LoginResponse upResult = gson.fromJson(content, LoginResponse.class);
							// A positive state replaces the current user through updateCurUser
							// rather than insertCurUser, then posts the same login-changed event
							// as loginFinish.
							if (Integer.parseInt(upResult.state) > 0) {
								UserBasicInfoModel userInfoEntity=upResult.res;
								kyApp.setCurUserBasicInfo(userInfoEntity);
								MCSqliteHelper.updateCurUser(userInfoEntity);
								mBaseActivity.setUserDimension();
								OnLoginChangedEvent event=new OnLoginChangedEvent();
								event.isLoginChanged=true;
								EventBus.getDefault().post(event);
							}else if(Integer.parseInt(upResult.state) == 0){//未绑定，把平台对象传给KYApplication
								kyApp.mPlatForm=plat;
								CustomToast.makeText(mBaseActivity,R.string.thirdpart_login_nobind_string,1000);
								Intent goIntent=new Intent();
								goIntent.setClass(mBaseActivity, LoginBindActivity.class);
								mBaseActivity.startActivity(goIntent);
							}else if(Integer.parseInt(upResult.state) < 0){
								CustomToast.makeText(mBaseActivity,upResult.errmsg, Toast.LENGTH_SHORT);
							}
						}			
					}catch(Exception ex){
						ex.printStackTrace();
						CustomToast.makeText(mBaseActivity, getString(R.string.info_json_error), Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}
}
