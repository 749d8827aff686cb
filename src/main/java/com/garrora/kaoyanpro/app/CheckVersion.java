/*
 * Fetches the server's latest version record, compares its version number with the installed
 * package's versionCode, and then offers or starts an APK download. Two entry points share the
 * same parse-and-compare path. checkUpdateInfo reports every outcome with a toast.
 * checkVersionOnStart stays quiet on most failures and signals a caller-supplied Handler through
 * checkOver once the start-up check has ended. Both store the parsed record in result and the link
 * in apkUrl before the dialogs or downloadApk read them, and both pass any non-empty domain from
 * the response to the application object. Static helpers read the version name, the version code
 * and device details without an instance.
 */
package com.garrora.kaoyanpro.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.daldaza.BaseActivity;
import com.daldaza.BaseHttpClient;
import com.daldaza.util.DownloadTask;
import com.daldaza.util.Logger;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.CheckVersionResult;
import com.garrora.kaoyanpro.model.httpinterface.CheckVersionResponse;
import com.garrora.kaoyanpro.widget.CustomToast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 版本检测
 * 
 */
public class CheckVersion {

	/**
	 * The activity supplies the progress tip, the shared Gson instance, and the context for
	 * dialogs and toasts.
	 */
	private BaseActivity mContext;
	/**
	 * Latest parsed record; the notice dialogs read its verdesc, so it is set before either dialog
	 * is shown.
	 */
	private CheckVersionResult result;

	// 当前版本号
	private int versionCode;
	// 是否需要更新
	private boolean isNeedUpdate = false;
	/**
	 * Set from result.url only when an update is needed; downloadApk hands it to the download
	 * task.
	 */
	private String apkUrl;

	private DownloadTask downloadTask;
	/**
	 * Guards getAppVersion so the package lookup runs once per instance.
	 */
	private boolean isGetVersion = false;

	/**
	 * Set only by checkVersionOnStart; while it is null, checkOver does nothing.
	 */
	private Handler handler;

	public CheckVersion(BaseActivity context) {
		this.mContext = context;
	}

	/**
	 * 页面中的版本检查
	 */
	public void checkUpdateInfo(final boolean isShowVersionNotify) {
		// If the installed version can't be read, the check is dropped without any message.
		try {
			getAppVersion();
		} catch (Exception e1) {
			return;
		}
		String checkUrl = Constant.INTERFACE_URL_CHECKVERSION;
		BaseHttpClient.get(checkUrl, new AsyncHttpResponseHandler() {

			public void onStart() {
				mContext.getStatusTip().showProgress();
			}

			public void onFinish() {
				mContext.getStatusTip().hideProgress();
			}

			@Override
			public void onSuccess(String content) {
				if (TextUtils.isEmpty(content)) {
					CustomToast.makeText(mContext, "检测失败", 1000);
				} else {
					CheckVersionResponse checkVersionResponse = null;
					try {
						checkVersionResponse = mContext.gson
								.fromJson(content, CheckVersionResponse.class);
					} catch (Exception e) {
						e.printStackTrace();
						// After a parse error, checkVersionResponse stays null, so the "检测失败"
						// toast below follows this one.
						CustomToast.makeText(mContext, mContext.getString(R.string.info_json_error), Toast.LENGTH_SHORT);
					}
					if (checkVersionResponse == null) {
						CustomToast.makeText(mContext, "检测失败", 1000);
					} else {
						result = checkVersionResponse.res;
						if (result != null) {
							// The domain is applied before the version comparison, so it changes
							// even when no update is needed.
							setHttpDomain(result.domain);
							// For example, installed 12 and server 13 marks an update, while 13
							// against 13 does not. isNeedUpdate is never cleared, so once it is
							// set, later checks on this object still treat an update as needed.
							if (result.version > versionCode) {
								isNeedUpdate = true;
							}
							if (isNeedUpdate) {
								apkUrl = result.url;
								// True asks first with a dialog; false starts the download at
								// once.
								if (isShowVersionNotify) {
									showNoticeDialog();
								} else {
									downloadApk();
								}
							} else {
								CustomToast.makeText(mContext, "当前版本不需要更新", 1000);
							}
						} else {
							CustomToast.makeText(mContext, "检测失败", 1000);
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				CustomToast.makeText(mContext, mContext.getString(R.string.info_connect_server_fail), 1000);
			}

		});
	}

	/**
	 * 
	 * 得到当前应用版本号
	 * 
	 * @throws Exception
	 */
	private void getAppVersion() throws Exception {
		// A NameNotFoundException escapes before the flag is set, so the next call tries the
		// lookup again.
		if (!isGetVersion) {
			// 获取packagemanager的实例
			PackageManager packageManager = mContext.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			versionCode = packInfo.versionCode;

			isGetVersion = true;
		}
	}

	/**
	 * 获取版本名
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		// Stays null when the package lookup fails.
		String versionName = null;
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

	/**
	 * 获取apk的版本号 currentVersionCode
	 * 
	 * @param ctx
	 * @return
	 */
	public static int getVersionCode(Context ctx) {
		// Stays 0 when the package lookup fails.
		int versionCode = 0;
		// 获取packagemanager的实例
		PackageManager packageManager = ctx.getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	/**
	 * 获取手机信息
	 * 
	 * @return [内核版本，android系统版本，手机型号，显示版本号]
	 */
	public static String[] getVersion() {
		// 内核版本，android系统版本，手机型号，显示版本号
		String[] version = { "null", "null", "null", "null" };
		// The first line of /proc/version reads like "Linux version 4.9.0 ...", so token index 2
		// after splitting on whitespace is the kernel release. On an IOException, entry 0 keeps
		// the text "null".
		String str = "/proc/version";
		String str2 = "";
		try {
			// 获取系统信息
			FileReader fr = new FileReader(str);
			BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
			str2 = localBufferedReader.readLine();
			version[0] = str2.split("\\s+")[2];
			localBufferedReader.close();
		} catch (IOException e) {
		}
		version[1] = Build.VERSION.RELEASE;
		version[2] = android.os.Build.MODEL;
		version[3] = Build.DISPLAY;
		return version;
	};

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.checkversion_updatetip_string);
		String showStr = mContext.getString(R.string.checkversion_needupdate_string);
		// Whenever a result exists, the server's description replaces the default message.
		if (result != null) {
			showStr = result.verdesc;
		}
		builder.setMessage(showStr);
		builder.setPositiveButton(R.string.checkversion_download_string, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 开始下载
				downloadApk();
			}
		});
		builder.setNegativeButton(R.string.checkversion_downloadlater_string, null);
		builder.show();
	}

