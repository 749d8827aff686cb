package com.daldaza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The base library's title bar (id appTitle in a layout). A tap anywhere on it goes to the
 * OnTitleClickListener; BaseActivity.setAppTitle uses that to close the screen.
 */
public class AppTitle extends LinearLayout {

	private OnTitleClickListener mOnTitleClickListener;

	public interface OnTitleClickListener {
		void onTitleClick(View v);
	}

	public AppTitle(Context context) {
		super(context);
	}

	public AppTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTitleClickListener(OnTitleClickListener listener) {
		mOnTitleClickListener = listener;
		// A null listener leaves the bar not clickable, so taps pass through as before.
		if (listener == null) {
			setOnClickListener(null);
			setClickable(false);
			return;
		}
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnTitleClickListener != null) {
					mOnTitleClickListener.onTitleClick(v);
				}
			}
		});
	}
}
