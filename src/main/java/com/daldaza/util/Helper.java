package com.daldaza.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Helper {

	/**
	 * MD5 as 32 hex characters, the same digest GenerateUUID uses (upper case; the server compares
	 * KY-UKEY without regard to case).
	 */
	public static String md5(String input) {
		return GenerateUUID.Md5(input);
	}

	/**
	 * 延时显示或隐藏软键盘. Showing also gives the view the focus, since the keyboard only opens for
	 * the focused view.
	 */
	public static void setSoftInputVisible(final View view, final boolean visible, int delayMs) {
		if (view == null) {
			return;
		}
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) view.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm == null) {
					return;
				}
				if (visible) {
					view.requestFocus();
					imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
				} else {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		}, delayMs < 0 ? 0 : delayMs);
	}
}
