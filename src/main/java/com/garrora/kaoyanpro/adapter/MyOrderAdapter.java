/*
 * Lists orders, one row per OrderInfoModel, with amount, hours, price, creation time, user name
 * and a state icon. Row views are inflated once and reused through a ViewHolder in the view tag,
 * and every field is set again on each bind.
 */
package com.garrora.kaoyanpro.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldaza.BaseActivity;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.OrderInfoModel;
import com.garrora.kaoyanpro.util.TimeUtil;

import java.util.ArrayList;

public class MyOrderAdapter extends BaseAdapter {

    private BaseActivity mBaseActivity;
    private ArrayList<OrderInfoModel> dataList;

    public MyOrderAdapter(BaseActivity baseActivity,
                          ArrayList<OrderInfoModel> dataList) {
        mBaseActivity = baseActivity;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // The list must be non-null, since its size is read directly.
        return dataList.size();
    }

    @Override
    public OrderInfoModel getItem(int position) {
        // A null list yields null here.
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mBaseActivity,
                    R.layout.view_order_item_layout, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mAmount = (TextView) convertView
                    .findViewById(R.id.order_item_course_amount);
            viewHolder.mAttendCourse = (TextView) convertView
                    .findViewById(R.id.order_item_course_attendnum);
            viewHolder.mCoursePrice = (TextView) convertView
                    .findViewById(R.id.order_item_course_price);
            viewHolder.mCtime = (TextView) convertView
                    .findViewById(R.id.order_item_course_ctime);
            viewHolder.mSendCourse = (TextView) convertView
                    .findViewById(R.id.order_item_course_sendnum);
            viewHolder.mState = (ImageView) convertView
                    .findViewById(R.id.order_item_orderstate);
            viewHolder.mTitle = (TextView) convertView
                    .findViewById(R.id.order_item_title);
            viewHolder.mTotalCourse = (TextView) convertView
                    .findViewById(R.id.order_item_course_num);
            viewHolder.mUserName = (TextView) convertView
                    .findViewById(R.id.order_item_username);

            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        OrderInfoModel model = getItem(position);

        // If either parse fails, the amount is left empty rather than keeping a recycled row's.
        try {
            double price = Double.parseDouble(model.price);
            double num = Double.parseDouble(model.hours);
            // The amount is formatted to two decimals in the default locale; e.g. price "50" and
            // hours "3" give "150.00".
            viewHolder.mAmount.setText(String.format("%.2f", price * num));
        } catch (Exception e) {
            viewHolder.mAmount.setText("");
        }
        viewHolder.mAttendCourse.setText(model.ohour);
        viewHolder.mCoursePrice.setText(model.price);
        // ctime is in seconds and is multiplied by 1000 for the millisecond formatter. An
        // unparseable value leaves 0, so the formatter receives 0.
        long ctime = 0;
        try {
            ctime = Long.parseLong(model.ctime);
        } catch (Exception e) {
        }
        viewHolder.mCtime.setText(TimeUtil.formateMillis(ctime * 1000,
                "yyyy-MM-dd HH:mm:ss"));
        viewHolder.mSendCourse.setText(model.shour);

        // Each order state selects its own icon. REFUND sets its image and then runs into default,
        // which does nothing more.
        switch (model.getStateEnum()) {
            case FINISH:
                viewHolder.mState
                        .setImageResource(R.drawable.melrinia_order_finish);
                break;
            case FORPAY:
                viewHolder.mState
                        .setImageResource(R.drawable.melrinia_order_forpay);
                break;
            case PAYFINISH:
                viewHolder.mState
                        .setImageResource(R.drawable.melrinia_order_payfinish);
                break;
            case CLOSEED:
                viewHolder.mState
                        .setImageResource(R.drawable.melrinia_order_payclosed);
                break;
            case REFUND:
                viewHolder.mState
                        .setImageResource(R.drawable.melrinia_order_refund);
            default:
                break;
        }
        viewHolder.mTitle.setText(model.title);
        // The hours field doubles as the total course count shown here, alongside ohour as
        // attended and shour as sent.
        viewHolder.mTotalCourse.setText(model.hours);
        viewHolder.mUserName.setText(model.uname);
        return convertView;
    }

    /**
     * Caches the nine views of a row, so recycled rows are rebound without lookups.
     */
    private class ViewHolder {
        public TextView mAmount;
        public TextView mAttendCourse;
        public TextView mCoursePrice;
        public TextView mCtime;
        public TextView mSendCourse;
        public ImageView mState;
        public TextView mTitle;
        public TextView mTotalCourse;
        public TextView mUserName;

    }
}
