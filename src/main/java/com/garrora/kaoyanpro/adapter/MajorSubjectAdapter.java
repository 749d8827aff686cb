/*
 * Shows a flat list in which each item becomes a SearchMajorItemView. The caller's list is kept by
 * reference, so refilling it and calling notifyDataSetChanged updates the rows; a null list shows
 * no rows.
 */
package com.garrora.kaoyanpro.adapter;

import android.content.Context;

import com.garrora.kaoyanpro.model.BaseDataProvider;
import com.garrora.kaoyanpro.widget.BaseCustomView;
import com.garrora.kaoyanpro.widget.SearchMajorItemView;

import java.util.LinkedList;

/**
 * 专业一级分类列表: one SearchMajorItemView row per MajorModel.
 */
public class MajorSubjectAdapter extends ItemListAdapter {

    public MajorSubjectAdapter(Context context, LinkedList<BaseDataProvider> dataList) {
        super(context, dataList);
    }

    @Override
    protected BaseCustomView newItemView(Context context, BaseDataProvider item) {
        return new SearchMajorItemView(context, item);
    }
}
