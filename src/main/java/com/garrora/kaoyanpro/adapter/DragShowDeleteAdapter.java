/*
 * Wraps another adapter so that a left drag on a list row slides that row open to show a delete
 * button. getView nests each inner row at child 0 of a ScrollerViewGroup beside the button, and
 * setAbsListView installs a touch listener on the list that detects the drag, opens the row and
 * later closes or snaps it. The listener and the button share isShowDeleteNow, deleteIndex and
 * scrollerViewGroup, the row that is currently open, so only one row is open at a time.
 */
package com.garrora.kaoyanpro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.nhaarman.listviewanimations.BaseAdapterDecorator;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.widget.ScrollerViewGroup;

/**
 * 
 * 可用于ListView的拖动弹出删除按钮,DragShowDeleteAdapter 中有做对显示item做点击删除操作的监听器OnItemDeleteClickListener
 * 
 */
public class DragShowDeleteAdapter extends BaseAdapterDecorator {

	private boolean isShowDeleteNow = false; // 标记是否有展示删除按钮
	private boolean isDismiss = false; // 标记是否收起删除按钮

	private Context mContext;
	private ScrollerViewGroup scrollerViewGroup;
	private OnItemDeleteClickListener deleteListener;
	private AbsListView mListView;
	/**
	 * Stored as list position minus header count, matching the index compared on ACTION_DOWN.
	 */
	private int deleteIndex = -1; // 可以删除的index，当有展示的删除按钮的时候
	private float mLastionMotionX = 0; // 滑动事件记录上次的活动位置

	public DragShowDeleteAdapter(Context context, BaseAdapter baseAdapter,
			OnItemDeleteClickListener deleteListener) {
		super(baseAdapter);
		mContext = context;
		this.deleteListener = deleteListener;
	}

	@Override
	public void setAbsListView(AbsListView listView) {
		super.setAbsListView(listView);
		mListView = listView;
		// Replaces any touch listener already set on the list, since a view holds only one.
		setViewsListener();
	}

	/**
	 * 设置ListView 滚动事件
	 */
	private void setViewsListener() {
		mListView.setOnTouchListener(new View.OnTouchListener() {

			// 记录开始down的位置
			float dx;
			float dy;
			// 记录move时的位置
			float ux;
			float uy;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				float x = event.getX();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 初始化down的位置
					dx = event.getX();
					dy = event.getY();

					// 记录down动作的位置
					mLastionMotionX = dx;

					// With a row open, a touch on a different row closes it and lets the parent
					// intercept again; a touch on the open row is consumed and marked as a
					// possible tap to dismiss.
					if (isShowDeleteNow) {
						int postionD = ((ListView) v).pointToPosition((int) dx, (int) dy);
						int dIndex = postionD - ((ListView) v).getHeaderViewsCount();
						if (deleteIndex != dIndex) {
							scrollerViewGroup.scrollToStart();
							isShowDeleteNow = false;
							v.getParent().requestDisallowInterceptTouchEvent(false);
						} else {
							isDismiss = true;
							v.getParent().requestDisallowInterceptTouchEvent(true);
							return true;
						}
					}

					break;
				case MotionEvent.ACTION_UP:
					// A tap on the open row with no leftward scroll in between closes it on
					// release.
					if (isDismiss) {
						scrollerViewGroup.scrollToStart();
						isShowDeleteNow = false;
						v.getParent().requestDisallowInterceptTouchEvent(false);
						isDismiss = false;
						return true;
					} else if (isShowDeleteNow) {
						// After a drag the row snaps open or shut; a result of 0 is treated as
						// closed and releases the parent.
						int result = scrollerViewGroup.snapToDestination();
						if (result == 0) {
							v.getParent().requestDisallowInterceptTouchEvent(false);
							isShowDeleteNow = false;
						} else {
							v.getParent().requestDisallowInterceptTouchEvent(true);
						}
						return true;
					}
					break;
				case MotionEvent.ACTION_MOVE:

					if (isShowDeleteNow) {
						v.getParent().requestDisallowInterceptTouchEvent(true);

						// 左滑时detaX为正数
						int detaX = (int) (mLastionMotionX - x);

						int scrolledX = scrollerViewGroup.scrollByInOut(detaX);
						// Any positive scroll turns a dismiss tap into a drag, so the release
						// snaps instead of closing.
						if (scrolledX > 0 && isDismiss) {
							isDismiss = false;
						}
						mLastionMotionX = x;
						return true;
					}

					ux = event.getX();
					uy = event.getY();
					// 小于则不处理
					if (dx < ux) {
						break;
					}

					int postionD = ((ListView) v).pointToPosition((int) dx,
							(int) dy);
					int postionU = ((ListView) v).pointToPosition((int) ux,
							(int) uy);
					// 如果是同一个位置，并且水平移动距离大于垂直移动距离且超过30像素时显示删除按钮
					if (postionD == postionU && Math.abs(dx-ux) > 30 && Math.abs(dx-ux)-Math.abs(dy-uy)>0) {

						// The list adapter count includes headers and footers: with 1 header, 10
						// items and 1 footer the count is 12 and only positions 1 to 10 can open.
						if (postionD >= ((ListView) v).getHeaderViewsCount()
								&& postionD < ((ListView) v).getAdapter()
										.getCount()
										- ((ListView) v).getFooterViewsCount()) {

							// getChildAt indexes visible children only, so the first visible
							// position is subtracted.
							int childAtIndex = postionU
									- ((ListView) v).getFirstVisiblePosition();
							
							scrollerViewGroup = (ScrollerViewGroup) ((ListView) v)
									.getChildAt(childAtIndex).findViewById(
											R.id.listview_dragdelete_item_layout_scrollerviewgroup);
							
							
							deleteIndex = postionD
									- ((ListView) v).getHeaderViewsCount();
							isShowDeleteNow = true;
							v.getParent().requestDisallowInterceptTouchEvent(
									true);
							return true;
						}
					} else {
						// 记录这次事件的位置，下次事件则与这次比较
						mLastionMotionX = x;
					}
					break;
				}
				return false;
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Final copy so the click listener below can capture the position.
		final int postionTmep = position;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View dragView = inflater.inflate(
					R.layout.listview_dragdelete_item_layout, null);
			ScrollerViewGroup svg = (ScrollerViewGroup) dragView
					.findViewById(R.id.listview_dragdelete_item_layout_scrollerviewgroup);
			// Passing null makes the inner adapter build a new row view.
			View contentView = super.getView(position, null, parent);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			contentView.setLayoutParams(params);
			svg.addView(contentView, 0);
			// Blocks focusable children so they do not take clicks away from the list row.
			svg.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			convertView = dragView;

		} else {
			ScrollerViewGroup svg = (ScrollerViewGroup) convertView
					.findViewById(R.id.listview_dragdelete_item_layout_scrollerviewgroup);
			// The old inner view is passed back as convertView for reuse and re-added at index 0,
			// keeping it ahead of the delete button.
			View contentView = svg.getChildAt(0);
			svg.removeViewAt(0);
			svg.addView(super.getView(position, contentView, parent), 0);
		}

		Button deleteBtn = (Button) convertView
				.findViewById(R.id.listview_dragdelete_item_layout_deletebutton);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deleteListener != null) {
					// Closes the open row before notifying; the position passed excludes headers,
					// as the list's adapter positions do here.
					scrollerViewGroup.scrollToStart();
					isShowDeleteNow = false;
					deleteListener.onDeleteClick(postionTmep);
				}
			}
		});
		return convertView;
	}

	public interface OnItemDeleteClickListener {
		public void onDeleteClick(int position);
	}
}
