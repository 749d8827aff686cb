package com.garrora.kaoyanpro.util;

import android.os.Build;
import android.view.View;

/**
 * 不同系统版本的兼容处理
 */
public class VersionUtil {

	/**
	 * 设置控件的滚动越界模式(View.OVER_SCROLL_ALWAYS/IF_CONTENT_SCROLLS/NEVER,即0/1/2)
	 * 
	 * setOverScrollMode exists from API 9 on, so older systems and a null view are skipped.
	 */
	public static void setViewGroupOverScrollMode(View view, int mode) {
		if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			view.setOverScrollMode(mode);
		}
	}
}
