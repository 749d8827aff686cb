/*
 * Stand-in for ShareSDK (not the real SDK), written from the app's callers.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * A sharing platform. No service is reached: share, showUser and followFriend each answer the
 * listener once, later on the main thread, with onComplete and their action code.
 */
public abstract class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_FOLLOWING_USER = 6;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final PlatformDb mDb = new PlatformDb();
	private PlatformActionListener mListener;

	protected Platform(Context context) {
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return mDb;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void SSOSetting(boolean disabled) {
	}

	public void share(ShareParams params) {
		complete(ACTION_SHARE);
	}

	/** Authorises a stand-in account of this platform and answers with its user info. */
	public void showUser(String account) {
		String userId = "standin_" + getName().toLowerCase();
		mDb.putAccount("token_" + userId, System.currentTimeMillis() + 30L * 24 * 3600 * 1000, userId,
				getName() + " user", "");
		complete(ACTION_USER_INFOR);
	}

	public void followFriend(String account) {
		complete(ACTION_FOLLOWING_USER);
	}

	private void complete(final int action) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onComplete(Platform.this, action, new HashMap<String, Object>());
				}
			}
		});
	}

	/** What to share; the platforms' own ShareParams extend it. */
	public static class ShareParams {
		private String mTitle;
		private String mTitleUrl;
		private String mText;
		private String mImageUrl;
		private String mSite;
		private String mSiteUrl;
		private String mComment;
		private String mUrl;
		private int mShareType;

		public void setTitle(String title) {
			mTitle = title;
		}

		public void setTitleUrl(String titleUrl) {
			mTitleUrl = titleUrl;
		}

		public void setText(String text) {
			mText = text;
		}

		public void setImageUrl(String imageUrl) {
			mImageUrl = imageUrl;
		}

		public void setSite(String site) {
			mSite = site;
		}

		public void setSiteUrl(String siteUrl) {
			mSiteUrl = siteUrl;
		}

		public void setComment(String comment) {
			mComment = comment;
		}

		public void setUrl(String url) {
			mUrl = url;
		}

		public void setShareType(int shareType) {
			mShareType = shareType;
		}
	}
}
