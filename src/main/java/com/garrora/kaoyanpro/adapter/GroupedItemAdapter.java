package com.garrora.kaoyanpro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garrora.kaoyanpro.model.BaseDataProvider;
import com.garrora.kaoyanpro.widget.BaseCustomView;
import com.garrora.kaoyanpro.widget.PHeaderExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 分组列表: groups by name, each with its rows of items. Holds the caller's lists by reference, so
 * refills show after notifyDataSetChanged. Group rows and the list's pinned header both use the
 * subclass's group layout and show the name in its first TextView.
 */
public abstract class GroupedItemAdapter<T extends BaseDataProvider> extends
		BaseExpandableListAdapter implements PHeaderExpandableListView.PHeaderAdapter {

	private Context mContext;
	private PHeaderExpandableListView mListView;
	private LinkedList<String> groupData;
	private HashMap<String, ArrayList<T>> childData;
	private int mGroupLayout;

	public GroupedItemAdapter(Context context, PHeaderExpandableListView listView,
			LinkedList<String> groupData, HashMap<String, ArrayList<T>> childData, int groupLayout) {
		mGroupLayout = groupLayout;
		mContext = context;
		mListView = listView;
		this.groupData = groupData;
		this.childData = childData;
	}

	@Override
	public int getGroupCount() {
		return groupData != null ? groupData.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<T> children = getChildren(groupPosition);
		return children != null ? children.size() : 0;
	}

	@Override
	public String getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public T getChild(int groupPosition, int childPosition) {
		return getChildren(groupPosition).get(childPosition);
	}

	/**
	 * A group without an entry in childData has no children.
	 */
	private ArrayList<T> getChildren(int groupPosition) {
		if (childData == null || groupPosition < 0 || groupPosition >= getGroupCount()) {
			return null;
		}
		return childData.get(groupData.get(groupPosition));
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within a group, so they repeat across groups.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mGroupLayout, parent, false);
		}
		configurePHeader(convertView, groupPosition);
		// Activated while expanded, so the layout can turn its arrow with a state list.
		convertView.setActivated(mListView.isGroupExpanded(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newItemView(mContext, getChild(groupPosition, childPosition));
		} else {
			((BaseCustomView) convertView).reInitViewsData(getChild(groupPosition, childPosition));
		}
		return convertView;
	}

	/** The row view of one item; a recycled row is rebound to its new item. */
	protected abstract BaseCustomView newItemView(Context context, T item);

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 设置分组标题(分组行和固定在顶部的标题)
	 */
	@Override
	public void configurePHeader(View header, int groupPosition) {
		TextView titleView = findTitleView(header);
		if (titleView != null) {
			titleView.setText(getGroup(groupPosition));
		}
	}

	/**
	 * The first TextView in the layout, the view itself included; the holder tag keeps it for
	 * reused rows.
	 */
	private TextView findTitleView(View view) {
		if (view.getTag() instanceof TextView) {
			return (TextView) view.getTag();
		}
		TextView titleView = findFirstTextView(view);
		view.setTag(titleView);
		return titleView;
	}

	private TextView findFirstTextView(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findFirstTextView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

}
