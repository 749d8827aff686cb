/*
 * Wraps another BaseAdapter so that each of its rows sits inside a ChatScrollerViewGroup next to a
 * delete button, and lets a leftward swipe on a row slide that button into view. getView builds or
 * recycles the wrapper rows. A touch listener, installed by setAbsListView, follows the gesture
 * and records the opened row in scrollerViewGroup, deleteIndex and isShowDeleteNow. The delete
 * button's click handler reads the same shared state to close the row before reporting the
 * position to the OnItemDeleteClickListener. Only one opened row is tracked at a time.
 */
package com.garrora.huanxinchat.widget;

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
import com.garrora.huanxinchat.R;

public class DragShowDeleteAdapter extends BaseAdapterDecorator {

	private AbsListView mListView;
	private Context mContext;
	/**
	 * Row wrapper opened by the last qualifying swipe; it stays null until the first one, and both
	 * the touch and click handlers scroll it back.
	 */
	private ChatScrollerViewGroup scrollerViewGroup;

	private boolean isShowDeleteNow = false; // 是否展示删除按钮
	/**
	 * Set when a touch starts on the opened row. ACTION_UP then closes the row, unless a drag that
	 * actually scrolled clears the flag first.
	 */
	private boolean isDismiss = false;
	/**
	 * Adapter index of the opened row with header views subtracted, compared on ACTION_DOWN to
	 * tell a tap on that row from a tap elsewhere.
	 */
	private int deleteIndex = -1;
	/**
	 * Last x seen while dragging, so each ACTION_MOVE scrolls by only the change since the
	 * previous event.
	 */
	private float mLastionMotionX = 0;
	private OnItemDeleteClickListener deleteListener;

	public DragShowDeleteAdapter(final Context context,
			BaseAdapter baseAdapter,
			OnItemDeleteClickListener deleteListener) {
		super(baseAdapter);
		this.mContext = context;
		this.deleteListener = deleteListener;
	}

	/**
	 * Must be given a ListView, because the touch handler casts to it; no swipe is detected until
	 * this call installs the listener.
	 */
	public void setAbsListView(AbsListView listView) {
		super.setAbsListView(listView);
		this.mListView = listView;
		setViewsListener();
	}

	private void setViewsListener() {
		mListView.setOnTouchListener(new View.OnTouchListener() {

			float dx;
			float dy;
			float ux;
			float uy;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getX();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					dx = event.getX();
					dy = event.getY();
					mLastionMotionX = dx;
					if (isShowDeleteNow) {
						int postionD = ((ListView) v).pointToPosition(
								(int) dx, (int) dy);
						int dIndex = postionD - ((ListView) v).getHeaderViewsCount();
						// A touch on another row closes the opened one and lets the parent
						// intercept again; the event itself is not consumed.
						if (deleteIndex != dIndex) {

							scrollerViewGroup.scrollToStart();
							isShowDeleteNow = false;
							v.getParent().requestDisallowInterceptTouchEvent(
									false);
						} else {
							// 当前点击为关闭动作
							isDismiss = true;
							v.getParent().requestDisallowInterceptTouchEvent(
									true);
							return true;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					if (isDismiss) {
						// 当前点击为关闭动作
						scrollerViewGroup.scrollToStart();
						isShowDeleteNow = false;
						v.getParent()
								.requestDisallowInterceptTouchEvent(false);
						isDismiss = false;
						return true;
					} else {
						if (isShowDeleteNow) {
							// A result of 0 is taken to mean the row snapped shut, so the open
							// state is cleared.
							int result = scrollerViewGroup.snapToDestination();
							// 如果没收拉则释放点击事件
							if (result == 0) {
								v.getParent().requestDisallowInterceptTouchEvent(
										false);
								isShowDeleteNow = false;
								return true;
							} else {
								v.getParent().requestDisallowInterceptTouchEvent(
										true);
								return true;
							}
						} 
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (isShowDeleteNow) {

						v.getParent().requestDisallowInterceptTouchEvent(true);

						// Positive when the finger moves left: going from x 200 to 180 gives 20.
						int detaX = (int) (mLastionMotionX - x);
						int scrolledX = scrollerViewGroup.scrollByInOut(detaX);
						if (scrolledX > 0 && isDismiss) {
							isDismiss = false;
						}
						mLastionMotionX = x;
						return true;
					} else {
						ux = event.getX();
						uy = event.getY();
						// 往右移动则不处理
						if (dx < ux) {
							// do nothing
						} else {
							// Only leftward moves reach here. A row opens when the down and
							// current points hit the same row and horizontal travel both exceeds
							// 30 px and beats vertical travel. For example, down at (200,100) and
							// now at (160,110) gives 40 against 10, so the row opens.
							int postionD = ((ListView) v).pointToPosition(
									(int) dx, (int) dy);
							int postionU = ((ListView) v).pointToPosition(
									(int) ux, (int) uy);
							if (postionD == postionU
									&& Math.abs(dx - ux) > 30
									&& Math.abs(dx - ux)
											- Math.abs(dy - uy) > 0) {
								// 当拉动的距离大于一定距离时，才处理该动作
								// 防止因长摁而造成的拖动,其中，点击和长摁将执行事件
								// 滑动事件则执行不需要的效果
								if (postionD < ((ListView) v).getHeaderViewsCount() 
										|| postionD >= ((ListView) v).getAdapter().getCount()
										- ((ListView) v).getFooterViewsCount()) {
									// 头部和尾部均不可拖动
									break;
								}
								// getChildAt counts only visible children, so the adapter position
								// is shifted by the first visible position.
								int childAtIndex = postionU
										- ((ListView) v).getFirstVisiblePosition();
								scrollerViewGroup = (ChatScrollerViewGroup) ((ListView) v)
										.getChildAt(childAtIndex)
										.findViewById(
												R.id.listview_dragdelete_item_layout_scrollerviewgroup);
								// Subtracts headers the same way ACTION_DOWN does, so the two
								// indices can be compared.
								deleteIndex = postionD - ((ListView) v).getHeaderViewsCount() 
										;
								isShowDeleteNow = true;
								v.getParent().requestDisallowInterceptTouchEvent(
										true);
								return true;
							} else {
								// Too short or too vertical: x is still tracked so the delta
								// starts from here.
								mLastionMotionX = x;
							}
						}
					}
					break;
				}
				return false;
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int postionTmep = position;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.chatlistview_dragdelete_item_layout, null);
			ChatScrollerViewGroup svg = (ChatScrollerViewGroup) convertView
					.findViewById(R.id.listview_dragdelete_item_layout_scrollerviewgroup);

			// A fresh wrapper asks the wrapped adapter for a new content view, with no
			// convertView, and inserts it at index 0 ahead of the layout's own children.
			View contentView = super.getView(position, null, parent);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			contentView.setLayoutParams(params);

			svg.addView(contentView, 0);
			// Blocks focus from reaching focusable views inside the wrapped content.
			svg.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		} else {
			ChatScrollerViewGroup svg = (ChatScrollerViewGroup) convertView
					.findViewById(R.id.listview_dragdelete_item_layout_scrollerviewgroup);
			// On a recycled wrapper, the old content view at index 0 is handed back to the wrapped
			// adapter as convertView, and the result goes into the same slot.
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
					// Closes the opened row held in scrollerViewGroup before reporting the
					// position captured when this row's view was bound.
					scrollerViewGroup.scrollToStart();
					isShowDeleteNow = false;
					deleteListener.onDeleteClick(postionTmep);
				}
			}
		});

		return convertView;
	}

	public interface OnItemDeleteClickListener {
		void onDeleteClick(int deletePosition);
	}

}
