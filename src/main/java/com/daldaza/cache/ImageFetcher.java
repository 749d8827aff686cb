package com.daldaza.cache;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * A bitmap fetcher of a fixed image size with a memory cache. Its owner pauses it while a list
 * flings (setPauseWork), lets running work end early once the screen pauses
 * (setExitTasksEarly), and closes the cache when the screen goes away. The app shows its images
 * through universal-image-loader, so nothing loads through it today.
 */
public class ImageFetcher {

	private int mImageWidth;
	private int mImageHeight;
	private ImageCache mImageCache;
	private boolean mExitTasksEarly = false;
	private boolean mPauseWork = false;
	private final Object mPauseWorkLock = new Object();

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	/**
	 * The cache lives as long as this fetcher, which its activity keeps; the FragmentManager is
	 * not needed to keep it.
	 */
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = new ImageCache(cacheParams);
	}

	/**
	 * Unpausing wakes any work waiting for it.
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				mPauseWorkLock.notifyAll();
			}
		}
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		// Work waiting on a pause must not keep a leaving screen waiting.
		if (exitTasksEarly) {
			setPauseWork(false);
		}
	}

	/**
	 * Empties the memory cache; a later addImageCache makes a new one.
	 */
	public void closeCache() {
		if (mImageCache != null) {
			mImageCache.clearCache();
			mImageCache = null;
		}
	}
}
