package com.daldaza.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The memory cache of an ImageFetcher: bitmaps kept in an LRU map whose size is a share of the
 * app's heap.
 */
public class ImageCache {

	// Default memory cache size in kilobytes, used when no share of the heap is set.
	private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 5;

	private LruCache<String, Bitmap> mMemoryCache;

	ImageCache(ImageCacheParams cacheParams) {
		mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counted in kilobytes, like the cache size; an entry is at least 1.
				int size = bitmap.getByteCount() / 1024;
				return size == 0 ? 1 : size;
			}
		};
	}

	void clearCache() {
		mMemoryCache.evictAll();
	}

	public static class ImageCacheParams {
		int memCacheSize = DEFAULT_MEM_CACHE_SIZE;

		/**
		 * The directory name is the one a disk cache would use under the cache directory; this
		 * cache keeps bitmaps in memory only.
		 */
		public ImageCacheParams(Context context, String diskCacheDirectoryName) {
		}

		/**
		 * Sets the memory cache to this share of the app's maximum heap, e.g. 0.25f for a quarter.
		 * 
		 * @throws IllegalArgumentException below 0.01 or above 0.8
		 */
		public void setMemCacheSizePercent(float percent) {
			if (percent < 0.01f || percent > 0.8f) {
				throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
			}
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
