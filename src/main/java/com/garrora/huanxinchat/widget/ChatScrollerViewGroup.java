package com.garrora.huanxinchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/*****
 * 功能描述:聊天列表项左滑显示删除按钮的容器
 * 
 * Holds two children side by side: child 0 (the row's content) as wide as this view, child 1
 * (the delete button or action panel) just right of it, off screen. Scrolling this view left by
 * up to child 1's width brings the panel in. It handles no touches itself; the list adapter
 * (DragShowDeleteAdapter) turns the list's drags into the calls below.
 *****/
public class ChatScrollerViewGroup extends ViewGroup {

	/**** 自动滑动的时间(毫秒) ****/
	private static final int SNAP_DURATION = 250;

	private Scroller mScroller;

	public ChatScrollerViewGroup(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	public ChatScrollerViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		View content = getChildAt(0);
		if (content != null) {
			// The content always takes the full width; its height follows its own layout params.
			int contentHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
					content.getLayoutParams().height);
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					contentHeightSpec);
			height = content.getMeasuredHeight();
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		View panel = getChildAt(1);
		if (panel != null) {
			// The panel is as tall as the row, and as wide as it asks, up to the row's width.
			int panelWidthSpec = getChildMeasureSpec(
					MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0,
					panel.getLayoutParams().width);
			panel.measure(panelWidthSpec,
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			if (content == null) {
				height = Math.max(height, panel.getMeasuredHeight());
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		View content = getChildAt(0);
		if (content != null) {
			content.layout(0, 0, width, height);
		}
		View panel = getChildAt(1);
		if (panel != null) {
			panel.layout(width, 0, width + panel.getMeasuredWidth(), height);
		}
	}

	/**
	 * How far the view scrolls when fully open: child 1's width, 0 without a panel.
	 */
	private int getMaxScrollX() {
		View panel = getChildAt(1);
		if (panel == null || panel.getVisibility() == View.GONE) {
			return 0;
		}
		return panel.getMeasuredWidth();
	}

	/****
	 * 按手指移动的距离滑动,不超出关闭和完全打开的位置
	 * 
	 * @param dx
	 *            正数向左滑(打开),负数向右滑(关闭)
	 * @return 实际滑动的距离,打开方向为正,关闭方向为负;已到头时为0
	 */
	public int scrollByInOut(int dx) {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		int oldX = getScrollX();
		int newX = Math.max(0, Math.min(getMaxScrollX(), oldX + dx));
		scrollTo(newX, 0);
		return newX - oldX;
	}

	/****
	 * 松手后滑到最近的一端:打开过半则完全打开,否则关闭
	 * 
	 * @return 目标位置,0为关闭,否则为操作面板的宽度(打开)
	 */
	public int snapToDestination() {
		int maxX = getMaxScrollX();
		// Exactly half open counts as open. Without a panel maxX is 0, so it closes.
		int destX = (maxX > 0 && getScrollX() * 2 >= maxX) ? maxX : 0;
		smoothScrollTo(destX);
		return destX;
	}

	/****
	 * 滑回关闭的位置
	 */
	public void scrollToStart() {
		smoothScrollTo(0);
	}

	private void smoothScrollTo(int destX) {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		int startX = getScrollX();
		int dx = destX - startX;
		if (dx == 0) {
			return;
		}
		mScroller.startScroll(startX, 0, dx, 0, SNAP_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
