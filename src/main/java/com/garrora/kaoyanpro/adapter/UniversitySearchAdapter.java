package com.garrora.kaoyanpro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrora.kaoyanpro.model.BaseDataProvider;
import com.garrora.kaoyanpro.widget.SearchUniversityItemView;

import java.util.LinkedList;

/**
 * 学校搜索结果列表: one SearchUniversityItemView row per UniversityModel. Holds the caller's list
 * by reference, so edits to it show after notifyDataSetChanged.
 */
public class UniversitySearchAdapter extends BaseAdapter {

    private Context mContext;
    private LinkedList<BaseDataProvider> dataList;

    public UniversitySearchAdapter(Context context,
                                   LinkedList<BaseDataProvider> dataList) {
        mContext = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public BaseDataProvider getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row view binds the item itself; a recycled row is rebound to the new item.
        if (convertView == null) {
            convertView = new SearchUniversityItemView(mContext, getItem(position));
        } else {
            ((SearchUniversityItemView) convertView).reInitViewsData(getItem(position));
        }
        return convertView;
    }

}
