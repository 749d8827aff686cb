package com.daldaza;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A screen that closes when swiped to the right: a fling or drag that starts in the left third
 * of the screen and goes mostly right. The touches still reach the views as usual.
 * setSwipeBackEnable(false) turns the gesture off for screens with their own horizontal gestures
 * or with input that must not be lost by a slip of the finger.
 */
public class BaseSwipeActivity extends BaseActivity {

	private boolean mSwipeBackEnable = true;
	private GestureDetector mSwipeBackDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSwipeBackDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// A slow drag closes once it has gone half the screen.
				return swipeBack(e1, e2, 2);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling closes after a fifth of the screen.
				return swipeBack(e1, e2, 5);
			}
		});
	}

	public void setSwipeBackEnable(boolean enable) {
		mSwipeBackEnable = enable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mSwipeBackEnable && mSwipeBackDetector != null) {
			mSwipeBackDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Finishes when the gesture from down to e2 started in the left third, went right by more than
	 * screenWidth / widthDivisor and at most half as far up or down.
	 */
	private boolean swipeBack(MotionEvent down, MotionEvent e2, int widthDivisor) {
		if (down == null || e2 == null || isFinishing()) {
			return false;
		}
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		float dx = e2.getX() - down.getX();
		float dy = Math.abs(e2.getY() - down.getY());
		if (down.getX() < screenWidth / 3f && dx > screenWidth / (float) widthDivisor && dy < dx / 2) {
			finish();
			return true;
		}
		return false;
	}
}
