/*
 * Shows a pager of full-size images from a URL array passed in the intent and lets the user save
 * the one on screen to external storage. Saving copies the image's file out of Universal Image
 * Loader's disk cache in an AsyncTask rather than downloading it again, then asks the media
 * scanner to index it. successSet records URLs already saved, so a repeat tap only shows the
 * success toast. initViews must run before init, because init sets up the pager that initViews
 * looks up.
 */
package com.garrora.kaoyanpro.app;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.daldaza.BaseActivity;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.adapter.ShowImageAdapter;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.util.VersionUtil;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.CustomViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * 
 * 点击网络图片之后显示大图Activity
 * 
 * 
 */
public class ShowImageActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton backBtn;
	private Button saveBtn;
	private CustomViewPager viewPager;
	private ShowImageAdapter imageAdapter;
	private List<String> urlItems;

	public static String SHOWIMAGEACTIVITY_IMAGES = "showimageactivity_images";
	public static String SHOWIMAGEACTIVITY_NOWSRC = "showimageactivity_nowsrc";

	/**
	 * Filled by SaveImageTask on success or when the target file already exists; cleared in init.
	 */
	private HashSet<String> successSet = new HashSet<String>(); // save success
																// record

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		init();
		titleStrValue = getString(R.string.activity_showimage_title_string);
	}

	private void initViews() {
		setContentView(R.layout.activity_showbigimage);
		backBtn = (ImageButton) findViewById(R.id.showimageactivity_backbutton);
		saveBtn = (Button) findViewById(R.id.showimageactivity_savebutton);
		viewPager = (CustomViewPager) findViewById(R.id.showimageactivity_viewer);

		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
	}

	private void init() {
		String[] urls = getIntent().getStringArrayExtra(SHOWIMAGEACTIVITY_IMAGES);
		String nowsrc = getIntent().getStringExtra(SHOWIMAGEACTIVITY_NOWSRC);

		urlItems = new ArrayList<String>();
		Collections.addAll(urlItems, urls);

		imageAdapter = new ShowImageAdapter(this, urlItems);
		// Keeps up to three pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(imageAdapter);
		
		int nowPosition = urlItems.indexOf(nowsrc); // 当前地址不在列表中时显示第一张
		if (nowPosition == -1) {
			nowPosition = 0;
		}
		viewPager.setCurrentItem(nowPosition);

		VersionUtil.setViewGroupOverScrollMode(viewPager,
				View.OVER_SCROLL_NEVER);

		successSet.clear(); // 清空成功记录
	}

	@Override
	public void onClick(View v) {
		if (!TimeUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.showimageactivity_backbutton:
				onBackPressed();
				break;

			case R.id.showimageactivity_savebutton:
				saveImage();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * save current viewitem
	 */
	private void saveImage() {
		// The pager position indexes urlItems, so the list must stay in the adapter's order.
		int positon = viewPager.getCurrentItem();
		String imgUrl = urlItems.get(positon);

		// Checked in order: storage not mounted, URL already saved, otherwise start the copy task.
		if (!IsCanUseSdCard()) {
			CustomToast.makeText(ShowImageActivity.this, "SD卡不可用", 1000);
		} else if (successSet.contains(imgUrl)) { // 避免多次存储
			CustomToast.makeText(ShowImageActivity.this,
					getString(R.string.activity_showimage_savesuccess_string),
					1000);
		} else {
			SaveImageTask saveTask = new SaveImageTask();
			saveTask.execute(new String[] { imgUrl });
		}
	}

	/**
	 * True only when the external storage state equals MEDIA_MOUNTED; any exception counts as
	 * unusable.
	 */
	public boolean IsCanUseSdCard() {
		try {
			return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private class SaveImageTask extends AsyncTask<String, Void, File> {
		@Override
		protected File doInBackground(String... params) {
			String urlStr = params[0];
			// No separator is added between the storage root, Constant.DOWNLOAD_IMAGE_DIR and the
			// file name; the strings are joined as given.
			String imagePath = Environment
					.getExternalStorageDirectory()
					+ Constant.DOWNLOAD_IMAGE_DIR;
			File dirFile = new File(imagePath);
			if (!dirFile.exists()) {
				try {
					dirFile.mkdirs();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String imageName = getUrlImageName(urlStr);
			File f = new File(imagePath + imageName);
			// A file of the same name already in place counts as saved and is returned as success
			// without copying.
			if (f.exists()) {
				successSet.add(urlStr);
			} else {
				// 从图片缓存中复制
				File file = DiskCacheUtils.findInCache(urlStr, ImageLoader
						.getInstance().getDiscCache());
				// If the image was never cached, nothing is copied, and the null result makes
				// onPostExecute show the failure toast.
				if (file == null) {
					f = null;
				} else {
					try {
						int byteread = 0;
						FileInputStream isFrom = new FileInputStream(file); // 读取原文件字节数组
						FileOutputStream osTo = new FileOutputStream(f);
						byte[] tempByte = new byte[1024];
						// Copies in 1024-byte chunks until read returns -1 at end of file.
						while ((byteread = isFrom.read(tempByte)) > 0) {
							osTo.write(tempByte, 0, byteread);
						}
						osTo.flush();
						isFrom.close();
						osTo.close();
						successSet.add(urlStr);
					} catch (IOException e) {
						// A part-written copy would later count as saved, so it goes.
						f.delete();
						f = null;
						e.printStackTrace();
					}
				}
			}
			return f;
		}

		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);
			// A non-null result is the saved file; the scan broadcast makes it show up in the
			// media store.
			if (result != null) {
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(result);
				intent.setData(uri);
				ShowImageActivity.this.sendBroadcast(intent);
				CustomToast.makeText(ShowImageActivity.this,
						getString(R.string.activity_showimage_savesuccess_string),
						1000);
			} else {
				CustomToast.makeText(ShowImageActivity.this,
						getString(R.string.activity_showimage_savefail_string),
						1000);
			}
		}
	}

	/**
	 * 根据地址生成图片文件名
	 */
	private String getUrlImageName(String url) {
		String imageName = "";
		// The text after the last slash is kept only when the URL ends in a known extension.
		imageName = url.substring(url.lastIndexOf("/") + 1);
		if (!isHaveExtraName(url)) { // 最后加上.jpg
			// Otherwise the name is the decimal hashCode plus .jpg: %1$-16d left-justifies it to
			// 16 characters and trim removes the padding, so a hash of -42 becomes -42.jpg.
			int hashKey = url.hashCode();
			imageName = (String.format("%1$-16d", hashKey)).trim() + ".jpg";
		}
		return imageName;
	}

	private boolean isHaveExtraName(String url) {
		// Only all-lowercase or all-uppercase .jpg and .png endings match; .jpeg or .Png fall back
		// to the hash name.
		return url.endsWith(".jpg") || url.endsWith(".JPG")
				|| url.endsWith(".png") || url.endsWith(".PNG");
	}
}
