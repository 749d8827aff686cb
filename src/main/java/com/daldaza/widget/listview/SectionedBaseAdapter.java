package com.daldaza.widget.listview;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter of sections: each section is one header row followed by its items. Subclasses
 * answer per section; the list positions are mapped here. A header's position in its section is
 * -1, so getItem(int) passes getItem(section, -1) for a header row.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	private static final int VIEW_TYPE_HEADER = 0;
	private static final int VIEW_TYPE_ITEM = 1;

	// list position -> section, list position -> position in the section, and the row count;
	// filled on demand and cleared by notifyDataSetChanged.
	private SparseIntArray mSectionCache = new SparseIntArray();
	private SparseIntArray mSectionPositionCache = new SparseIntArray();
	private int mCount = -1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public void notifyDataSetChanged() {
		mSectionCache.clear();
		mSectionPositionCache.clear();
		mCount = -1;
		super.notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		if (mCount < 0) {
			int count = 0;
			for (int section = 0; section < getSectionCount(); section++) {
				count += getCountForSection(section) + 1;
			}
			mCount = count;
		}
		return mCount;
	}

	@Override
	public final Object getItem(int position) {
		return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final long getItemId(int position) {
		return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
	}

	/**
	 * Headers and items are recycled apart, so a header is never handed an item's view.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
	}

	private boolean isSectionHeader(int position) {
		return getPositionInSectionForPosition(position) == -1;
	}

	/**
	 * -1 for a position past the last row.
	 */
	private int getSectionForPosition(int position) {
		int cached = mSectionCache.get(position, Integer.MIN_VALUE);
		if (cached != Integer.MIN_VALUE) {
			return cached;
		}
		mapPosition(position);
		return mSectionCache.get(position);
	}

	private int getPositionInSectionForPosition(int position) {
		int cached = mSectionPositionCache.get(position, Integer.MIN_VALUE);
		if (cached != Integer.MIN_VALUE) {
			return cached;
		}
		mapPosition(position);
		return mSectionPositionCache.get(position);
	}

	private void mapPosition(int position) {
		int sectionStart = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			int sectionEnd = sectionStart + getCountForSection(section) + 1;
			if (position >= sectionStart && position < sectionEnd) {
				mSectionCache.put(position, section);
				// The header is the first row of the section.
				mSectionPositionCache.put(position, position - sectionStart - 1);
				return;
			}
			sectionStart = sectionEnd;
		}
		mSectionCache.put(position, -1);
		mSectionPositionCache.put(position, -1);
	}
}
