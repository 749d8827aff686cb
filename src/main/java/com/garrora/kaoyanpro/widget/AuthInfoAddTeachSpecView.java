/*
 * Shows one MajorModel's name as a row with a delete icon. Taps on either part are debounced and
 * then forwarded, with this view as the argument, to the listener set through
 * setViewClickListener. The base-class constructor runs initLayout before initViewsDate, so the
 * child views exist before the name is bound. getBindMajor exposes the bound model so callers can
 * tell which major a row holds.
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
import com.garrora.kaoyanpro.util.TimeUtil;

public class AuthInfoAddTeachSpecView extends BaseCustomView implements View.OnClickListener{

	/**
	 * These fields have no initializers, so values assigned during the super constructor's
	 * initLayout and initViewsDate calls are not reset afterwards.
	 */
	private MajorModel majorModel;
	private AuthInfoAddTeachSpecItemListener mListener;
	private TextView mName;
	private ImageView mDel;
	
	public interface AuthInfoAddTeachSpecItemListener{
		void onNameClick(AuthInfoAddTeachSpecView views);
		void onDelClick(AuthInfoAddTeachSpecView views);
	}
	
	public AuthInfoAddTeachSpecView(Context context,
			BaseDataProvider paramDataProvider) {
		super(context, paramDataProvider);
	}

	@Override
	public void initLayout() {
		LayoutInflater.from(mContext).inflate(R.layout.view_authinfo_target_teach_spec_layout, this);
		mName = (TextView) findViewById(R.id.authinfotarget_canteach_spec);
		mDel = (ImageView) findViewById(R.id.authinfotarget_canteach_spec_del);
		mName.setOnClickListener(this);
		mDel.setOnClickListener(this);
	}

	@Override
	public void initViewsDate() {
		// With a null provider the text keeps its layout value and getBindMajor returns null.
		if(mDataProvider != null){
			majorModel = (MajorModel) mDataProvider;
			mName.setText(majorModel.name);
		}
	}

	@Override
	public void onClick(View v) {
		// Taps that come too quickly after the previous one, as judged by TimeUtil, are dropped
		// before any dispatch.
		if(TimeUtil.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.authinfotarget_canteach_spec:
			if(mListener != null){
				mListener.onNameClick(this);
			}
			break;
		case R.id.authinfotarget_canteach_spec_del:
			if(mListener != null){
				mListener.onDelClick(this);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fires the name callback directly, without the double-click check, so code can trigger it
	 * without a touch.
	 */
	public void performAddClick(){
		if(mListener != null){
			mListener.onNameClick(this);
		}
	}
	
	/**
	 * 设置控件点击事件监听器
	 */
	public void setViewClickListener(AuthInfoAddTeachSpecItemListener paramListener){
		// Only one listener is kept; setting a new one replaces the old.
		mListener = paramListener;
	}
	
	/**
	 * 获得绑定的专业
	 */
	public MajorModel getBindMajor(){
		return majorModel;
	}
	
	/**
	 * 设置删除按钮是否可见
	 */
	public void setDelVisibility(boolean isVisibile){
		// GONE rather than INVISIBLE, so a hidden icon takes no layout space.
		if(isVisibile){
			mDel.setVisibility(View.VISIBLE);
		}else{
			mDel.setVisibility(View.GONE);
		}
	}
}
