/*
 * Shows a flat list in which each item becomes a SearchUniversityItemView. The caller's list is
 * kept by reference, so refilling it and calling notifyDataSetChanged updates the rows; a null
 * list shows no rows.
 */
package com.garrora.kaoyanpro.adapter;

import android.content.Context;

import com.garrora.kaoyanpro.model.BaseDataProvider;
import com.garrora.kaoyanpro.widget.BaseCustomView;
import com.garrora.kaoyanpro.widget.SearchUniversityItemView;

import java.util.LinkedList;

/**
 * 学校搜索结果列表: one SearchUniversityItemView row per UniversityModel.
 */
public class UniversitySearchAdapter extends ItemListAdapter {

    public UniversitySearchAdapter(Context context, LinkedList<BaseDataProvider> dataList) {
        super(context, dataList);
    }

    @Override
    protected BaseCustomView newItemView(Context context, BaseDataProvider item) {
        return new SearchUniversityItemView(context, item);
    }
}
