package com.garrora.kaoyanpro.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/*****
 * 功能描述: 可以禁止手势滑动的ViewPager
 * 
 * With scrolling off, swipes are neither taken from the pages nor handled, so the pages still get
 * their touches; setCurrentItem still changes the page.
 ****/
public class MyViewPager extends ViewPager {

	/**** 是否可以手势滑动 ****/
	private boolean isScrollble = true;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/****
	 * 设置是否可以手势滑动
	 */
	public void setScrollble(boolean isScrollble) {
		this.isScrollble = isScrollble;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isScrollble) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isScrollble) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
