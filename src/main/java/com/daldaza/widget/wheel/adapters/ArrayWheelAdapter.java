package com.daldaza.widget.wheel.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items from an array: each item view is inflated from the item layout and shows the
 * item's toString() in the TextView with the item text id. Without an item layout it is a plain
 * centred TextView; without a text id the item layout itself must be the TextView.
 */
public class ArrayWheelAdapter<T> {

	private static final int DEFAULT_TEXT_SIZE_SP = 18;
	private static final int DEFAULT_PADDING_DP = 8;

	private Context mContext;
	private T[] mItems;
	private int mItemResourceId = 0;
	private int mItemTextResourceId = 0;

	public ArrayWheelAdapter(Context context, T[] items) {
		mContext = context;
		mItems = items;
	}

	public void setItemResource(int itemResourceId) {
		mItemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		mItemTextResourceId = itemTextResourceId;
	}

	public int getItemsCount() {
		return mItems != null ? mItems.length : 0;
	}

	/**
	 * The view of item index, or null for an index out of range.
	 */
	public View getItem(int index, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view;
		if (mItemResourceId != 0) {
			view = LayoutInflater.from(mContext).inflate(mItemResourceId, parent, false);
		} else {
			TextView textView = new TextView(mContext);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_PADDING_DP,
					mContext.getResources().getDisplayMetrics());
			textView.setPadding(0, padding, 0, padding);
			view = textView;
		}
		TextView textView = null;
		if (mItemTextResourceId != 0) {
			textView = (TextView) view.findViewById(mItemTextResourceId);
		} else if (view instanceof TextView) {
			textView = (TextView) view;
		}
		if (textView != null) {
			T item = mItems[index];
			textView.setText(item != null ? item.toString() : "");
		}
		return view;
	}
}
