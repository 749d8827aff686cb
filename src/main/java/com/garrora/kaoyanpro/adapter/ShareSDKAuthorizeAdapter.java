/*
 * Customizes the ShareSDK authorization page for any platform. It hides the ShareSDK logo, stock
 * title bar, zoom and built-in pop-up animation, and inserts the app's own title bar at the top of
 * the body. A slide-in from the right replaces the pop-up animation. The title is the platform
 * name unless the platform has its own string, and back taps go to the hidden stock back button.
 */
package com.garrora.kaoyanpro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.util.TimeUtil;

public class ShareSDKAuthorizeAdapter extends AuthorizeAdapter implements
		View.OnClickListener {
	private TextView mTitle;
	private View mTitleView;

	@Override
	public void onCreate() {
		hideShareSDKLogo();
		getTitleLayout().setVisibility(View.GONE);
		getWebBody().getSettings().setSupportZoom(false);
		mTitleView = LayoutInflater.from(getActivity()).inflate(
				R.layout.sharesdk_login_title, null);
		mTitle = (TextView) mTitleView.findViewById(R.id.sharesdk_login_Title);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mTitleView.setLayoutParams(lp);
		LinearLayout llBody = (LinearLayout) getBodyView().getChildAt(0);
		llBody.addView(mTitleView, 0);
		// The raw platform name is the default title; the checks below override it for Sina Weibo,
		// Renren and QZone, and since these names differ at most one matches.
		mTitle.setText(getPlatformName());
		if (getPlatformName().equals(SinaWeibo.NAME)) {
			mTitle.setText(getActivity().getString(
					R.string.thirdpart_authorize_SINA_string));
		}
		if (getPlatformName().equals(Renren.NAME)) {
			mTitle.setText(getActivity().getString(
					R.string.thirdpart_authorize_RENREN_string));
		}
		if (getPlatformName().equals(QZone.NAME)) {
			mTitle.setText(getActivity()
					.getString(R.string.thirdpart_authorize_QQ_string));
		}
		mTitleView.findViewById(R.id.sharesdk_login_leftbutton_image)
				.setOnClickListener(this);
		mTitleView.findViewById(R.id.sharesdk_login_backlayout)
				.setOnClickListener(this);
		// The library's pop-up animation is switched off so only the slide-in below plays.
		disablePopUpAnimation();
		View rv = (View) getBodyView().getParent();
		// X goes from one own width to the right to 0 in 300 ms with Y fixed, a slide-in from the
		// right edge.
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
				0.f, Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 0f);
		ta.setDuration(300);
		rv.setAnimation(ta);
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are ignored so back fires once.
		if(TimeUtil.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.sharesdk_login_leftbutton_image:
		case R.id.sharesdk_login_backlayout: {
			// Clicking the hidden stock back button reuses the library's back handling, since the
			// visible title bar is the custom one.
			getTitleLayout().getBtnBack().performClick();
		}
			break;
			
		default:
			break;
		}
	}
}