	/**
	 * A new DownloadTask is made on each call and given apkUrl to fetch.
	 */
	private void downloadApk() {
		downloadTask = new DownloadTask(mContext);
		downloadTask.execute(apkUrl);
	}

	/**
	 * Sends an empty message with what 0 to tell the start-up caller that the check has ended,
	 * whatever the outcome.
	 */
	private void checkOver() {
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Every path that shows no update dialog calls checkOver at once. When the dialog is shown,
	 * the signal waits for "later" or a cancel; choosing download starts downloadApk without
	 * calling checkOver.
	 */
	public void checkVersionOnStart(Handler handler) {
		this.handler = handler;
		try {
			getAppVersion();
		} catch (Exception e1) {
			checkOver();
			return;
		}
		String checkUrl = Constant.INTERFACE_URL_CHECKVERSION;
		BaseHttpClient.get(checkUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				if (TextUtils.isEmpty(content)) {
					checkOver();
				} else {
					// Logs the raw response body before it is parsed.
					Logger.e(content);
					CheckVersionResponse checkVersionResponse = null;
					try {
						checkVersionResponse = mContext.gson
								.fromJson(content, CheckVersionResponse.class);
					} catch (Exception e) {
						e.printStackTrace();
						// Still toasts here; the null response then falls through to checkOver
						// below.
						CustomToast.makeText(mContext, mContext.getString(R.string.info_json_error), Toast.LENGTH_SHORT);
					}
					if (checkVersionResponse == null) {
						checkOver();
					} else {
						result = checkVersionResponse.res;
						if (result != null) {
							setHttpDomain(result.domain);
							if (result.version > versionCode) {
								isNeedUpdate = true;
							}
							if (isNeedUpdate) {
								apkUrl = result.url;
								showStartNoticeDialog();
							} else {
								checkOver();
							}
						} else {
							checkOver();
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A shorter toast than the page check uses, followed by the signal so start-up
				// goes on.
				CustomToast.makeText(mContext, mContext.getString(R.string.info_connect_server_fail), 500);
				checkOver();
			}
		});
	}

	private void showStartNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.checkversion_updatetip_string);
		String showStr = mContext.getString(R.string.checkversion_needupdate_string);
		if (result != null) {
			showStr = result.verdesc;
		}
		builder.setMessage(showStr);
		builder.setPositiveButton(R.string.checkversion_download_string, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 开始下载
				downloadApk();
			}
		});
		builder.setNegativeButton(R.string.checkversion_downloadlater_string, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				checkOver();
			}
		});
		// Back or a touch outside answers as "later" does, so the start goes on.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				checkOver();
			}
		});
		builder.show();
	}

	/**
	 * A null or empty domain leaves the application's current domain in place.
	 */
	private void setHttpDomain(String domain) {
		if (!TextUtils.isEmpty(domain)) {
			KYProApplication.getInstance().setHttpDomain(domain);
		}
	}
}
