/*
 * Stand-in for ShareSDK (not the real SDK), written from the app's callers.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Title bar of an authorisation page.
 */
public class TitleLayout extends LinearLayout {
	private final ImageView mBtnBack;

	public TitleLayout(Context context) {
		super(context);
		mBtnBack = new ImageView(context);
		addView(mBtnBack);
	}

	public ImageView getBtnBack() {
		return mBtnBack;
	}
}
