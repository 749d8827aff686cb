/*
 * Handles broadcasts from the push SDK by their integer "action" extra. Action 10001 carries a
 * byte payload, which is turned into a string and passed to HandlePushService for handling. Action
 * 10002 carries the client id, which is saved in AppSettings; the service is then told to process
 * it, and the app's HTTP headers are rebuilt.
 */
package com.garrora.kaoyanpro.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.daldaza.util.Logger;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.util.AppSettings;

public class MyGexinSdkMsgReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();

            // A broadcast with no extras carries no action and is ignored.
            if(bundle == null) return;
            switch (bundle.getInt("action")) {
                case 10001:
                    // 获取透传数据
                    byte[] payload = bundle.getByteArray("payload");
                    if (payload != null) {
                        // The bytes are decoded with the platform default charset.
                        String data = new String(payload);

                        Logger.e(data);
                        Intent serviceIntent = new Intent(context, HandlePushService.class);
                        serviceIntent.putExtra("HANDLE_TYPE",
                                "HANDLE_PUSHDATA");
                        serviceIntent.putExtra("HANDLE_PUSHDATA", data);
                        context.startService(serviceIntent);
                    }

                    break;

                case 10002:
                    // 获取ClientID(CID)
                    String cid = bundle.getString("clientid");
                    Logger.e("clientid:" + cid);
                    AppSettings.getInstance(context).setGeTuiClinetId(cid);
                    Intent serviceIntent = new Intent(context, HandlePushService.class);
                    serviceIntent.putExtra("HANDLE_TYPE", "HANDLE_CLIENTID");
                    context.startService(serviceIntent);

                    // The header is rebuilt after the client id has been stored.
                    KYProApplication.getInstance().setBaseHttpClientHeader();
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
