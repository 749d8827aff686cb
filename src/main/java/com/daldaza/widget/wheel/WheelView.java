package com.daldaza.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.daldaza.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件: the adapter's item views in a column, VISIBLE_ITEMS rows high, with the current item
 * in the middle row. Dragging moves the column row by row; a fling moves it as far as the fling
 * would carry it. When the finger lifts, the item nearest the middle becomes the current item and
 * the scrolling listeners are told. All item views are as high as the first one.
 */
public class WheelView extends ViewGroup {

	private static final int VISIBLE_ITEMS = 5;
	private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
	// The shadows fade the rows above and below the middle one.
	private static final int[] SHADOWS_COLORS = { 0xEEFFFFFF, 0x88FFFFFF, 0x00FFFFFF };

	private ArrayWheelAdapter<?> mViewAdapter;
	private LinearLayout mItemsLayout;
	private int mCurrentItem = 0;
	// How far the column is dragged off the current item's resting place, in pixels, down positive.
	private float mScrollOffset = 0;
	private int mItemHeight = 0;
	private boolean mIsScrolling = false;
	private boolean mDrawShadows = true;
	private Drawable mCenterDrawable;
	private GradientDrawable mTopShadow;
	private GradientDrawable mBottomShadow;
	private GestureDetector mGestureDetector;
	private Scroller mScroller;
	private List<OnWheelScrollListener> mScrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		mItemsLayout = new LinearLayout(context);
		mItemsLayout.setOrientation(LinearLayout.VERTICAL);
		addView(mItemsLayout);
		mTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
		mBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				scrollItemsBy(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only the distance of the fling is used: the wheel goes there at once.
				startScrolling();
				mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				int distance = mScroller.getFinalY();
				mScroller.forceFinished(true);
				scrollItemsBy(distance);
				finishScrolling();
				return true;
			}
		});
	}

	/**
	 * Shows the adapter's items. The current item stays as it was, even past the new last item,
	 * so a caller can check it against the new count and set it again.
	 */
	public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
		mViewAdapter = viewAdapter;
		mItemsLayout.removeAllViews();
		for (int i = 0; i < getItemsCount(); i++) {
			View itemView = mViewAdapter.getItem(i, mItemsLayout);
			if (itemView != null) {
				mItemsLayout.addView(itemView);
			}
		}
		mScrollOffset = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * Puts item index in the middle row. An index outside the adapter's items is ignored. The
	 * scrolling listeners are not told.
	 */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return;
		}
		mCurrentItem = index;
		mScrollOffset = 0;
		updateItemsPosition();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public void setDrawShadows(boolean drawShadows) {
		mDrawShadows = drawShadows;
		invalidate();
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	/**
	 * The drawable laid over the middle row, marking the chosen item.
	 */
	public void setWheelForeground(int resource) {
		mCenterDrawable = ContextCompat.getDrawable(getContext(), resource);
		invalidate();
	}

	private int getItemsCount() {
		return mViewAdapter != null ? mViewAdapter.getItemsCount() : 0;
	}

	private int getItemHeight() {
		if (mItemHeight > 0) {
			return mItemHeight;
		}
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_ITEM_HEIGHT_DP,
				getResources().getDisplayMetrics());
	}

	// Top of the middle row.
	private int getCenterTop() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - getItemHeight()) / 2;
	}

	private void startScrolling() {
		if (!mIsScrolling) {
			mIsScrolling = true;
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/**
	 * Moves the column by dy pixels; each half row passed makes the next item the current one.
	 * The first and last items go at most half a row past the middle.
	 */
	private void scrollItemsBy(float dy) {
		int itemHeight = getItemHeight();
		float halfItem = itemHeight / 2f;
		mScrollOffset += dy;
		while (mScrollOffset > halfItem && mCurrentItem > 0) {
			mScrollOffset -= itemHeight;
			mCurrentItem--;
		}
		while (mScrollOffset < -halfItem && mCurrentItem < getItemsCount() - 1) {
			mScrollOffset += itemHeight;
			mCurrentItem++;
		}
		mScrollOffset = Math.max(-halfItem, Math.min(halfItem, mScrollOffset));
		updateItemsPosition();
	}

	private void finishScrolling() {
		mScrollOffset = 0;
		updateItemsPosition();
		if (mIsScrolling) {
			mIsScrolling = false;
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	private void updateItemsPosition() {
		mItemsLayout.setTranslationY(getCenterTop() - mCurrentItem * getItemHeight() + mScrollOffset);
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The wheel takes every touch; its item views are not touched themselves.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mGestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mIsScrolling) {
			finishScrolling();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int horizontalPadding = getPaddingLeft() + getPaddingRight();
		int widthSpec = unspecified;
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			widthSpec = MeasureSpec.makeMeasureSpec(
					Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding), MeasureSpec.AT_MOST);
		}
		// The column is as high as all its items; the wheel shows VISIBLE_ITEMS of them.
		mItemsLayout.measure(widthSpec, unspecified);
		mItemHeight = mItemsLayout.getChildCount() > 0 ? mItemsLayout.getChildAt(0).getMeasuredHeight() : 0;
		int width = resolveSize(mItemsLayout.getMeasuredWidth() + horizontalPadding, widthMeasureSpec);
		int height = resolveSize(getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
		// The rows take the whole width of the wheel.
		mItemsLayout.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - horizontalPadding), MeasureSpec.EXACTLY),
				unspecified);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mItemsLayout.layout(getPaddingLeft(), 0, getPaddingLeft() + mItemsLayout.getMeasuredWidth(),
				mItemsLayout.getMeasuredHeight());
		updateItemsPosition();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int centerTop = getCenterTop();
		int centerBottom = centerTop + getItemHeight();
		if (mDrawShadows) {
			mTopShadow.setBounds(0, 0, getWidth(), centerTop);
			mTopShadow.draw(canvas);
			mBottomShadow.setBounds(0, centerBottom, getWidth(), getHeight());
			mBottomShadow.draw(canvas);
		}
		if (mCenterDrawable != null) {
			mCenterDrawable.setBounds(0, centerTop, getWidth(), centerBottom);
			mCenterDrawable.draw(canvas);
		}
	}
}
