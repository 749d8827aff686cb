/*
 * Shows one page of the splash guide. newInstance stores a drawable resource id in the arguments,
 * and onCreateView reads it back. onActivityCreated then puts that image into the layout and shows
 * the finish button only when the id equals the last entry of
 * GuideFragmentPagerAdapter.GUIDE_IMAGES. Tapping the button reports true to the hosting
 * SplashActivity. Any exception during setup reports false instead.
 */
package com.garrora.kaoyanpro.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.adapter.GuideFragmentPagerAdapter;

public class GuideImageFragment extends Fragment implements View.OnClickListener {

	/**
	 * Filled from the arguments in onCreateView, which runs before onActivityCreated uses it.
	 */
	private int mDrawableResId = 0;
	private ImageView mGuidFinish;

	public static GuideImageFragment newInstance(int id) {
		Bundle bundle = new Bundle();
		// This key must match the one read by getInt in onCreateView.
		bundle.putInt("mDrawableResId", id);
		final GuideImageFragment frag = new GuideImageFragment();
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mDrawableResId = getArguments().getInt("mDrawableResId");
		// Inflated with a null parent, so the view is not attached to the container here.
		return inflater.inflate(R.layout.fragment_guide_image, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			ImageView newGuideIV = (ImageView) getView().findViewById(
					R.id.fragment_guide_image);
			newGuideIV.setImageResource(mDrawableResId);

			int guideImagesCount = GuideFragmentPagerAdapter.GUIDE_IMAGES.length;

			final View rootlayout = getView().findViewById(
					R.id.fragment_guide_rootlayout);
			rootlayout.setBackgroundResource(R.color.guide_background_color);

			mGuidFinish = (ImageView) getView().findViewById(
					R.id.activity_splash_guidfinish);
			mGuidFinish.setOnClickListener(this);

			// The button is hidden by default and shown only on the last page. With three guide
			// images, only the id at index 2 shows it.
			mGuidFinish.setVisibility(View.GONE);
			// If GUIDE_IMAGES were empty, the index would be -1 and throw, which lands in the
			// catch below.
			if (mDrawableResId == GuideFragmentPagerAdapter.GUIDE_IMAGES[guideImagesCount - 1]) {
				mGuidFinish.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {

			// Any failure, such as a missing view, a bad cast or a bad index, ends the guide with
			// false.
			guideFinish(false);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_splash_guidfinish:
			guideFinish(true);
			break;
		default:
			break;
		}
	}

	private void guideFinish(boolean isSuccesed) {
		SplashActivity parentActivity = (SplashActivity) getActivity();
		// getActivity is null once the fragment is detached, and then nothing is reported.
		if (parentActivity != null) {
			parentActivity.guideFinish(isSuccesed);
		}
	}
}
