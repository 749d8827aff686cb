/*
 * Shows course types as list rows with name, intro and a check mark on selected entries, reusing
 * rows through a holder kept in each view's tag.
 */
package com.garrora.kaoyanpro.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldaza.BaseActivity;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.CourseTypeModel;

import java.util.ArrayList;

public class CourseTypeAdapter extends BaseAdapter{
	
	private BaseActivity mBaseActivity;
	private ArrayList<CourseTypeModel> dataList;
	
	public CourseTypeAdapter(BaseActivity baseActivity,
			ArrayList<CourseTypeModel> dataListParams)
	{
		mBaseActivity = baseActivity;
		// The list is kept by reference, so edits such as toggling isSelected appear after
		// notifyDataSetChanged.
		dataList = dataListParams;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public CourseTypeModel getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids are not stable when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is built only for a fresh inflate; recycled rows already carry it in their
		// tag.
		if (convertView == null){
			convertView = View.inflate(mBaseActivity, R.layout.view_course_type_item_layout, null);
			 ViewHolder viewHolder = new ViewHolder();
		       
			 viewHolder.mNameText = (TextView) convertView.findViewById(R.id.course_type_item_name);
			 viewHolder.mIntroText = (TextView) convertView.findViewById(R.id.course_type_item_intro);
			 viewHolder.mSelectImg = (ImageView) convertView.findViewById(R.id.course_type_item_selected);
			 convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		
		CourseTypeModel model = getItem(position);
		
		viewHolder.mNameText.setText(model.name);
		viewHolder.mIntroText.setText(model.intro);
		if (model.isSelected)
		{
			viewHolder.mSelectImg.setVisibility(View.VISIBLE);
		}
		else
		{
			// GONE rather than INVISIBLE, so unselected rows keep no space for the check mark.
			viewHolder.mSelectImg.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	 private class ViewHolder
	 {
		 public TextView mNameText;
		 public TextView mIntroText;
		 public ImageView mSelectImg;
	 }

}
