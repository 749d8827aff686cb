/*
 * Opens a share menu over a transparent screen and hands the chosen platform's share to
 * ShareSDKUtil. The title, URL, image and text come from intent extras in init(), and the popup
 * appears on the first window focus. WeChat, QZone and QQ share at once. Sina and Renren first
 * collect text in ShareEditActivity and share from onActivityResult. Each platform result reaches
 * this class's PlatformActionListener callbacks, which queue a Message for handleMessage.
 * handleMessage shows a toast, hides progress and finishes.
 */
package com.garrora.kaoyanpro.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.mob.tools.utils.UIHandler;
import com.daldaza.BaseActivity;
import com.daldaza.util.Logger;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.util.ShareSDKUtil;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.SelectSharePopupWindow;

import java.util.HashMap;

/**
 * 
 * 用于分享的activity
 * 
 * 
 */
public class ShareActivity extends BaseActivity implements Handler.Callback,
		PlatformActionListener {

	/**
	 * Both are set to this activity in init(); the popup, the share helper and the edit-screen
	 * launch all go through them.
	 */
	private BaseActivity mBaseActivity;
	private PlatformActionListener paListener;
	private SelectSharePopupWindow menuWindow; // 自定义的弹出框类

	/**
	 * Limits onWindowFocusChanged to opening the share menu on the first gain of focus only, not
	 * again when focus comes back from another window.
	 */
	private boolean isDoShareOperate = false;
	private String shareTitle = "";
	private String shareUrl = "";
	private String imageUrl = "";
	private String shareText = "";
	/**
	 * Image actually passed to the share helper: set on each menu click, with the default image
	 * when imageUrl is empty. doSinaShare and doRENRENShare read it later, after the edit screen
	 * returns.
	 */
	private String tempImageUrl = imageUrl;

	/**
	 * Intent extra keys read by init(); title and URL are required, image and text are optional.
	 */
	public static final String SHARE_TITLE = "SHARE_TITLE";
	public static final String SHARE_URL = "SHARE_URL";
	public static final String SHARE_IMAGEURL = "SHARE_IMAGEURL";
	public static final String SHARE_TEXT = "SHARE_TEXT";

	/**
	 * Request codes for ShareEditActivity; onActivityResult matches them to choose Sina or Renren.
	 */
	public static final int GO_SHARECONTENT_SINA = 10101;
	public static final int GO_SHARECONTENT_RENREN = 20202;
	/**
	 * Outcome codes carried in Message.arg1 from the listener callbacks to handleMessage.
	 */
	private static final int DO_SHARE_CANCLE = 1;
	private static final int DO_SHARE_COMPLETE = 2;
	private static final int DO_SHARE_ERROR = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		init();
		getStatusTip().setLoadingBackgroud(android.R.color.transparent);
		titleStrValue = getString(R.string.activity_sharecontent_title_string);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// when window become visible and not doshareopertate yet
		if (hasFocus && (!isDoShareOperate)) {
			isDoShareOperate = true;
			// The popup is anchored to the root view, so it is shown only once the window has
			// focus and the view is attached, not in onCreate.
			doShare(R.id.activity_share_rootview, shareTitle, shareText,
					shareUrl, imageUrl);
		}
	}

	private void init() {
		shareTitle = getIntent().getStringExtra(SHARE_TITLE);
		shareUrl = getIntent().getStringExtra(SHARE_URL);
		imageUrl = getIntent().getStringExtra(SHARE_IMAGEURL);
		shareText = getIntent().getStringExtra(SHARE_TEXT);

		// Without a title or URL there is nothing to share, so a toast is shown and the activity
		// is asked to finish.
		if (TextUtils.isEmpty(shareTitle) || TextUtils.isEmpty(shareUrl)) {
			CustomToast.makeText(this, "数据错误", 1000);
			finish();
		}

		// A missing image falls back to the app's default share image.
		if (TextUtils.isEmpty(imageUrl)) {
			imageUrl = Constant.URL_SHARE_DEFAULT_IMAGE;
		}

		this.mBaseActivity = this;
		this.paListener = this;
	}

	/**
	 * 在{@link PlatformActionListener#onComplete}时返回
	 */
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Logger.e("action:" + action);
		// Packs the outcome into a Message (arg1 outcome, arg2 action, obj platform) and passes it
		// to UIHandler, which delivers it to handleMessage. onError and onCancel use the same
		// layout.
		Message msg = new Message();
		msg.arg1 = DO_SHARE_COMPLETE;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * 在{@link PlatformActionListener#onError}时执行
	 */
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Logger.e("action:" + action);
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = DO_SHARE_ERROR;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * 在{@link PlatformActionListener#onCancel}时执行
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		Logger.e("action:" + action);
		Message msg = new Message();
		msg.arg1 = DO_SHARE_CANCLE;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * 分析分享完成之后提示信息
	 */
	@Override
	public boolean handleMessage(Message msg) {
		String tipStr = "";
		// Only arg1 is read, and any other value leaves tipStr empty. Every outcome hides the
		// progress indicator and closes the activity.
		switch (msg.arg1) {
		case DO_SHARE_CANCLE:
			tipStr = getString(R.string.info_operate_cancle_tip_string);
			break;
		case DO_SHARE_COMPLETE:
			tipStr = getString(R.string.info_operate_success_tip_string);
			break;
		case DO_SHARE_ERROR:
			tipStr = getString(R.string.info_operate_faile_tip_string);
			break;
		}
		CustomToast.makeText(mBaseActivity, tipStr, 1000);
		getStatusTip().hideProgress();
		finish();
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// to do nothing
	}

	public void doShare(int rootLayoutId, String shareTitle, String shareText,
			String shareUrl, String imageUrl) {
		// Overwrites the fields so that the click handler and the later Sina/Renren steps use the
		// values passed here.
		this.imageUrl = imageUrl;
		this.shareText = shareText;
		this.shareTitle = shareTitle;
		this.shareUrl = shareUrl;
		Logger.e("imageUrl:" + imageUrl + "shareText:" + shareText
				+ "shareTitle:" + shareTitle + "shareUrl:" + shareUrl);
		// 实例化SelectSharePopupWindow
		menuWindow = new SelectSharePopupWindow(mBaseActivity, itemsOnClick);
		// 显示窗口
		menuWindow
				.showAtLocation((View) mBaseActivity.findViewById(rootLayoutId),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 关闭popupwindow
			menuWindow.dismiss();
			// Quick repeat taps are ignored, but the popup has already been dismissed above either
			// way.
			if (!TimeUtil.isFastDoubleClick()) {
				tempImageUrl = imageUrl; // 不进行处理
				if (TextUtils.isEmpty(imageUrl)) {
					tempImageUrl = Constant.URL_SHARE_DEFAULT_IMAGE;
				}
				ShareSDKUtil ssu = new ShareSDKUtil();

				switch (v.getId()) {

				case R.id.share_select_wechat: // 微信
					// Direct platforms show progress at once; handleMessage hides it when the
					// listener reports back.
					getStatusTip().showProgress();
					ssu.doWeChatShare(mBaseActivity, paListener, 4, shareTitle,
							shareText, null, tempImageUrl, shareUrl);
					break;

				case R.id.share_select_wechatm: // 微信朋友圈
					getStatusTip().showProgress();
					ssu.doWeChatMShare(mBaseActivity, paListener, 4,
							shareTitle, shareText, null, tempImageUrl, shareUrl);
					break;

				case R.id.share_select_qzome: // qq空间
					getStatusTip().showProgress();
					ssu.doQZoneShare(mBaseActivity, paListener, shareTitle,
							shareUrl, shareText, tempImageUrl, null, "考研网",
							shareUrl);
					break;

				case R.id.share_select_qq: // qq
					getStatusTip().showProgress();
					ssu.doQQShare(mBaseActivity, paListener, shareTitle,
							shareUrl, shareText, tempImageUrl, null);
					break;

				// Sina's edit screen is prefilled with the title, while Renren's starts empty;
				// sharing goes on in onActivityResult.
				case R.id.share_select_sina: // 新浪微博
					// 录入一下微博内容
					Intent sinaIntent = new Intent(mBaseActivity,
							ShareEditActivity.class);
					sinaIntent.putExtra(ShareEditActivity.SHARE_CONTENT,
							shareTitle);
					mBaseActivity.startActivityForResult(sinaIntent,
							ShareActivity.GO_SHARECONTENT_SINA);
					break;

				case R.id.share_select_renren: // 人人网
					// 录入一下人人网内容
					Intent renrenIntent = new Intent(mBaseActivity,
							ShareEditActivity.class);
					mBaseActivity.startActivityForResult(renrenIntent,
							ShareActivity.GO_SHARECONTENT_RENREN);
					break;

				case R.id.share_select_cancle:
				case R.id.pop_top_layout:
					// finish runs in finally, so the activity closes even if dismissing the popup
					// a second time throws.
					try {
						menuWindow.dismiss();
					} catch (Exception e) {
					} finally {
						finish();
					}
					break;

				default:
					break;
				}
			}
		}

	};

	/**
	 * Relies on tempImageUrl having been set by the menu click that opened the edit screen.
	 */
	private void doSinaShare(String content) {
		ShareSDKUtil ssu = new ShareSDKUtil();
		ssu.doSinaShare(mBaseActivity, paListener, content, tempImageUrl, null);
		getStatusTip().showProgress();
	}

	private void doRENRENShare(String content) {
		ShareSDKUtil ssu = new ShareSDKUtil();
		ssu.doRenRenShare(mBaseActivity, paListener, shareTitle, shareUrl,
				shareText, tempImageUrl, null, content);
		getStatusTip().showProgress();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as leaving the edit screen with back, ends this
		// activity without sharing.
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}

		String content = "";
		switch (requestCode) {

		case GO_SHARECONTENT_SINA:
			// 1:分享到sina
			content = data
					.getStringExtra(ShareEditActivity.SHARE_CONTENT);
			// The URL is appended straight after the text with no separator: content "abc" and
			// shareUrl "xyz" give "abcxyz".
			content = content + shareUrl;
			doSinaShare(content);
			break;

		case GO_SHARECONTENT_RENREN:
			// 2:人人网图片分享
			content = data
					.getStringExtra(ShareEditActivity.SHARE_CONTENT);
			// Empty Renren text is replaced by the share title string resource.
			if (TextUtils.isEmpty(content)) {
				content = getString(R.string.activity_sharecontent_title_string);
			}
			doRENRENShare(content);
			break;

		default:
			break;
		}
	}
}
