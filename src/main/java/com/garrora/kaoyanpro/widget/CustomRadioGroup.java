package com.garrora.kaoyanpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/*****
 * 功能描述:单选按钮组,RadioButton可以放在组内任意层级的子布局中
 * 
 * Works like RadioGroup but also finds buttons inside nested layouts: only one button is checked
 * at a time, and every change of the checked button reaches OnCheckedChangeListener, whether it
 * came from check(id), a tap, or RadioButton.setChecked(true) called directly.
 *****/
public class CustomRadioGroup extends LinearLayout {

	/**** 当前选中的按钮ID,-1为没有选中 ****/
	private int mCheckedId = -1;
	/**** 为true时按钮的选中变化不再处理,防止相互调用 ****/
	private boolean mProtectFromCheckedChange = false;
	private CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener;
	private ChildTracker mChildTracker;
	private OnCheckedChangeListener mOnCheckedChangeListener;

	public CustomRadioGroup(Context context) {
		super(context);
		init();
	}

	public CustomRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mChildOnCheckedChangeListener = new CheckedStateTracker();
		mChildTracker = new ChildTracker();
		setOnHierarchyChangeListener(mChildTracker);
	}

	/****
	 * 选中指定ID的按钮,-1时清除选中
	 */
	public void check(int id) {
		// Checking the button already checked changes nothing and calls nobody.
		if (id != -1 && id == mCheckedId) {
			return;
		}
		if (mCheckedId != -1) {
			setCheckedStateForView(mCheckedId, false);
		}
		if (id != -1) {
			setCheckedStateForView(id, true);
		}
		setCheckedId(id);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	private void setCheckedId(int id) {
		mCheckedId = id;
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
		}
	}

	private void setCheckedStateForView(int viewId, boolean checked) {
		View checkedView = findViewById(viewId);
		if (checkedView instanceof RadioButton) {
			mProtectFromCheckedChange = true;
			((RadioButton) checkedView).setChecked(checked);
			mProtectFromCheckedChange = false;
		}
	}

	/**
	 * Takes a button into the group: it gets an id if it has none, reports its changes to the
	 * group, and a button inflated as checked becomes the group's checked one (an earlier checked
	 * button is unchecked, without a callback, as the listener is set after inflation).
	 */
	private void trackRadioButton(RadioButton button) {
		int id = button.getId();
		if (id == View.NO_ID) {
			id = View.generateViewId();
			button.setId(id);
		}
		button.setOnCheckedChangeListener(mChildOnCheckedChangeListener);
		if (button.isChecked() && id != mCheckedId) {
			if (mCheckedId != -1) {
				setCheckedStateForView(mCheckedId, false);
			}
			mCheckedId = id;
		}
	}

	/**
	 * Walks a newly added view: a RadioButton is tracked, and a layout is searched to any depth
	 * and watched, so buttons added to it later are tracked too.
	 */
	private void trackDescendants(View view) {
		if (view instanceof RadioButton) {
			trackRadioButton((RadioButton) view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			group.setOnHierarchyChangeListener(mChildTracker);
			for (int i = 0; i < group.getChildCount(); i++) {
				trackDescendants(group.getChildAt(i));
			}
		}
	}

	private void untrackDescendants(View view) {
		if (view instanceof RadioButton) {
			((RadioButton) view).setOnCheckedChangeListener(null);
			if (view.getId() == mCheckedId) {
				mCheckedId = -1;
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			group.setOnHierarchyChangeListener(null);
			for (int i = 0; i < group.getChildCount(); i++) {
				untrackDescendants(group.getChildAt(i));
			}
		}
	}

	/****
	 * 选中的按钮改变时的监听
	 */
	public interface OnCheckedChangeListener {
		void onCheckedChanged(CustomRadioGroup group, int checkedId);
	}

	/**
	 * Set on every button of the group. A button turning checked unchecks the one checked before;
	 * a button turning unchecked by itself changes nothing.
	 */
	private class CheckedStateTracker implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (mProtectFromCheckedChange || !isChecked) {
				return;
			}
			int id = buttonView.getId();
			if (id == mCheckedId) {
				return;
			}
			if (mCheckedId != -1) {
				setCheckedStateForView(mCheckedId, false);
			}
			setCheckedId(id);
		}
	}

	/**
	 * Set on the group and on each layout inside it. Inflation fills a nested layout before adding
	 * it, so the walk on add finds the buttons already inside.
	 */
	private class ChildTracker implements ViewGroup.OnHierarchyChangeListener {

		@Override
		public void onChildViewAdded(View parent, View child) {
			trackDescendants(child);
		}

		@Override
		public void onChildViewRemoved(View parent, View child) {
			untrackDescendants(child);
		}
	}
}
