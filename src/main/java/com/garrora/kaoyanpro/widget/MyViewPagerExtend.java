/*
 * Extends MyViewPager to log touch positions while interception is decided, and leaves the
 * decision itself to the parent class. On press-down it records the start x and y. On release it
 * logs the horizontal offset from that point; a press at x 300 released at x 120 logs -180.0.
 */
package com.garrora.kaoyanpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/*****
 * 功能描述: 扩展ViewPagerEx
 ****/
public class MyViewPagerExtend extends MyViewPager {
    private float xDistance, yDistance, xLast, yLast;
    private OnNextMonth onNext;

    public MyViewPagerExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the listener only; this class does not call it.
     */
    public void setOnNextMont(OnNextMonth onmonth) {
        this.onNext = onmonth;
    }

    /***
     * 记录并打印触摸位置，拦截判断交给父类处理
     *
     * @param ev
     * @return
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture resets the distances and takes a fresh start point, so the
                // offset logged on release is per gesture.
                xDistance = yDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                Log.i("ViewPager 1:", ev.getX() + "");
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i("ViewPager 2:", ev.getX() + "");
                break;
            case MotionEvent.ACTION_UP:
                Log.i("ViewPager 3:", ev.getX() + "");
                Log.i("diffffff", (ev.getX() - xLast) + "");
                break;
        }
        // Returning the parent's answer keeps paging and interception behaviour unchanged by the
        // logging.
        return super.onInterceptTouchEvent(ev);
    }

    public interface OnNextMonth {
        /**
         * 下一月
         */
        public void nextMonth(int month);

    }

}
