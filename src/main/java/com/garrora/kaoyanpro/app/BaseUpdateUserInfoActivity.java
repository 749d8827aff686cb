/*
 * Sends a map of profile fields to the server's auth-info endpoint and, when the server accepts
 * them, makes the returned user the current user. upLoadPerfect copies the form into request
 * parameters, adds version and OS details, optionally shows a progress indicator, and posts
 * asynchronously. The response handler hides the progress indicator, passes the body to the
 * server-version check, parses it as a LoginResponse, and calls settingFinish when the state is
 * positive. settingFinish updates the in-memory user, the local database and the user dimension,
 * broadcasts an OnLoginChangedEvent, and closes the activity if it was opened with IS_SUBMIT set.
 */
package com.garrora.kaoyanpro.app;

import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.daldaza.BaseActivity;
import com.daldaza.BaseHttpClient;
import com.daldaza.http.KYRequestParams;
import com.daldaza.util.Logger;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.OnLoginChangedEvent;
import com.garrora.kaoyanpro.model.UserBasicInfoModel;
import com.garrora.kaoyanpro.model.httpinterface.LoginResponse;
import com.garrora.kaoyanpro.util.MCSqliteHelper;
import com.garrora.kaoyanpro.util.MyCommonUtil;
import com.garrora.kaoyanpro.widget.CustomToast;

import de.greenrobot.event.EventBus;

import org.apache.http.HttpStatus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class BaseUpdateUserInfoActivity  extends BaseActivity{
	
	/**
	 * 提交完善的信息等
	 * @param form
	 */
	protected void upLoadPerfect(HashMap<String, String> form){
		// Shows the progress indicator by default.
		upLoadPerfect(form, true);
	}
	
	/**
	 * 提交完善的信息等
	 * @param form
	 */
	protected void upLoadPerfect(HashMap<String, String> form, final boolean isShowProgress){
		// A null or empty form returns before any request is made or progress is shown.
		if(form==null || form.size()==0){
			return ;
		}
		String logUrl = new Constant().INTERFACE_URL_POST_AUTHINFO;
		Iterator<Map.Entry<String, String>>  ite = form.entrySet().iterator();
		KYRequestParams params = new KYRequestParams();
		while (ite.hasNext()) {
			Map.Entry<String, String> entry = ite.next();
			params.put(entry.getKey(), entry.getValue());
		}
		// Version and OS fields are added after the form entries have been copied.
		MyCommonUtil.addVersionAndOSInfo(mApp, params);
		if(isShowProgress){
			getStatusTip().showProgress();
		}
		Logger.e(params.toString());
		BaseHttpClient.post(logUrl, params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// hideProgress is called here and in onFinish whether or not isShowProgress was
				// true.
				getStatusTip().hideProgress();
				CustomToast.makeText(getApplicationContext(), getString(R.string.info_connect_server_fail), Toast.LENGTH_SHORT);
			};
			@Override
			public void onFinish() {
				super.onFinish();
				getStatusTip().hideProgress();
			};
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// A non-200 status or an empty body shows no message; only onFinish hides the
				// progress indicator.
				if(statusCode==HttpStatus.SC_OK && !TextUtils.isEmpty(content)){
					try{
						Logger.e("update perfection result:"+content);
						new MyCommonUtil().doCheckServerVersion(content, BaseUpdateUserInfoActivity.this);
						// The body is parsed only while KYProApplication.isServerUpdate is false,
						// read after doCheckServerVersion has seen the content.
						if(!KYProApplication.isServerUpdate){
							LoginResponse upResult = gson.fromJson(content, LoginResponse.class);
							// state is a string, so "1" reaches settingFinish, "0" or "-1" shows
							// errmsg, and a null or non-numeric state throws into the catch below
							// and shows the JSON error.
							if(Integer.parseInt(upResult.state) > 0){
								settingFinish(upResult.res, false);
							}else{
								CustomToast.makeText(BaseUpdateUserInfoActivity.this, upResult.errmsg, Toast.LENGTH_SHORT);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
						CustomToast.makeText(BaseUpdateUserInfoActivity.this, getString(R.string.info_json_error), Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}
	
	/**
	 * Updates the application's current user first, then the database, then the user dimension,
	 * and only after that posts the event, so listeners see the new user.
	 */
	protected void settingFinish(UserBasicInfoModel userInfo, boolean isChangeHeader){
		KYProApplication.getInstance().setCurUserBasicInfo(userInfo);
		MCSqliteHelper.insertCurUser(userInfo);
		setUserDimension();
		OnLoginChangedEvent event = new OnLoginChangedEvent();
		event.isLoginChanged = true;
		event.isChangeHeader = isChangeHeader;
		EventBus.getDefault().post(event);
		// The activity closes only when the launching intent has IS_SUBMIT set to true.
		if(getIntent().getBooleanExtra("IS_SUBMIT", false)){
			finish();
		}
	}


}
