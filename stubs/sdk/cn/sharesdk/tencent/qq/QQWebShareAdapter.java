/*
 * Stand-in for ShareSDK (not the real SDK), written from the app's callers.
 */
package cn.sharesdk.tencent.qq;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.TitleLayout;

/**
 * Base of the app's adapter for the QQ web share page. The stand-in platforms never open
 * such a page, so nothing creates an adapter and the page parts are null.
 */
public class QQWebShareAdapter {
	public void onCreate() {
	}

	public Activity getActivity() {
		return null;
	}

	public TitleLayout getTitleLayout() {
		return null;
	}

	public RelativeLayout getBodyView() {
		return null;
	}

	public WebView getWebBody() {
		return null;
	}
}
