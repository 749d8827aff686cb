package com.garrora.kaoyanpro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.garrora.huanxinchat.widget.ChatScrollerViewGroup;

/*****
 * 功能描述:列表项左滑显示操作按钮的容器
 * 
 * The chat library's drag row under the app's name: the app's list adapters (LeftDragAdapter,
 * DragShowDeleteAdapter) drive it with the same calls.
 *****/
public class ScrollerViewGroup extends ChatScrollerViewGroup {

	public ScrollerViewGroup(Context context) {
		super(context);
	}

	public ScrollerViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
