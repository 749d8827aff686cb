/*
 * Binds majors, grouped by parent name, to an expandable list with a pinned header. groupData
 * gives the group order and childData maps each name to its majors; a name with no entry in
 * childData shows as an empty group.
 */
package com.garrora.kaoyanpro.adapter;

import android.content.Context;

import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.MajorModel;
import com.garrora.kaoyanpro.widget.BaseCustomView;
import com.garrora.kaoyanpro.widget.PHeaderExpandableListView;
import com.garrora.kaoyanpro.widget.SearchMajorItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 专业分组列表: each group is a parent major name, and its children are the majors under it.
 */
public class MajorExpandableAdapter extends GroupedItemAdapter<MajorModel> {

	public MajorExpandableAdapter(Context context, PHeaderExpandableListView listView,
			LinkedList<String> groupData, HashMap<String, ArrayList<MajorModel>> childData) {
		super(context, listView, groupData, childData, R.layout.view_major_search_groupview);
	}

	@Override
	protected BaseCustomView newItemView(Context context, MajorModel item) {
		// Called only for a new row; a recycled row is rebound to its new major with
		// reInitViewsData instead.
		return new SearchMajorItemView(context, item);
	}
}
