package com.garrora.kaoyanpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/*****
 * 功能描述: 可以监听输入法结束输入(中文输入法提交候选词或者收起)的输入框
 * 
 * The input method calls finishComposingText when it commits what is being composed, for example
 * when a Chinese input method is closed; the listener hears of every such call.
 ****/
public class CustomEditTextView extends EditText {

	private OnFinishComposingListener mOnFinishComposingListener;

	public CustomEditTextView(Context context) {
		super(context);
	}

	public CustomEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/****
	 * 设置输入法结束输入的监听
	 */
	public void setOnFinishComposingListener(OnFinishComposingListener listener) {
		mOnFinishComposingListener = listener;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection connection = super.onCreateInputConnection(outAttrs);
		if (connection == null) {
			return null;
		}
		return new InputConnectionWrapper(connection, false) {
			@Override
			public boolean finishComposingText() {
				boolean result = super.finishComposingText();
				if (mOnFinishComposingListener != null) {
					mOnFinishComposingListener.finishComposing();
				}
				return result;
			}
		};
	}

	/****
	 * 输入法结束输入的监听接口
	 */
	public interface OnFinishComposingListener {
		void finishComposing();
	}
}
