/*
 * Shows an order's course table, one numbered cell per CourseTableModel, styled by the session's
 * state. Cells are inflated once and reused through a ViewHolder, and each bind resets the refund
 * marker before the state switch applies text style, background and, for cancelled sessions, the
 * marker.
 */
package com.garrora.kaoyanpro.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldaza.BaseActivity;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.CourseTableModel;

import java.util.ArrayList;

public class OrderCourseTableAdapter extends BaseAdapter {

    private BaseActivity mBaseActivity;
    private ArrayList<CourseTableModel> dataList;

    public OrderCourseTableAdapter(BaseActivity baseActivity,
                                   ArrayList<CourseTableModel> dataList) {
        mBaseActivity = baseActivity;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // The list must be non-null, since its size is read directly.
        return dataList.size();
    }

    @Override
    public CourseTableModel getItem(int position) {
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
                    R.layout.view_orderdetail_coursetable_item_layout, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mNumText = (TextView) convertView
                    .findViewById(R.id.orderdetail_coursetable_item_num);
            viewHolder.mFundImg = (ImageView) convertView
                    .findViewById(R.id.orderdetail_coursetable_item_refund);
            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        CourseTableModel model = getItem(position);
        // The cell's label is the session's sort number, converted to text by concatenation.
        viewHolder.mNumText.setText("" + model.sort);
        // Hidden on every bind so a recycled cell from a cancelled session does not keep its
        // marker; only CANCEL shows it again.
        viewHolder.mFundImg.setVisibility(View.INVISIBLE);
        switch (model.getTableStateEnum()) {
            case FINISH:
                viewHolder.mNumText
                        .setTextAppearance(mBaseActivity,
                                R.style.order_detail_coursefinish_text_style);
                viewHolder.mNumText
                        .setBackgroundResource(R.drawable.melrinia_order_blue);
                break;
            case NEW:
                viewHolder.mNumText
                        .setTextAppearance(mBaseActivity,
                                R.style.order_detail_coursenew_text_style);
                viewHolder.mNumText
                        .setBackgroundResource(R.drawable.melrinia_order_gray);

                break;
            // SEND and START share the same yellow style.
            case SEND:
            case START:
                viewHolder.mNumText
                        .setTextAppearance(mBaseActivity,
                                R.style.order_detail_coursesend_text_style);
                viewHolder.mNumText
                        .setBackgroundResource(R.drawable.melrinia_order_yellow);
                break;
            // A cancelled session looks like a new one (gray, same text style) but also shows the
            // refund marker.
            case CANCEL:
                viewHolder.mNumText
                        .setTextAppearance(mBaseActivity,
                                R.style.order_detail_coursenew_text_style);
                viewHolder.mNumText
                        .setBackgroundResource(R.drawable.melrinia_order_gray);
                viewHolder.mFundImg.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Caches the number label and the refund marker of a cell.
     */
    private class ViewHolder {
        public ImageView mFundImg;
        public TextView mNumText;
    }
}
