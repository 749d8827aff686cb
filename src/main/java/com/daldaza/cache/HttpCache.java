package com.daldaza.cache;

import android.content.Context;
import android.text.TextUtils;

import com.daldaza.util.Helper;
import com.daldaza.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * URL to JSON cache, one file per URL in the app's cache directory. Online (networkAvailable
 * true) only an entry younger than EXPIRE_TIME is returned, so an older one makes the caller ask
 * the server; offline any stored entry is returned. null means nothing usable is stored.
 */
public class HttpCache {

	private static final long EXPIRE_TIME = 5 * 60 * 1000;
	private static final String CACHE_DIR_NAME = "http_cache";

	private File mCacheDir;

	public HttpCache(Context context) {
		mCacheDir = new File(context.getCacheDir(), CACHE_DIR_NAME);
	}

	/**
	 * Replaces the entry of this URL and restarts its age. An empty URL or a null json is not
	 * stored.
	 */
	public synchronized void set(String url, String json) {
		if (TextUtils.isEmpty(url) || json == null) {
			return;
		}
		if (!mCacheDir.exists() && !mCacheDir.mkdirs()) {
			Logger.e("HttpCache: cannot create " + mCacheDir);
			return;
		}
		File file = getCacheFile(url);
		File tmpFile = new File(mCacheDir, file.getName() + ".tmp");
		OutputStream out = null;
		try {
			out = new FileOutputStream(tmpFile);
			out.write(json.getBytes("UTF-8"));
			out.close();
			out = null;
			// Written aside first, so a reader never sees half an entry.
			if (!tmpFile.renameTo(file)) {
				file.delete();
				tmpFile.renameTo(file);
			}
		} catch (IOException e) {
			Logger.e("HttpCache set", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			tmpFile.delete();
		}
	}

	/**
	 * Any stored entry, however old (the fallback after a failed request).
	 */
	public String get(String url) {
		return get(url, false);
	}

	public synchronized String get(String url, boolean networkAvailable) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		File file = getCacheFile(url);
		if (!file.isFile()) {
			return null;
		}
		if (networkAvailable && System.currentTimeMillis() - file.lastModified() > EXPIRE_TIME) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			Logger.e("HttpCache get", e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * BaseHttpClient ends every URL with a changing _t=<millis> parameter; the key leaves it out,
	 * so "/list?_t=1" and "/list?_t=2" and "/list" share one entry.
	 */
	private File getCacheFile(String url) {
		String key = url.replaceFirst("[?&]_t=\\d*$", "");
		return new File(mCacheDir, Helper.md5(key));
	}
}
