/*
 * Shows feedback entries as rows with the submitted text, a date and, when present, a reply. Row
 * views are reused through a holder kept as the view's tag. The list is typed as BaseDataProvider,
 * but each item is cast to SuggestionItemModel when read.
 */
package com.garrora.kaoyanpro.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldaza.BaseActivity;
import com.daldaza.util.Logger;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.BaseDataProvider;
import com.garrora.kaoyanpro.model.SuggestionItemModel;
import com.garrora.kaoyanpro.util.TimeUtil;

import java.util.List;

public class SuggestionAdapter extends BaseAdapter {

	private BaseActivity mContext;
	private List<BaseDataProvider> dataList;

	public SuggestionAdapter(BaseActivity mBaseActivity,
			List<BaseDataProvider> dataList) {
		mContext = mBaseActivity;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown and getItem is not reached.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public SuggestionItemModel getItem(int position) {
		// An item of any other BaseDataProvider type throws ClassCastException here.
		return dataList == null ? null : (SuggestionItemModel) dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated and given a holder; reused rows keep theirs in the tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_suggestion_item_layout, null);
			ViewHolder holder = new ViewHolder();
			holder.mContent = (TextView) convertView.findViewById(R.id.suggestion_item_content);
			holder.mReplay = (TextView) convertView.findViewById(R.id.suggestion_item_replay_text);
			holder.mReplayLayout = (RelativeLayout) convertView.findViewById(R.id.suggestion_item_replay_layout);
			holder.mTime = (TextView) convertView.findViewById(R.id.suggestion_item_time);
			convertView.setTag(holder);
		}
		ViewHolder holderTemp = (ViewHolder) convertView.getTag();
		SuggestionItemModel model = getItem(position);
		Logger.e(model.toString());
		// Rows without a reply hide the reply area and clear its text, since a reused row may
		// still hold an earlier reply; a reply is indented by four full-width spaces.
		if (TextUtils.isEmpty(model.reply)) {
			holderTemp.mReplayLayout.setVisibility(View.GONE);
			holderTemp.mReplay.setText("");
		} else {
			holderTemp.mReplayLayout.setVisibility(View.VISIBLE);
			holderTemp.mReplay.setText("　　　　" + model.reply);
		}
		holderTemp.mContent.setText(model.content);
		// ctime is in seconds; the L suffix makes the product a long, so 1500000000 becomes
		// 1500000000000 ms without int overflow before it is formatted as year-month-day.
		String timeStr = TimeUtil.formateMillis(model.ctime * 1000L, "yyyy-MM-dd");
		holderTemp.mTime.setText(timeStr);
		return convertView;
	}

	private class ViewHolder {
		public TextView mTime, mContent, mReplay;
		public RelativeLayout mReplayLayout;
	}

}
