/*
 * Turns each row of a wrapped list adapter into a row that can be swiped left to reveal an
 * optional panel of action buttons. getView wraps the wrapped adapter's row in a
 * ScrollerViewGroup, with the content at child 0 and the panel at child 1. setAbsListView must run
 * first, because it installs the touch listener on the list. That listener detects a leftward
 * swipe, remembers the open row's ScrollerViewGroup and index in shared fields, and drags, snaps
 * or closes it. Panel button clicks close that same shared row and report the row position and the
 * button id.
 */
package com.garrora.kaoyanpro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nhaarman.listviewanimations.BaseAdapterDecorator;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.widget.ScrollerViewGroup;

public class LeftDragAdapter extends BaseAdapterDecorator {
    private Context mContext;
    /**
     * Receives the adapter position of the row and the view id of the panel child that was tapped.
     */
    private OnDragItemClickListener onItemClickListener;

    private AbsListView mListView;
    /**
     * The ScrollerViewGroup of the single row currently swiped open, set when a swipe starts. It
     * is shared by the touch listener and every panel button listener, so only one row is tracked
     * at a time.
     */
    private ScrollerViewGroup scrollerViewGroup;

    public static interface OnDragItemClickListener {
        public void onClick(int position, int viewId);
    }

    /**
     * True while a row is swiped open or being dragged; in that state the touch listener routes
     * every move to scrollerViewGroup.
     */
    private boolean isShowDeleteNow = false;
    /**
     * Set by a down on the already-open row, so that a plain tap closes it on up; cleared if the
     * row is dragged left instead.
     */
    private boolean isDismiss = false;
    /**
     * Position of the open row with list headers subtracted; -1 until the first swipe.
     */
    private int deleteIndex = -1;
    /**
     * X of the previous touch event, used to turn each move into a scroll delta.
     */
    private float mLastionMotionX = 0;
    /**
     * Layout resource of the action panel; 0 means rows get no panel.
     */
    private int mOpreatLayout;

    public LeftDragAdapter(Context context, BaseAdapter baseAdapter, int opreatLayout, OnDragItemClickListener onItemClickListener) {
        super(baseAdapter);
        mContext = context;
        this.onItemClickListener = onItemClickListener;
        mOpreatLayout = opreatLayout;
    }

    @Override
    public void setAbsListView(AbsListView listView) {
        // The touch handling depends on this call, since it keeps the list and installs the
        // listener on it.
        super.setAbsListView(listView);
        this.mListView = listView;
         setViewsListener();
    }


