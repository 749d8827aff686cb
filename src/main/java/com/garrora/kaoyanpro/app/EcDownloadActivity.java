/*
 * Shows one image whose URL comes from PicUtil.getDownloadEWMUrl. The image is loaded through
 * Universal Image Loader with memory and disk caching, under a title bar whose left button goes
 * back.
 */
package com.garrora.kaoyanpro.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daldaza.BaseSwipeActivity;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.util.PicUtil;
import com.garrora.kaoyanpro.widget.MyAppTitle;

/**
 *下载页面，显示下载二维码
 */
public class EcDownloadActivity extends BaseSwipeActivity {

	private ImageView mErweimaImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initLayout();
		init();
		setMyAppTitle();
		titleStrValue = getString(R.string.ec_download_title_string);
	}

	private void initLayout() {
		// The layout is set here, so initLayout must run before init and setMyAppTitle look up
		// their views.
		setContentView(R.layout.activity_ec_down);
		mErweimaImg = (ImageView) findViewById(R.id.download_erweima_img);
	}
	
	private void init() {
		String imgUrl = new PicUtil(this).getDownloadEWMUrl();
		// Cancels any load still bound to this ImageView, so an earlier request cannot overwrite
		// the new image.
		ImageLoader.getInstance().cancelDisplayTask(mErweimaImg);
		// One placeholder drawable is used for loading, for an empty URL and for a failed
		// download, so the view shows it in each of those cases.
		DisplayImageOptions optons = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.showImageOnLoading(R.drawable.melrinia_userinfo_header)
				.showImageForEmptyUri(R.drawable.melrinia_userinfo_header)
				.showImageOnFail(R.drawable.melrinia_userinfo_header).build();
		ImageLoader.getInstance().displayImage(imgUrl, mErweimaImg, optons);
	}
	/**
	 * 设置头部
	 * */
	private MyAppTitle mNewAppTitle;
	private void setMyAppTitle() {
		mNewAppTitle = (MyAppTitle) this.findViewById(R.id.myNewAppTitle);
		mNewAppTitle.initViewsVisible(true, false, true, false, true);
		mNewAppTitle.setRightButtonTitleOrImage(true, Constant.BLANK, 0);
		mNewAppTitle.setAppTitle(getString(R.string.ec_download_title_string));
		mNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {

			@Override
			public void onLeftButtonClick(View v) {
				onBackPressed();
			}
		});
	}
}
