/*
 * Helpers shared across screens. They check a server version reply against the installed version
 * code, open URLs, and show a login prompt when no user id is stored. They also show list paging
 * toasts, add app and third-party login fields to HTTP request params, and copy HTTP client
 * cookies plus app values into the WebView cookie store. Most methods read global state from
 * KYProApplication, such as the current user, channel and settings, rather than taking it as
 * arguments.
 */
package com.garrora.kaoyanpro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.daldaza.BaseActivity;
import com.daldaza.BaseApplication;
import com.daldaza.BaseHttpClient;
import com.daldaza.util.Logger;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.app.CheckVersion;
import com.garrora.kaoyanpro.app.LoginActivity;
import com.garrora.kaoyanpro.model.UserBasicInfoModel;
import com.garrora.kaoyanpro.widget.CustomToast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class MyCommonUtil {

	/**
	 * Expects JSON whose "version" field holds an integer as text. If that number is greater than
	 * the local version code, it sets the global update flag and starts the update check. The
	 * context must be a BaseActivity because of the cast. Any failure is caught and only printed:
	 * bad JSON, a non-numeric or missing version, or a wrong context type.
	 */
	public void doCheckServerVersion(String serverVersion, Context context) {
		try {
			Gson gsonObj = new Gson();
			VersionResultModel obj = gsonObj.fromJson(serverVersion, VersionResultModel.class);
			int serverVersionInt = Integer.parseInt(obj.version);
			int localVersionInt = CheckVersion.getVersionCode(context);
			if (serverVersionInt > localVersionInt) {
				KYProApplication.isServerUpdate = true;
				new CheckVersion((BaseActivity) context).checkUpdateInfo(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends an ACTION_VIEW intent for the parsed URI. Any exception is swallowed, including the
	 * case where no app can handle the URI, so the caller gets no signal of failure.
	 */
	public void startBrowser(Context context, String url) {
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true only when the stored uid is empty and the dialog has been shown. Otherwise it
	 * does nothing and returns false. The context must be an Activity, because its layout inflater
	 * is used.
	 */
	public Boolean showNoLoginDialog(final Context context, String info) {
		Boolean isShow = false;

		String uid = KYProApplication.getInstance().getCurUserBasicInfo().uid;
		if (TextUtils.isEmpty(uid)) {
			isShow = true;
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
			final AlertDialog mDialog = mBuilder.create();

			LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
			View mView = mInflater.inflate(R.layout.dialog_no_login, null);

			TextView tv_msg = (TextView) mView.findViewById(R.id.dialog_message);
			tv_msg.setText(info);
			// Before Ice Cream Sandwich, the message text is forced to white, presumably so it
			// stays readable on the dark dialog theme of those releases.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				tv_msg.setTextColor(context.getResources().getColor(android.R.color.white));
			}

			mDialog.setCustomTitle(mView);

			// Older releases only have the deprecated setButton/setButton2 pair, while newer ones
			// use button constants. Both branches wire the same actions: cancel closes the dialog,
			// and login opens LoginActivity and then dismisses the dialog.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				mDialog.setButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDialog.cancel();
					}
				});

				mDialog.setButton2("登录", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						mDialog.dismiss();
					}
				});
			} else {
				mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								mDialog.cancel();
							}
						});

				mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "登录",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								Intent intent = new Intent(context, LoginActivity.class);
								context.startActivity(intent);
								mDialog.dismiss();
							}
						});

			}

			mDialog.show();
		}
		return isShow;
	}

    /**
     * Joins a fixed set of android.os.Build fields into one comma-separated "Key: value" string.
     */
    private static String getPhoneInfo() {
        String info = "";
        info = "Product: " + android.os.Build.PRODUCT;
        info += ", CPU_ABI: " + android.os.Build.CPU_ABI;
        info += ", TAGS: " + android.os.Build.TAGS;
        info += ", VERSION_CODES.BASE: " + android.os.Build.VERSION_CODES.BASE;
        info += ", MODEL: " + android.os.Build.MODEL;
        info += ", SDK: " + android.os.Build.VERSION.SDK;
        info += ", VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE;
        info += ", DEVICE: " + android.os.Build.DEVICE;
        info += ", DISPLAY: " + android.os.Build.DISPLAY;
        info += ", BRAND: " + android.os.Build.BRAND;
        info += ", BOARD: " + android.os.Build.BOARD;
        info += ", FINGERPRINT: " + android.os.Build.FINGERPRINT;
        info += ", ID: " + android.os.Build.ID;
        info += ", MANUFACTURER: " + android.os.Build.MANUFACTURER;
        info += ", USER: " + android.os.Build.USER;
        return info;
    }

    /**
     * Returns {kernel, release, model, display}. The kernel entry is the third
     * whitespace-separated token of the first line of /proc/version. If reading that file throws
     * IOException, the kernel entry stays the literal string "null", while the other three are
     * always filled from Build.
     */
    public static String[] getVersion() {
        String[] version =
                { "null", "null", "null", "null" };
        String str = "/proc/version";

        try {
            FileReader fr = new FileReader(str);
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);

            version[0] = localBufferedReader.readLine().split("\\s+")[2];
            localBufferedReader.close();
        } catch (IOException e) {
        }

        version[1] = android.os.Build.VERSION.RELEASE;
        version[2] = android.os.Build.MODEL;
        version[3] = android.os.Build.DISPLAY;
        return version;
    }
    
    
    /**
     * Gson target for the server version reply. The version is kept as a String and converted to
     * int in doCheckServerVersion.
     */
    static class VersionResultModel{
    	public String version;
    }
    
    /**
     * A value that cannot be parsed counts as 0. The toast appears when fewer items came back than
     * were requested, or when none came back. For example, "10","7" shows it; "10","10" does not;
     * "x","5" becomes 0 against 5, so it does not.
     */
    public void showRefreshHaveNoMoreData(Context mContext,String paramRequestPsize,String paramResultPsize){
    	int requestPsize = 0;
    	try{
    		requestPsize = Integer.parseInt(paramRequestPsize);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    	
    	int resultPsize = 0;
    	try{
    		resultPsize = Integer.parseInt(paramResultPsize);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    	
    	if(requestPsize > resultPsize || resultPsize == 0){
    		CustomToast.makeText(mContext, R.string.info_list_nomore_tip_string, Toast.LENGTH_SHORT);
    	}
    }
    
    /**
     * Shows the last-page toast only on exact equality, so a nowSize above totalNum shows nothing.
     */
    public void showRefreshIsLastPage(Context mContext,int totalNum,int nowSize){
    	if(totalNum == nowSize){           
            CustomToast.makeText(mContext, R.string.info_list_lastpage_tip_string, Toast.LENGTH_SHORT);
        }
    }
    
    /**
     * Adds three fields to the request: the app id, the install channel and the version name.
     */
    public static void addVersionAndOSInfo(BaseApplication mApp
    		,RequestParams params){
    	params.put("appid", Constant.ANDROID_APP_ID);
        params.put("appchg", mApp.getAppChannel());
        params.put("appver", CheckVersion.getVersionName(mApp));
    }
    
    /**
     * Does nothing when the app or its platform is null. The expiry is sent in seconds: 1500000 ms
     * becomes "1500". opentype is set only for SinaWeibo, QZone or Renren, and any other platform
     * gets no opentype field.
     */
    public static void addPlatFormInfo(KYProApplication kyApp,RequestParams params){
    	if(kyApp != null && kyApp.mPlatForm != null){
			params.put("opentoken", kyApp.mPlatForm.getDb().getToken());
			params.put("opentotime", String.valueOf(kyApp.mPlatForm.getDb().getExpiresTime()/1000));
			params.put("openid", kyApp.mPlatForm.getDb().getUserId());
			params.put("openuname", kyApp.mPlatForm.getDb().getUserName());
			params.put("openpic", kyApp.mPlatForm.getDb().getUserIcon());
			
			if(SinaWeibo.NAME.equals(kyApp.mPlatForm.getName())){
				params.put("opentype", UserBasicInfoModel.UserThirdPartLoginPlatfromEnum.SINA.getValue());
			}
			if(QZone.NAME.equals(kyApp.mPlatForm.getName())){
				params.put("opentype", UserBasicInfoModel.UserThirdPartLoginPlatfromEnum.QZONE.getValue());
			}
			if(Renren.NAME.equals(kyApp.mPlatForm.getName())){
				params.put("opentype", UserBasicInfoModel.UserThirdPartLoginPlatfromEnum.RENREN.getValue());
			}
		}
    }
    
    /**
     * Uses the currently logged-in user from the application as the source of the speid cookie.
     */
    public void setCookies(final String url, Context mContext) {
		UserBasicInfoModel userInfo = KYProApplication.getInstance()
				.getCurUserBasicInfo();
		setCookies(url, mContext, userInfo);
	}

	/**
	 * First copies every HTTP client cookie into the WebView CookieManager for the url. It then
	 * adds speid, but only when userInfo is non-null, with an empty major id sent as "0". The
	 * appchg channel and the push client id as token follow. CookieSyncManager.createInstance must
	 * run before the final getInstance().sync(), which pushes the cookies to storage.
	 */
	public void setCookies(final String url, Context mContext,
			UserBasicInfoModel userInfo) {

		List<Cookie> cookies = BaseHttpClient.getCookies();
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		for (Cookie co : cookies) {
			// log only the cookie name and domain, never its value
			Logger.e(co.getName() + "; domain=" + co.getDomain());
			String cookieString = co.getName() + "=" + co.getValue()
					+ "; domain=" + co.getDomain();
			cookieManager.setCookie(url, cookieString);
		}

		if (userInfo != null) {
			String majorStr = "speid=" + getFormatStr(userInfo.maspeid) + ";";
			cookieManager.setCookie(url, majorStr);
		}

		String appchgStr = "appchg=" + KYProApplication.getInstance().getAppChannel();
		cookieManager.setCookie(url, appchgStr);

		String clientidStr = "token=" + KYProApplication.getInstance().getAppSettings().getGeTuiClientId();
		cookieManager.setCookie(url, clientidStr);

		CookieSyncManager.getInstance().sync();
	}
	
	/**
	 * Null or empty input gives "0", so cookie values are never blank.
	 */
	public static String getFormatStr(String value) {
		String result = "0";
		if (!TextUtils.isEmpty(value)) {
			result = value;
		}
		return result;
	}
	
    /**
     * Turns off the WebView cache and appends the app version, formatted through the template, to
     * the existing user agent. Each call appends again to whatever string is current. A null
     * settings object is ignored.
     */
    public void setWebSettingsUserAgent(Context mContext, WebSettings webSettings){
        if(webSettings!=null){
        	webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE );
        	
        	String uaStr = webSettings.getUserAgentString();
            String versionStr = CheckVersion.getVersionName(mContext);
            String addStr = String.format(Constant.WEBVIEW_USERAGENT_STR,versionStr);
            uaStr += addStr;
            webSettings.setUserAgentString(uaStr);
        }
    }
    
    /**
     * When isError is true, shows the error image and retry text; otherwise it shows the
     * empty-list image and text.
     */
    public void setEmptyTip(ImageView tipImg,TextView tipText,boolean isError){
    	if(isError){
    		tipImg.setImageResource(R.drawable.melrinia_common_list_error_tip);
    		tipText.setText(tipText.getContext().getString(R.string.info_list_errortry_tip_string));
    	}else{
    		tipImg.setImageResource(R.drawable.melrinia_common_list_null_tip);
    		tipText.setText(tipText.getContext().getString(R.string.info_list_nulltry_tip_string));
    	}
    }

}
