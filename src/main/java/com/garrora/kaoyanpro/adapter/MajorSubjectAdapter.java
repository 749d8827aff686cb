package com.garrora.kaoyanpro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrora.kaoyanpro.model.BaseDataProvider;
import com.garrora.kaoyanpro.widget.SearchMajorItemView;

import java.util.LinkedList;

/**
 * 专业一级分类列表: one SearchMajorItemView row per MajorModel. Holds the caller's list
 * by reference, so edits to it show after notifyDataSetChanged.
 */
public class MajorSubjectAdapter extends BaseAdapter {

    private Context mContext;
    private LinkedList<BaseDataProvider> dataList;

    public MajorSubjectAdapter(Context context,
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
            convertView = new SearchMajorItemView(mContext, getItem(position));
        } else {
            ((SearchMajorItemView) convertView).reInitViewsData(getItem(position));
        }
        return convertView;
    }

}
