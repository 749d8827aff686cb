/*
 * Stand-in for ShareSDK (not the real SDK), written from the app's callers.
 */
package cn.sharesdk.tencent.qzone;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.TitleLayout;

/**
 * Base of the app's adapter for the QZone web share page. The stand-in platforms never open
 * such a page, so nothing creates an adapter and the page parts are null.
 */
public class QZoneWebShareAdapter {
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
