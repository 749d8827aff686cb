package com.garrora.kaoyanpro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/*****
 * 功能描述:分组标题固定在顶部的ExpandableListView
 * 
 * While the rows at the top belong to an expanded group, the header view set with setHeaderView
 * is drawn pinned at the top, showing that group; the next group's row pushes it up as it
 * arrives. The adapter fills the header through PHeaderAdapter. A tap on the pinned header
 * collapses its group, and it never reaches the row drawn below it.
 *****/
public class PHeaderExpandableListView extends ExpandableListView {

	/****
	 * 适配器实现此接口,用于设置固定标题显示的分组内容
	 */
	public interface PHeaderAdapter {
		/**
		 * Fills the pinned header with the group's content, as the group's own row shows it.
		 */
		void configurePHeader(View header, int groupPosition);
	}

	private View mHeaderView;
	private boolean mHeaderVisible = false;
	private int mHeaderWidth;
	private int mHeaderHeight;
	/**** 当前固定标题对应的分组 ****/
	private int mHeaderGroup = -1;
	/**** 按下时是否在固定标题上 ****/
	private boolean mHeaderTouched = false;

	public PHeaderExpandableListView(Context context) {
		super(context);
		init();
	}

	public PHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The header moves with every scroll. The list keeps this scroll listener for itself, so
	 * callers must not set another.
	 */
	private void init() {
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				configureHeaderView(firstVisibleItem);
			}
		});
	}

	/****
	 * 设置固定在顶部的分组标题视图
	 */
	public void setHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			if (mHeaderView.getLayoutParams() == null) {
				mHeaderView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// The header is drawn by this list and never added as a child, so it gets no fading
			// edge of its own.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			mHeaderWidth = Math.max(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), 0);
			measureHeaderView();
		}
	}

	/**
	 * The header is as wide as the list's content; its height is its layout height if fixed, else
	 * what its content needs.
	 */
	private void measureHeaderView() {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		int heightSpec = (lp != null && lp.height > 0)
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(mHeaderWidth, MeasureSpec.EXACTLY),
				heightSpec);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(getPaddingLeft(), getPaddingTop(),
					getPaddingLeft() + mHeaderWidth, getPaddingTop() + mHeaderHeight);
			// A layout follows every data change, so the header is filled again here in case the
			// group at the top now shows something else.
			mHeaderGroup = -1;
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Shows the header for the group of the first visible row, if that group is expanded and its
	 * own row is not fully in view at the top. When the next group's row comes within the
	 * header's height of the top, the header moves up with it.
	 */
	private void configureHeaderView(int firstVisiblePosition) {
		if (mHeaderView == null) {
			return;
		}
		ExpandableListAdapter adapter = getExpandableListAdapter();
		long packed = getExpandableListPosition(firstVisiblePosition);
		int group = getPackedPositionGroup(packed);
		if (adapter == null || adapter.getGroupCount() == 0
				|| getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL || group < 0
				|| !isGroupExpanded(group)) {
			mHeaderVisible = false;
			invalidate();
			return;
		}
		View firstView = getChildAt(0);
		// The group's own row sitting at the top, fully shown, is its own header.
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP && firstView != null
				&& firstView.getTop() >= getPaddingTop()) {
			mHeaderVisible = false;
			invalidate();
			return;
		}
		if (group != mHeaderGroup && adapter instanceof PHeaderAdapter) {
			((PHeaderAdapter) adapter).configurePHeader(mHeaderView, group);
			// The content may change the header's size, so it is measured and laid out again.
			measureHeaderView();
		}
		mHeaderGroup = group;

		int offset = 0;
		int nextGroupFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
		if (group + 1 < adapter.getGroupCount() && nextGroupFlat != -1) {
			View nextGroupView = getChildAt(nextGroupFlat - firstVisiblePosition);
			if (nextGroupView != null && nextGroupView.getTop() < getPaddingTop() + mHeaderHeight) {
				offset = nextGroupView.getTop() - getPaddingTop() - mHeaderHeight;
			}
		}
		mHeaderView.layout(getPaddingLeft(), getPaddingTop() + offset,
				getPaddingLeft() + mHeaderWidth, getPaddingTop() + offset + mHeaderHeight);
		mHeaderVisible = true;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible && mHeaderView != null) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mHeaderView != null) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				mHeaderTouched = mHeaderVisible && isOnHeader(ev);
			}
			if (mHeaderTouched) {
				// The whole gesture stays with the header: a release on it collapses the group
				// and brings its row to the top.
				if (action == MotionEvent.ACTION_UP) {
					mHeaderTouched = false;
					if (isOnHeader(ev) && mHeaderGroup >= 0) {
						collapseGroup(mHeaderGroup);
						setSelectedGroup(mHeaderGroup);
					}
				} else if (action == MotionEvent.ACTION_CANCEL) {
					mHeaderTouched = false;
				}
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isOnHeader(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		return x >= mHeaderView.getLeft() && x <= mHeaderView.getRight()
				&& y >= mHeaderView.getTop() && y <= mHeaderView.getBottom();
	}
}
