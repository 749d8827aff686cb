/*
 * A text line with a spacer view below it, where a selected state shows as faux-bold text plus a
 * visible spacer. It is built through BaseCustomView, but initViewsDate does nothing, so the
 * provider is ignored and text arrives only through setTextViewContent.
 */
package com.garrora.kaoyanpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.BaseDataProvider;

public class CustomTextviewWithEmptyLine extends BaseCustomView {
	
	private TextView textView;
	private View emptyView;

	public CustomTextviewWithEmptyLine(Context context, AttributeSet attrs,
			BaseDataProvider paramDataProvider) {
		super(context, attrs, paramDataProvider);
	}

	public CustomTextviewWithEmptyLine(Context context,
			BaseDataProvider paramDataProvider) {
		super(context, paramDataProvider);
	}

	public CustomTextviewWithEmptyLine(Context context, AttributeSet attrs) {
		// The XML constructor passes a null provider, which is fine because the data hook reads
		// nothing.
		super(context, attrs, null);
	}

	@Override
	public void initLayout() {
		LayoutInflater inflate = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.customtextviewwithemptyline, this);
		textView = (TextView) findViewById(R.id.customtextviewwithemptyline_textview);
		emptyView = findViewById(R.id.customtextviewwithemptyline_emptyview);
	}

	@Override
	public void initViewsDate() {

	}

	public void setTextViewContent(String string) {
        textView.setText(string);
    }
	
	public void setIsSelected(boolean b){
		if(b){
			// Fake bold changes the TextView's Paint rather than a view property, which is why the
			// view is invalidated after both branches.
			textView.getPaint().setFakeBoldText(true);
			emptyView.setVisibility(View.VISIBLE);
		}else{
			textView.getPaint().setFakeBoldText(false);
			emptyView.setVisibility(View.GONE);
		}
		// postInvalidate schedules a redraw and can be called from any thread.
		textView.postInvalidate();
	}
	

}
