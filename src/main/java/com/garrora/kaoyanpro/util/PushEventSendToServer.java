/*
 * Reports a push notification event to the server with an asynchronous GET. The push's task id,
 * type and id, plus a 0/1 flag for whether its content was clicked, fill the feedback URL
 * template. The reply is logged and parsed but not acted on, and a null push is ignored.
 */
package com.garrora.kaoyanpro.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.daldaza.BaseHttpClient;
import com.daldaza.util.Logger;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.model.PushDataModel;
import com.garrora.kaoyanpro.model.httpinterface.InterfaceResponseBase;

public class PushEventSendToServer {
	public void sendToServer(Context mContext, PushDataModel pushData, boolean isContentClick) {
		if (pushData != null) {
			// "1" marks a tap on the push content, and "0" is used otherwise.
			String pushtypeStr = "0";
			if (isContentClick) {
				pushtypeStr = "1";
			}
			String urlStr = String.format(new Constant().INTERFACE_URL_GET_PUSHFEEDBACK, 
					pushData.taskid, pushData.type, pushData.id,
					pushtypeStr);
			Logger.e(urlStr);

			BaseHttpClient.get(urlStr, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					Logger.e("statusCode:" + statusCode + "   content:" + content);
					// Parse errors are swallowed, so a malformed reply has no effect beyond the
					// log line.
					if (statusCode == 200) {
						InterfaceResponseBase interfaceBase = null;
						try {
							Gson gson = new GsonBuilder().create();
							interfaceBase = gson.fromJson(content, InterfaceResponseBase.class);
						} catch (Exception e) {
							
						}
					}
				}

			});

		}
	}
	
}
