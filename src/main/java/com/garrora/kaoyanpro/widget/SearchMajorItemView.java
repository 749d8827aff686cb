/*
 * A search-result row that shows a MajorModel's name with a check icon when its isSelected flag is
 * true. The icon starts GONE in initLayout, and initViewsDate sets it in both branches on each
 * bind, so rebinding through reInitViewsData never leaves a stale check.
 */
package com.garrora.kaoyanpro.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.BaseDataProvider;
import com.garrora.kaoyanpro.model.MajorModel;

public class SearchMajorItemView extends BaseCustomView{

	private MajorModel majorEntity;
	private TextView mNameTextView;
	private ImageView mSelectView;
	
	public SearchMajorItemView(Context context,
			BaseDataProvider paramDataProvider) {
		super(context, paramDataProvider);
	}

	@Override
	public void initLayout() {
		LayoutInflater.from(mContext).inflate(R.layout.major_search_item_layout, this);
		mNameTextView = (TextView) findViewById(R.id.major_search_item_name);
		mSelectView = (ImageView) findViewById(R.id.major_search_item_selectview);
		mSelectView.setVisibility(View.GONE);
	}

	@Override
	public void initViewsDate() {
		// The provider must be a non-null MajorModel; otherwise the cast or the name read fails
		// while the view is still being constructed.
		majorEntity = (MajorModel) mDataProvider;
		mNameTextView.setText(majorEntity.name);
		//判断是否是选中状态
		if(majorEntity.isSelected){
			// Each bind writes the icon state in both cases, so a row rebound from selected to
			// unselected loses its check.
			mSelectView.setVisibility(View.VISIBLE);
		}else{
			mSelectView.setVisibility(View.GONE);
		}
	}

}
