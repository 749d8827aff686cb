/*
 * A started service that carries out one action per startService intent, chosen by its HANDLE_TYPE
 * extra. It can re-initialise the push SDK and upload device details to the server. It turns push
 * JSON into a server report plus a notification or a follow-up request. It can also send analytics
 * events, or fetch the home notice count and post it on EventBus. onCreate prepares the settings,
 * Gson, application and tracker fields that every handler relies on. The service is sticky, and
 * onDestroy broadcasts a restart action.
 */
package com.garrora.kaoyanpro.app;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.daldaza.BaseHttpClient;
import com.daldaza.http.KYRequestParams;
import com.daldaza.util.Logger;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.GAEventModel;
import com.garrora.kaoyanpro.model.HomeNoticeModel;
import com.garrora.kaoyanpro.model.OnCourseStateChangeEvent;
import com.garrora.kaoyanpro.model.OnHaveHomeNoticeEvent;
import com.garrora.kaoyanpro.model.OnLoginChangedEvent;
import com.garrora.kaoyanpro.model.PushDataModel;
import com.garrora.kaoyanpro.model.UserBasicInfoModel;
import com.garrora.kaoyanpro.model.httpinterface.HomeNoticeResponse;
import com.garrora.kaoyanpro.model.httpinterface.InterfaceResponseBase;
import com.garrora.kaoyanpro.model.httpinterface.LoginResponse;
import com.garrora.kaoyanpro.util.AppSettings;
import com.garrora.kaoyanpro.util.MCSqliteHelper;
import com.garrora.kaoyanpro.util.PushEventSendToServer;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.util.Utility;

import de.greenrobot.event.EventBus;

import java.util.Random;

public class HandlePushService extends Service {

	/**
	 * HANDLE_TYPE is the extra key, and the other strings are its values. HANDLE_PUSHDATA is also
	 * the key of the push JSON extra, and GA_EVENT_INFO is the key of the serialized GAEventModel.
	 */
	public static final String HANDLE_TYPE = "HANDLE_TYPE";
	public static final String HANDLE_CLIENTID = "HANDLE_CLIENTID";
	public static final String HANDLE_PUTINFO = "HANDLE_PUTINFO";
	public static final String RESTART_SERVICE = "RESTART_SERVICE";
	public static final String HANDLE_PUSHDATA = "HANDLE_PUSHDATA";
	public static final String GET_HOME_NOTICE = "GET_HOME_NOTICE";
	public static final String SEND_GA_EVENT = "SEND_GA_EVENT";
	public static final String GA_EVENT_INFO = "GA_EVENT_INFO";

	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private KYProApplication kyApp;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs before any onStartCommand, so these fields are set before any handler uses
		// them.
		mNotificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mAppSettings = AppSettings.getInstance(this);
		gson = new GsonBuilder().create();

		kyApp = KYProApplication.getInstance();

