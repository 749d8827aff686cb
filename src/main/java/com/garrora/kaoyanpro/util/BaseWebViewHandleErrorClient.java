/*
 * Replaces the WebView's built-in error page with a local full-page 404 image. onReceivedError
 * stops the load, records the view and the failing URL, then posts REPEAT_LOAD. The handler then
 * loads a div whose centred background is the asset image. The failing URL serves as both base URL
 * and history URL, so the address still reads as the page that failed. The view and URL are kept
 * in fields, so the latest error decides what the handler loads.
 */
package com.garrora.kaoyanpro.util;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BaseWebViewHandleErrorClient extends WebViewClient {
    WebView webview;
    public String failingUrlStr;

    static final int REPEAT_LOAD = 1;

    /**
     * The no-argument Handler binds to the creating thread's Looper, so the client must be built
     * on a thread that has one, such as the main thread.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REPEAT_LOAD:
                    String valueStr = "<div   style=\"display:block;width:100%; height:100%;background:url('file:///android_asset/404/404.jpg') no-repeat center center;\"></div>";
                    webview.loadDataWithBaseURL(failingUrlStr, valueStr, "text/html", "utf-8", failingUrlStr);
                    break;

                default:
                    break;
            }
        }
    };

    public BaseWebViewHandleErrorClient() {
        super();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        webview = view;
        // 不调用默认的加载错误处理，改为显示本地错误页
        webview.stopLoading();

        failingUrlStr = failingUrl;
        // Posting the reload instead of loading here makes it run after this error callback and
        // stopLoading have returned.
        Message msg = handler.obtainMessage();
        msg.what = REPEAT_LOAD;
        handler.sendMessage(msg);

    }

}
