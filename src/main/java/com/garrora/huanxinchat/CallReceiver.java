/*
 * Receives whatever broadcast it is registered for and only logs that intent's action under the
 * tag CallReceiver.
 */
package com.garrora.huanxinchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 来电广播接收者，本应用没有音视频通话，只记录日志
 */
public class CallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("CallReceiver", "incoming call: " + intent.getAction());
	}

}
