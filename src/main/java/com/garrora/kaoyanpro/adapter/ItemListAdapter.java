package com.garrora.kaoyanpro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrora.kaoyanpro.model.BaseDataProvider;
import com.garrora.kaoyanpro.widget.BaseCustomView;

import java.util.LinkedList;

/**
 * 列表: one row view per item, made by the subclass. Holds the caller's list by reference, so
 * edits to it show after notifyDataSetChanged.
 */
public abstract class ItemListAdapter extends BaseAdapter {

    private Context mContext;
    private LinkedList<BaseDataProvider> dataList;

    public ItemListAdapter(Context context,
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
            convertView = newItemView(mContext, getItem(position));
        } else {
            ((BaseCustomView) convertView).reInitViewsData(getItem(position));
        }
        return convertView;
    }

    /** The row view of one item. */
    protected abstract BaseCustomView newItemView(Context context, BaseDataProvider item);

}
