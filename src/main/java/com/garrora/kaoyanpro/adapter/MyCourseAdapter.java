/*
 * Lists a user's courses, one row per CourseModel, showing content, title, unit price, hours and a
 * computed amount. Views are inflated once per row and reused through a ViewHolder kept in the
 * view tag.
 */
package com.garrora.kaoyanpro.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldaza.BaseActivity;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.CourseModel;

import java.util.ArrayList;

public class MyCourseAdapter extends BaseAdapter {

    private BaseActivity mBaseActivity;
    private ArrayList<CourseModel> dataList;

    public MyCourseAdapter(BaseActivity baseActivity,
                           ArrayList<CourseModel> dataList) {
        mBaseActivity = baseActivity;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // The list must be non-null; it is read directly on every call.
        return dataList.size();
    }

    @Override
    public CourseModel getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mBaseActivity,
                    R.layout.view_mycourse_item_layout, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mAmount = (TextView) convertView
                    .findViewById(R.id.mycourse_item_amount);
            viewHolder.mContent = (TextView) convertView
                    .findViewById(R.id.mycourse_item_content);
            viewHolder.mHourPrice = (TextView) convertView
                    .findViewById(R.id.mycourse_item_hourprice);
            viewHolder.mTitle = (TextView) convertView
                    .findViewById(R.id.mycourse_item_title);
            viewHolder.mTotalHour = (TextView) convertView
                    .findViewById(R.id.mycourse_item_totalhour);
            convertView.setTag(viewHolder);
        }

        // The holder is present for both new and recycled views, since every inflated view gets
        // one before this point.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        CourseModel model = getItem(position);

        viewHolder.mContent.setText(model.content);
        viewHolder.mHourPrice.setText(model.price);
        viewHolder.mTitle.setText(model.title);
        viewHolder.mTotalHour.setText(model.hour);

        // Amount is price times hours, both parsed from strings; e.g. "50" and "3" give "150.0".
        // If price fails to parse, hours is never parsed and both stay 0. If only hours fails, num
        // stays 0. Either way the amount shows "0.0" and the trace is printed.
        double price = 0;
        double num = 0;
        try {
            price = Double.parseDouble(model.price);
            num = Double.parseDouble(model.hour);
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewHolder.mAmount.setText("" + (price * num));
        return convertView;
    }

    /**
     * Caches the row's text views, so rebinding a recycled row does no view lookups.
     */
    private class ViewHolder {
        public TextView mAmount;
        public TextView mContent;
        public TextView mHourPrice;
        public TextView mTitle;
        public TextView mTotalHour;

    }
}