		mTracker = EasyTracker.getInstance(this);
		pushEventSendToServer = new PushEventSendToServer();
	}

	public Tracker mTracker;

	// 申明全局参数
	private boolean isPutClient = false;
	/**
	 * Set true when the upload request starts and false when it finishes, whether it succeeds or
	 * fails.
	 */
	private boolean isAddDeviceInfo = false;
	private Gson gson;
	private AppSettings mAppSettings;
	private PushEventSendToServer pushEventSendToServer;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// A null intent comes from the system recreating the sticky service. The push SDK is
		// re-initialised, and any exception is swallowed so the restart cannot crash the service.
		if (intent == null) {
			// 重启服务
			try {
				PushManager.getInstance().initialize(getApplicationContext());
			} catch (Exception e) {

			}
		} else {
			String handeType = intent.getStringExtra(HANDLE_TYPE);
			// The type values are distinct strings, so at most one branch below runs per intent.
			// Unknown types fall through doing nothing.
			if (!TextUtils.isEmpty(handeType)) {
				if (RESTART_SERVICE.equals(handeType)) {
					// 重启个推服务
					PushManager.getInstance().initialize(
							getApplicationContext());
				}
				if (HANDLE_CLIENTID.equals(handeType)) {
					setPushClientID();
				}
				if (HANDLE_PUTINFO.equals(handeType)) {
					putDeviceInfoToService();
				}
				if (HANDLE_PUSHDATA.equals(handeType)) {
					handlePushData(intent.getStringExtra(HANDLE_PUSHDATA));
				}
				if (SEND_GA_EVENT.equals(handeType)) {
					GAEventModel eventModel = (GAEventModel) intent
							.getSerializableExtra(GA_EVENT_INFO);
					// A missing or absent extra gives null, and then no event is sent.
					if (eventModel != null) {
						handleSendGaEvent(eventModel);
					}
				}
				if (GET_HOME_NOTICE.equals(handeType)) {
					queryHomeNoticeNum();
				}
			}

		}
		// START_STICKY has the system recreate the service after it is killed, delivering the null
		// intent handled above.
		return Service.START_STICKY;
	}

	/**
	 * 处理推送上传客户端ID通知
	 */
	public void setPushClientID() {
		String tempClientId = mAppSettings.getGeTuiClientId();

		// Uploads only when a push client id has already been stored. putDeviceInfoToService
		// checks the id again itself.
		if (!TextUtils.isEmpty(tempClientId)) {
			putDeviceInfoToService();
		}
	}

	/**
	 * 上传设备信息到服务器
	 */
	public void putDeviceInfoToService() {
		UserBasicInfoModel curUserBasicInfoModel = KYProApplication
				.getInstance().getCurUserBasicInfo();
		// The upload needs three things: a logged-in user (uid not empty and not "0"), a stored
		// client id, and a last app open date equal to today in yyyyMMdd form. If the app was last
		// opened on an earlier day, the dates differ and nothing is sent.
		if (TextUtils.isEmpty(curUserBasicInfoModel.uid)
				|| "0".equals(curUserBasicInfoModel.uid)) {
			return;
		}

		String curAccessToken = mAppSettings.getGeTuiClientId();
		if (TextUtils.isEmpty(curAccessToken)) {
			return;
		}

		String curDate = TimeUtil.formateMillis(System.currentTimeMillis(),
				"yyyyMMdd");
		if (!curDate.equals(mAppSettings.getAppLastOpenDate())) {
			return;
		}
		KYRequestParams params = new KYRequestParams();
		// The client id is sent as "token", along with the user id, brand and model, OS release
		// and app version name.
		params.put("tid", Constant.ANDROID_APP_ID);
		params.put("token", curAccessToken);
		params.put("uid", curUserBasicInfoModel.uid);
		params.put("device", Build.BRAND + " " + Build.MODEL);
		params.put("sysver", android.os.Build.VERSION.RELEASE);
		params.put("appver", CheckVersion.getVersionName(this));
		Logger.e(params.toString());
		BaseHttpClient.post(new Constant().INTERFACE_URL_POST_ADDPULLCONFIG,
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						isAddDeviceInfo = true;
					}

					@Override
					public void onFinish() {
						isAddDeviceInfo = false;
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);

						// Every response is written with a timestamp to put_device_info.txt before
						// it is parsed.
						Utility.WriteStringToSD(
								"put_device_info.txt",
								TimeUtil.formateMillis(
										System.currentTimeMillis(),
										"yyyy-MM-dd HH:mm:ss")
										+ "   send result:" + content + "\r\n");

						if (!TextUtils.isEmpty(content)) {
							Logger.e(content);
							InterfaceResponseBase responseBase = null;
							try {
								responseBase = gson.fromJson(content,
										InterfaceResponseBase.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (responseBase != null) {
								// The response state is parsed as an int, and a missing or
								// non-numeric state stays 0. For example, "1" logs success, while
								// "0" or "abc" logs the server's errmsg.
								int tempErrorcode = 0;
								try {
									tempErrorcode = Integer
											.parseInt(responseBase.state);
								} catch (Exception e) {

								}
								if (tempErrorcode > 0) {
									Utility.WriteStringToSD(
											"put_device_info.txt",
											TimeUtil.formateMillis(
													System.currentTimeMillis(),
													"yyyy-MM-dd HH:mm:ss")
													+ "   success  \r\n");
								} else {
									Utility.WriteStringToSD(
											"put_device_info.txt",
											TimeUtil.formateMillis(
													System.currentTimeMillis(),
													"yyyy-MM-dd HH:mm:ss")
													+ "   send error:"
													+ responseBase.errmsg
													+ "  \r\n");
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {

						// A failed upload is handed to the base handler only; nothing is written
						// to the log file.
						super.onFailure(error, content);

					}
				});
	}

	private void handlePushData(String pushDataString) {
		// A blank payload is ignored. JSON that fails to parse leaves pushModel null and is
		// dropped after the stack trace.
		if (!TextUtils.isEmpty(pushDataString)) {
			PushDataModel pushModel = null;
			try {
				pushModel = gson.fromJson(pushDataString, PushDataModel.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (pushModel != null) {
				if (TextUtils.isEmpty(pushModel.taskid)) {
					// The taskid defaults to "0", so the server report always carries a task id.
					pushModel.taskid = "0";
				}
				// Every parsed push is reported to the server before its type is examined,
				// including pushes whose type maps to no enum value.
				pushEventSendToServer.sendToServer(this, pushModel, false);
				PushDataModel.PushDataTypeEnum typeEnum = pushModel
						.getPushDataType(pushModel.type);
				if (typeEnum != null) {
					if (typeEnum == PushDataModel.PushDataTypeEnum.GET_NOTICE) {// 不发通知 直接拉首页‘开课提醒’的通知
						queryHomeNoticeNum();
					} else if (typeEnum == PushDataModel.PushDataTypeEnum.TEACHER_CHECKSUCCESS) {// 审核通过
						getUserBasicInfo();
					} else {
						try {
							// The random value in [0, 100000000) serves as both the notification
							// id and the PendingIntent request code. Different request codes keep
							// FLAG_UPDATE_CURRENT from overwriting another notification's extras.
							int notificationID = (new Random()).nextInt(100000000);

							NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
							mBuilder.setSmallIcon(R.drawable.ic_launcher);
							mBuilder.setContentTitle(getString(R.string.app_name));
							mBuilder.setContentText(pushModel.alert);
							mBuilder.setAutoCancel(true);
							// The default sound is added only when the user's push sound setting
							// is on.
							if (mAppSettings.getIsHavePushSound()) {
								mBuilder.setDefaults(Notification.DEFAULT_SOUND);
							}

							mBuilder.setWhen(System.currentTimeMillis());

							Intent resultIntent = new Intent(this,
									MainActivity.class);

							// The whole push model and the IS_TURN_FROM_PUSH flag travel to
							// MainActivity in the tap intent.
							Bundle tempBundle = new Bundle();
							tempBundle.putSerializable(
									"PUSH_DATA_MODEL",
									pushModel);
							tempBundle.putBoolean(
									Constant.IS_TURN_FROM_PUSH, true);

							resultIntent.putExtras(tempBundle);

							PendingIntent resultPendingIntent = PendingIntent
									.getActivity(this, notificationID,
											resultIntent,
											PendingIntent.FLAG_UPDATE_CURRENT);

							mBuilder.setContentIntent(resultPendingIntent);

							NotificationManagerCompat mNotificationManager = NotificationManagerCompat
									.from(this);

							mNotificationManager.notify(notificationID,
									mBuilder.build());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	private String getCurrentActivityNmae() {

		// Returns the class name of the top activity in the most recent task, asking for a single
		// running task.
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);

		ComponentName cn = info.topActivity;
		return cn.getClassName();

	}

	/**
	 * 验证用户，并获取用户信息
	 */
	private void getUserBasicInfo() {
		// An empty string is formatted into the user info URL template.
		String params = "";

		String getURL = String.format(new Constant().INTERFACE_URL_GET_USERINFO,
				params);

		BaseHttpClient.get(getURL, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);

				if (!TextUtils.isEmpty(content)) {

					LoginResponse tempResponse = null;
					try {
						tempResponse = gson.fromJson(content,
								LoginResponse.class);
					} catch (Exception e) {

					}

					// The user is stored only when parsing succeeds, res is present and errcode is
					// "0". The user then goes into the local database and the application's
					// in-memory user.
					if (tempResponse != null && tempResponse.res != null
							&& "0".equals(tempResponse.errcode)) {
						Logger.e(tempResponse.res.toString());
						// 成功
						MCSqliteHelper.insertCurUser(tempResponse.res);// 保存到本地
						// 并更新application
						kyApp.setCurUserBasicInfo(tempResponse.res);

						// 保存到内存中
						KYProApplication.getInstance().setCurUserBasicInfo(
								tempResponse.res);
						// 保存到本地数据库
						MCSqliteHelper.insertCurUser(tempResponse.res);

						OnLoginChangedEvent event = new OnLoginChangedEvent();
						// Both flags are false, so the posted event marks neither a login change
						// nor a header change.
						event.isLoginChanged = false;
						event.isChangeHeader = false;
						EventBus.getDefault().post(event);
					}
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {

				super.onFailure(error, content);
			}
		});
	}

	/**
	 * 获取“开课提醒”的红点数目
	 */
	private void queryHomeNoticeNum() {
		// The app id is formatted into the notice URL. Only a non-empty, parseable response with a
		// res reaches EventBus; other results are dropped silently.
		String getURL = String.format(new Constant().INTERFACE_URL_GET_HOMENOTICE,
				Constant.ANDROID_APP_ID);
		BaseHttpClient.get(getURL, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);

				if (!TextUtils.isEmpty(content)) {
					Logger.e("get notice num:" + content);
					HomeNoticeResponse noticeResponse = null;

					try {
						noticeResponse = gson.fromJson(content,
								HomeNoticeResponse.class);
					} catch (Exception e) {

					}
					if (noticeResponse != null && noticeResponse.res != null) {
						sendHomeNoticeEvent(noticeResponse.res);
					}

				}

			}

		});
	}

	/**
	 * 更新开课提醒的数目
	 * 
	 * @param noticeModel
	 */
	private void sendHomeNoticeEvent(HomeNoticeModel noticeModel) {
		OnHaveHomeNoticeEvent event = new OnHaveHomeNoticeEvent();
		event.eventInfo = noticeModel;
		// The notice model and flag true are posted to EventBus subscribers as an
		// OnHaveHomeNoticeEvent.
		event.flag = true;
		EventBus.getDefault().post(event);
	}

	/**
	 * 更新直播课的状态
	 * 
	 * @param state
	 */
	private void sendCourseStateChangeEvent(String state) {
		OnCourseStateChangeEvent event = new OnCourseStateChangeEvent();
		event.state = state;
		EventBus.getDefault().post(event);
	}

	/**
	 * 发送统计
	 * 
	 * @param gaEventModel
	 */
	public void handleSendGaEvent(GAEventModel gaEventModel) {
		// The category, action and label come from the model, and the three-argument overload
		// supplies a value of 1.
		sendEvent(gaEventModel.cat, gaEventModel.action, gaEventModel.label);
	}

	public void sendEvent(String category, String action, String label,
			long value) {
		// MapBuilder.createEvent builds an event hit, and the EasyTracker tracker from onCreate
		// sends it.
		mTracker.send(MapBuilder.createEvent(category, action, label, value)
				.build());
	}

	public void sendEvent(String category, String action, String label) {
		sendEvent(category, action, label, 1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 重启服务广播
		Intent reCreateIntent = new Intent();
		reCreateIntent
				.setAction("com.garrora.melrinia.broadcastreceiver.action.restartservice");
		sendBroadcast(reCreateIntent);

	}

}
