/*
 * Lists wallet transactions from dataList, one row per WalletDetailModel showing its title, signed
 * amount and timestamp. Rows recycle a ViewHolder stored in the view tag, and each bind restyles
 * and refills every field.
 */
package com.garrora.kaoyanpro.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldaza.BaseActivity;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.WalletDetailModel;
import com.garrora.kaoyanpro.util.TimeUtil;

import java.util.ArrayList;

public class WalletDetailAdapter extends BaseAdapter{
	private BaseActivity mBaseActivity;
	private ArrayList<WalletDetailModel> dataList;
	
	public WalletDetailAdapter(BaseActivity baseActivity,ArrayList<WalletDetailModel> models) {
		mBaseActivity = baseActivity;
		dataList = models;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public WalletDetailModel getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = View.inflate(mBaseActivity, R.layout.view_mywallet_detail_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.mAmount = (TextView) convertView.findViewById(R.id.wallet_detail_item_amount);
			viewHolder.mTime = (TextView) convertView.findViewById(R.id.wallet_detail_item_time);
			viewHolder.mTitle = (TextView) convertView.findViewById(R.id.wallet_detail_item_title);
			convertView.setTag(viewHolder);
		}
		final WalletDetailModel model = getItem(position);
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.mTitle.setText(model.intro);
		String amountStr;
		// Type "0" uses the deduction format string and the amount2 style; any other type,
		// including null, uses the addition string and the regular style. In both cases money is
		// substituted into the resource format by String.format.
		if("0".equals(model.type)){
			amountStr = String.format(mBaseActivity.getString(R.string.activity_mywallet_detail_item_delamount_string),model.money);
			// The text appearance is reapplied on every bind so a recycled row does not keep the
			// look of an entry of the other type.
			viewHolder.mAmount.setTextAppearance(mBaseActivity, R.style.mywallet_detail_item_amount2_style);
		}else{
			amountStr = String.format(mBaseActivity.getString(R.string.activity_mywallet_detail_item_addamount_string),model.money);
			viewHolder.mAmount.setTextAppearance(mBaseActivity, R.style.mywallet_detail_item_amount_style);

		}
		viewHolder.mAmount.setText(amountStr);

        long ctime = 0;
        try {
            // ctime is in seconds and is multiplied by 1000 below, then printed as an absolute
            // timestamp; an unparseable value stays 0 and shows the formatted instant for 0 ms.
            ctime = Long.parseLong(model.ctime);
        } catch (Exception e) {
            // unparseable time falls back to 0
        }
		viewHolder.mTime.setText(TimeUtil.formateMillis(ctime*1000, "yyyy-MM-dd HH:mm:ss"));
		return convertView;
	}
	
	/**
	 * Caches the three text views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder{
		public TextView mTitle;
		public TextView mAmount;
		public TextView mTime;
	}

}