    private void setViewsListener() {
        // 给listView设置touch监听
        mListView.setOnTouchListener(new View.OnTouchListener() {

            // dx/dy hold the down point and ux/uy the latest move point; they persist across
            // events for this listener instance.
            float dx, dy, ux, uy;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        dx = event.getX();
                        dy = event.getY();
                        mLastionMotionX = dx;
                        if (isShowDeleteNow) {
                            // 这一次down的位置的item
                            int postionD = ((ListView) v).pointToPosition((int) dx, (int) dy);
                            // Headers are subtracted so the value matches deleteIndex.
                            int dIndex = postionD - ((ListView) v).getHeaderViewsCount();

                            // A down on the open row is consumed and marked as a possible
                            // tap-to-close, so the list does not start its own click or scroll.
                            if (deleteIndex == dIndex) {
                                isDismiss = true;
                                v.getParent().requestDisallowInterceptTouchEvent(true);

                                return true;

                            } else {
                                // 只要有一次点击到别过的item了，就需要关闭到原来位置
                                scrollerViewGroup.scrollToStart();
                                isShowDeleteNow = false;
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:

                        // While a row is open, each move scrolls that row and is consumed, and the
                        // parent is kept from intercepting.
                        if (isShowDeleteNow) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);

                            // 根据滑动距离 移动scrollviewgourp
                            int detaX = (int) (mLastionMotionX - x);
                            // The delta is positive when the finger moves left; e.g. last x 400
                            // and current x 380 give a scroll of 20.
                            int scrolledX = scrollerViewGroup.scrollByInOut(detaX);
                            // A positive amount scrolled means the open row is being dragged
                            // rather than tapped, so the up will not close it.
                            if (scrolledX > 0 && isDismiss) {
                                isDismiss = false;
                            }
                            mLastionMotionX = x;
                            return true;
                        } else {
                            ux = event.getX();
                            uy = event.getY();

                            // The comparison is against the down point, so a gesture that has
                            // moved right overall never opens a row.
                            if (dx < ux) { // 向右滑动就不管
                                break;
                            }

                            // 这一次down的位置的item
                            int postionD = ((ListView) v).pointToPosition((int) dx, (int) dy);
                            int postionU = ((ListView) v).pointToPosition((int) ux, (int) uy);
                            if (postionD != postionU) {
                                // 不在一个item上就取消了
                                mLastionMotionX = x;
                                break;
                            }
                            // A swipe opens only when it has moved more than 30 px horizontally
                            // and more horizontally than vertically. For example, down at
                            // (400,100) and move at (360,110) gives 40 > 30 and 40 - 10 > 0, so it
                            // opens. Below that threshold, mLastionMotionX follows the finger.
                            if (Math.abs(dx - ux) > 30 && (Math.abs(dx - ux) - Math.abs(dy - uy)) > 0) {

                                // pointToPosition returns -1 when the touch is on no row, which
                                // also fails the header test, so such touches are ignored like
                                // headers and footers.
                                if (postionD < ((ListView) v).getHeaderViewsCount() || postionD >= ((ListView) v).getAdapter().getCount() - ((ListView) v).getFooterViewsCount()) {
                                    // 点到了header，或者footer
                                } else {
                                    // ListView children hold only visible rows, so the adapter
                                    // position is turned into a child index by subtracting the
                                    // first visible position.
                                    int childAtIndex = postionU - ((ListView) v).getFirstVisiblePosition();
                                    scrollerViewGroup = (ScrollerViewGroup) ((ListView) v).getChildAt(childAtIndex).findViewById(R.id.myforum_dragdelete_item_layout_scrollerviewgroup);
                                    deleteIndex = postionD - ((ListView) v).getHeaderViewsCount();
                                    isShowDeleteNow = true;
                                    v.getParent().requestDisallowInterceptTouchEvent(true);

                                    return true;
                                }
                            } else {
                                mLastionMotionX = x;
                            }
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        // This is a tap on the open row with no leftward drag, so the row is
                        // closed and the up is consumed.
                        if (isDismiss) {
                            scrollerViewGroup.scrollToStart();

                            isShowDeleteNow = false;

                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            isDismiss = false;
                            return true;

                        } else if (isShowDeleteNow) {
                            // The row snaps to whichever end it is nearer. A result of 0 is
                            // handled as closed, so state is reset and the parent may intercept
                            // again. Any other result leaves the row open and still claimed.
                            int result = scrollerViewGroup.snapToDestination();
                            if (result == 0) {
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                isShowDeleteNow = false;

                                return true;

                            } else {
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                return true;
                            }
                        }

                        break;
                    default:
                        break;
                }
                // Events not consumed above go on to the list's normal handling.
                return false;
            }

        });
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // New rows are built as a wrapper layout. Its ScrollerViewGroup gets the wrapped content
        // at index 0 and the optional panel at index 1, and the recycling branch relies on these
        // indexes.
        if (convertView == null) {


            ScrollerViewGroup svg;

            View layout = LayoutInflater.from(mContext).inflate(R.layout.myforum_dragdelete_item_layout, null);
            svg = (ScrollerViewGroup) layout.findViewById(R.id.myforum_dragdelete_item_layout_scrollerviewgroup);

            // A null convertView is passed because the wrapper is new, so the wrapped adapter has
            // nothing to reuse.
            View contentView = super.getView(position, null, parent);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentView.setLayoutParams(lp);

            svg.addView(contentView, 0);
            // 添加了操作界面
            if (mOpreatLayout != 0) {
                // The panel layout's root must be a LinearLayout, or this cast throws.
                LinearLayout opreatlayout = (LinearLayout) LayoutInflater.from(mContext).inflate(mOpreatLayout, null);
                ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                opreatlayout.setLayoutParams(lp1);
                int num = opreatlayout.getChildCount();
                for (int i = 0; i < num; i++) {
                    // Each panel child closes the shared open row before reporting. The position
                    // captured here is the one this row was built for.
                    opreatlayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            scrollerViewGroup.scrollToStart();
                            isShowDeleteNow = false;
                            onItemClickListener.onClick(position, v.getId());

                        }
                    });
                }
                svg.addView(opreatlayout, 1);
            }
            // Children cannot take focus, so focusable content does not take focus from the list
            // row.
            svg.setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            convertView = layout;

        } else {
            ScrollerViewGroup svg = (ScrollerViewGroup) convertView.findViewById(R.id.myforum_dragdelete_item_layout_scrollerviewgroup);
            // 保存虚拟视图，重新显示真实视图数据
            View originViewTemp = svg.getChildAt(0);
            svg.removeViewAt(0);
            svg.addView(super.getView(position, originViewTemp, parent), 0);
            // 重新定向点击事件。
            LinearLayout opreatlayout = (LinearLayout) svg.getChildAt(1);
            if (opreatlayout != null) {

                int num = opreatlayout.getChildCount();
                for (int i = 0; i < num; i++) {
                    // Listeners are set again because the ones on a recycled row captured the
                    // position of the row it showed before.
                    opreatlayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            scrollerViewGroup.scrollToStart();
                            isShowDeleteNow = false;
                            onItemClickListener.onClick(position, v.getId());
                        }
                    });
                }
                svg.removeViewAt(1);
                svg.addView(opreatlayout, 1);
            }
        }
        return convertView;
    }
}
