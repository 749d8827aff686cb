/*
 * Gives the pager one image fragment per entry in a fixed array of resource ids; with the array
 * empty as declared, the pager shows no pages.
 */
package com.garrora.kaoyanpro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garrora.kaoyanpro.app.GuideImageFragment;

public class GuideFragmentPagerAdapter extends FragmentPagerAdapter{

	public static final int[] GUIDE_IMAGES = new int[]{ };
	
	public GuideFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// getCount bounds position to 0 through length minus 1, so the index stays valid.
		return GuideImageFragment.newInstance(GuideFragmentPagerAdapter.GUIDE_IMAGES[position]);
	}

	@Override
	public int getCount() {
		return GuideFragmentPagerAdapter.GUIDE_IMAGES.length;
	}

}
