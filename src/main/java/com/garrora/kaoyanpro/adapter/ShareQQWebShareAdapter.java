/*
 * Restyles the ShareSDK QQ web share page. onCreate hides the stock title bar, turns off zoom,
 * inflates the app's own title layout with the QQ authorize text and wires its back controls. It
 * then slides the page in from the right. Taps on those back controls are forwarded to the hidden
 * stock back button, so closing goes through the library's own handling.
 */
package com.garrora.kaoyanpro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQWebShareAdapter;

import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.util.TimeUtil;

public class ShareQQWebShareAdapter extends QQWebShareAdapter implements
		View.OnClickListener {

	private TextView mTitle;
	private View mTitleView;

	@Override
	public void onCreate() {
		super.onCreate();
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
		mTitle.setText(getActivity()
				.getString(R.string.thirdpart_authorize_QQ_string));
		mTitleView.findViewById(R.id.sharesdk_login_leftbutton_image)
				.setOnClickListener(this);
		mTitleView.findViewById(R.id.sharesdk_login_backlayout)
				.setOnClickListener(this);
		View rv = (View) getBodyView().getParent();
		// X moves from one own width to the right back to 0 over 300 ms while Y stays fixed,
		// giving a slide-in from the right edge.
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0f);
		ta.setDuration(300);
		rv.setAnimation(ta);
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are ignored, so one gesture triggers back only once.
		if (TimeUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.sharesdk_login_leftbutton_image:
		case R.id.sharesdk_login_backlayout: {
			getTitleLayout().getBtnBack().performClick();
		}
			break;

		default:
			break;
		}
	}
}
