package com.garrora.kaoyanpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/*****
 * 功能描述: 可放在ScrollView中的GridView
 * 
 * Without its own scrollbar it is as tall as all its rows, so the ScrollView around it does the
 * scrolling.
 ****/
public class CustomGridView extends GridView {

	/**** 是否自己滚动(false时展开显示全部行) ****/
	private boolean haveScrollbar = true;

	public CustomGridView(Context context) {
		super(context);
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/****
	 * 设置是否有滚动条
	 * 
	 * @param haveScrollbar
	 *            false时展开显示全部内容,不再滚动
	 */
	public void setHaveScrollbar(boolean haveScrollbar) {
		this.haveScrollbar = haveScrollbar;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (haveScrollbar) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// AT_MOST with a huge size makes GridView measure every row. The size is shifted right
			// by 2 because the top two bits of a MeasureSpec hold the mode.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}
	}
}
