package com.daldaza.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The loading overlay of one activity: a ProgressBar centred on a background, laid over the
 * activity's content. It takes the touches meant for the content below while it shows, but not
 * the back key, so the activity's onBackPressed can still cancel and hide it.
 */
public class StatusTip {

	private Activity mActivity;
	private FrameLayout mLoadingView;
	// Opaque by default; screens that keep their content visible set android.R.color.transparent.
	private int mLoadingBackgroundRes = android.R.color.white;

	public StatusTip(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Does nothing once the activity is finishing. Shown before setContentView, the overlay is
	 * dropped when the content is set, and isShowing then answers false.
	 */
	public void showProgress() {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		try {
			ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
			if (content == null) {
				return;
			}
			FrameLayout loadingView = getLoadingView();
			if (loadingView.getParent() != content) {
				removeFromParent();
				content.addView(loadingView, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			loadingView.bringToFront();
		} catch (Exception e) {
			Logger.e("showProgress", e);
		}
	}

	public void hideProgress() {
		removeFromParent();
	}

	/**
	 * The tip is the overlay itself, so this hides the progress as well.
	 */
	public void hideTipInfo() {
		removeFromParent();
	}

	public boolean isShowing() {
		return mLoadingView != null && mLoadingView.getParent() != null;
	}

	public void setLoadingBackgroud(int colorRes) {
		mLoadingBackgroundRes = colorRes;
		if (mLoadingView != null) {
			mLoadingView.setBackgroundResource(colorRes);
		}
	}

	private FrameLayout getLoadingView() {
		if (mLoadingView == null) {
			mLoadingView = new FrameLayout(mActivity);
			// Clickable, so taps do not reach the views under the overlay.
			mLoadingView.setClickable(true);
			mLoadingView.setBackgroundResource(mLoadingBackgroundRes);
			ProgressBar progressBar = new ProgressBar(mActivity);
			progressBar.setIndeterminate(true);
			mLoadingView.addView(progressBar, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		return mLoadingView;
	}

	private void removeFromParent() {
		if (mLoadingView == null) {
			return;
		}
		try {
			ViewParent parent = mLoadingView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(mLoadingView);
			}
		} catch (Exception e) {
			Logger.e("hideProgress", e);
		}
	}
}
