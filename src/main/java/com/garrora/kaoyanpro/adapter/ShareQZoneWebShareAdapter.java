/*
 * Restyles the ShareSDK QZone web share page. onCreate hides the stock title bar and zoom, then
 * puts the app's own title bar with the QQ authorize text at the top of the body. It also slides
 * the page in from the right. Taps on the custom back controls are forwarded to the hidden stock
 * back button, so closing still uses the library's handling.
 */
package com.garrora.kaoyanpro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.tencent.qzone.QZoneWebShareAdapter;

import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.util.TimeUtil;

public class ShareQZoneWebShareAdapter extends QZoneWebShareAdapter implements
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
		// Index 0 places the custom title above the web content inside the body's first linear
		// layout.
		llBody.addView(mTitleView, 0);
		mTitle.setText(getActivity()
				.getString(R.string.thirdpart_authorize_QQ_string));
		mTitleView.findViewById(R.id.sharesdk_login_leftbutton_image)
				.setOnClickListener(this);
		mTitleView.findViewById(R.id.sharesdk_login_backlayout)
				.setOnClickListener(this);
		View rv = (View) getBodyView().getParent();
		// X starts one own width to the right and ends at 0 over 300 ms with Y fixed, so the page
		// slides in from the right.
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0f);
		ta.setDuration(300);
		rv.setAnimation(ta);
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are ignored.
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
