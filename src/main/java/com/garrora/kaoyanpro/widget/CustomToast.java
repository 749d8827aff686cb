package com.garrora.kaoyanpro.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/*****
 * 功能描述:提示信息,调用即显示
 *****/
public class CustomToast {

	/**
	 * Durations above this many milliseconds show as Toast.LENGTH_LONG, shorter ones as
	 * LENGTH_SHORT.
	 */
	private static final int LONG_DURATION_MILLIS = 2000;

	/****
	 * 显示提示文字
	 * 
	 * @param context
	 *            上下文对象
	 * @param text
	 *            提示内容,为空时不显示
	 * @param duration
	 *            Toast.LENGTH_SHORT/LENGTH_LONG(0/1),或者毫秒数(如500,1000,3000)
	 */
	public static void makeText(Context context, String text, int duration) {
		if (context == null || TextUtils.isEmpty(text)) {
			return;
		}
		// The application context keeps a toast shown from a closing screen from holding on to it.
		Toast.makeText(context.getApplicationContext(), text, toToastLength(duration)).show();
	}

	/****
	 * 显示提示文字
	 * 
	 * @param context
	 *            上下文对象
	 * @param resId
	 *            提示内容的字符串资源ID
	 * @param duration
	 *            Toast.LENGTH_SHORT/LENGTH_LONG(0/1),或者毫秒数(如500,1000,3000)
	 */
	public static void makeText(Context context, int resId, int duration) {
		if (context == null) {
			return;
		}
		makeText(context, context.getString(resId), duration);
	}

	/**
	 * 0 and 1 are the Toast constants and are kept. Larger values are milliseconds: up to 2000
	 * is short, more is long. For example 500 and 1000 give LENGTH_SHORT, 3000 gives LENGTH_LONG.
	 */
	private static int toToastLength(int duration) {
		if (duration == Toast.LENGTH_LONG) {
			return Toast.LENGTH_LONG;
		}
		if (duration > LONG_DURATION_MILLIS) {
			return Toast.LENGTH_LONG;
		}
		return Toast.LENGTH_SHORT;
	}
}
