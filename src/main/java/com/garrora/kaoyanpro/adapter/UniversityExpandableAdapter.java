/*
 * Binds schools, grouped by region name, to an expandable list with a pinned header. groupData
 * gives the region order and childData maps each region to its schools; a region missing from
 * childData shows as an empty group.
 */
package com.garrora.kaoyanpro.adapter;

import android.content.Context;

import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.UniversityModel;
import com.garrora.kaoyanpro.widget.BaseCustomView;
import com.garrora.kaoyanpro.widget.PHeaderExpandableListView;
import com.garrora.kaoyanpro.widget.SearchUniversityItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 学校分组列表: each group is a region name (pname), and its children are the schools in it.
 */
public class UniversityExpandableAdapter extends GroupedItemAdapter<UniversityModel> {

	public UniversityExpandableAdapter(Context context, PHeaderExpandableListView listView,
			LinkedList<String> groupData, HashMap<String, ArrayList<UniversityModel>> childData) {
		// The region name goes into the first TextView found in view_more_forum_titleview, for
		// group rows and the pinned header alike.
		super(context, listView, groupData, childData, R.layout.view_more_forum_titleview);
	}

	@Override
	protected BaseCustomView newItemView(Context context, UniversityModel item) {
		return new SearchUniversityItemView(context, item);
	}
}
