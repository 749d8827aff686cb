package com.daldaza.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.daldaza.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载更新的apk: execute(apkUrl) downloads it with a progress dialog, saves it in the cache
 * directory and hands it to the package installer. A failed download shows connect_server_fail;
 * cancelling the dialog stops the download.
 */
public class DownloadTask extends AsyncTask<String, Integer, File> {

	private static final int TIMEOUT = 15 * 1000;
	private static final String APK_NAME = "update.apk";
	private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

	private Context mContext;
	private ProgressDialog mProgressDialog;

	public DownloadTask(Context context) {
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		try {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setTitle(mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()));
			mProgressDialog.setMax(100);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			mProgressDialog.show();
		} catch (Exception e) {
			// A context that can no longer show windows downloads without the dialog.
			Logger.e("DownloadTask dialog", e);
			mProgressDialog = null;
		}
	}

	@Override
	protected File doInBackground(String... params) {
		if (params == null || params.length == 0 || TextUtils.isEmpty(params[0])) {
			return null;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		File apkFile = null;
		boolean isOk = false;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.e("DownloadTask response " + conn.getResponseCode());
				return null;
			}
			// -1 when the server sends no length; the dialog then shows no percentage.
			int total = conn.getContentLength();
			apkFile = new File(getDownloadDir(), APK_NAME);
			in = conn.getInputStream();
			out = new FileOutputStream(apkFile);
			byte[] buffer = new byte[8 * 1024];
			long done = 0;
			int lastPercent = -1;
			int len;
			while ((len = in.read(buffer)) != -1) {
				if (isCancelled()) {
					return null;
				}
				out.write(buffer, 0, len);
				done += len;
				int percent = total > 0 ? (int) (done * 100 / total) : -1;
				if (percent != lastPercent) {
					lastPercent = percent;
					publishProgress(percent);
				}
			}
			out.flush();
			// The installer runs as another app, so it must be able to read the file.
			apkFile.setReadable(true, false);
			isOk = true;
			return apkFile;
		} catch (IOException e) {
			Logger.e("DownloadTask", e);
			return null;
		} finally {
			close(in);
			close(out);
			if (conn != null) {
				conn.disconnect();
			}
			// A broken or cancelled download leaves no half apk behind.
			if (!isOk && apkFile != null) {
				apkFile.delete();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mProgressDialog == null || values == null || values.length == 0) {
			return;
		}
		if (values[0] < 0) {
			mProgressDialog.setIndeterminate(true);
		} else {
			mProgressDialog.setProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(File apkFile) {
		dismissDialog();
		if (apkFile == null) {
			Toast.makeText(mContext.getApplicationContext(), R.string.connect_server_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		// 安装apk
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), APK_MIME_TYPE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
			Logger.e("DownloadTask install", e);
		}
	}

	@Override
	protected void onCancelled() {
		dismissDialog();
	}

	/**
	 * The external cache directory, or the internal one when no external storage is mounted.
	 */
	private File getDownloadDir() {
		File dir = mContext.getExternalCacheDir();
		if (dir == null) {
			dir = mContext.getCacheDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private void dismissDialog() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			// The activity's window may already be gone.
		}
		mProgressDialog = null;
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
