package com.garrora.kaoyanpro.util;

import android.content.Context;

import java.io.File;

/**
 * 应用缓存目录
 */
public class StorageUtils {

	/**
	 * 获取应用缓存目录下的子目录(不存在时创建)
	 * 
	 * Hands on to the image loader's StorageUtils: the dir is <app cache dir>/cacheDir, on the SD
	 * card when it is mounted and writable, else in internal storage. An empty cacheDir gives the
	 * cache dir itself, and the cache dir is returned when the sub dir can't be made.
	 */
	public File getIndividualCacheDirectory(Context context, String cacheDir) {
		return com.nostra13.universalimageloader.utils.StorageUtils
				.getIndividualCacheDirectory(context, cacheDir);
	}
}
