/*
 * Stand-in for the Gexin (Getui) push SDK (not the real SDK), written from the app's callers.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

/**
 * No push service is reached. initialize() hands the app its client id as the SDK's broadcast:
 * action "com.igexin.sdk.action." + the manifest meta-data PUSH_APPID ("com.igexin.sdk.action.standin"
 * without it), limited to the app's package, extras "action" = 10002 and "clientid". A push reaches
 * the app as the same broadcast with "action" = 10001, "payload" (bytes), "taskid" and "messageid".
 */
public class PushManager {
	private static final PushManager sInstance = new PushManager();

	private final String mClientId = UUID.randomUUID().toString().replace("-", "");

	public static PushManager getInstance() {
		return sInstance;
	}

	public void initialize(Context context) {
		try {
			String appId = null;
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("PUSH_APPID") != null) {
				appId = String.valueOf(info.metaData.get("PUSH_APPID"));
			}
			Intent intent = new Intent("com.igexin.sdk.action." + (appId != null ? appId : "standin"));
			intent.setPackage(context.getPackageName());
			Bundle extras = new Bundle();
			extras.putInt("action", 10002);
			extras.putString("clientid", mClientId);
			intent.putExtras(extras);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			Log.w("PushManager", "initialize failed", e);
		}
	}
}
