/*
 * Stand-in for ShareSDK (not the real SDK), written from the app's callers.
 */
package cn.sharesdk.framework;

/**
 * The account a platform authorised: filled by Platform.showUser, cleared by removeAccount.
 */
public class PlatformDb {
	private String mToken;
	private long mExpiresTime;
	private String mUserId;
	private String mUserName;
	private String mUserIcon;

	void putAccount(String token, long expiresTime, String userId, String userName, String userIcon) {
		mToken = token;
		mExpiresTime = expiresTime;
		mUserId = userId;
		mUserName = userName;
		mUserIcon = userIcon;
	}

	public void removeAccount() {
		putAccount(null, 0, null, null, null);
	}

	public String getToken() {
		return mToken;
	}

	/** In milliseconds. */
	public long getExpiresTime() {
		return mExpiresTime;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getUserIcon() {
		return mUserIcon;
	}
}
