/*
 * Runs the real-name verification screen, where the user supplies two photos, an identity card and
 * a student card, each held by its own UserAuthSelectImgView. Tapping a card makes it the active
 * one and opens a popup that starts the camera or the gallery. onActivityResult then writes the
 * resulting file path into that active card. The title's commit button uploads each card holding a
 * local path, one request at a time. Once none remain, it sends a request setting the state to
 * CHECK.
 */
package com.garrora.kaoyanpro.app;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daldaza.BaseHttpClient;
import com.daldaza.http.KYRequestParams;
import com.daldaza.util.Logger;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.UserBasicInfoModel;
import com.garrora.kaoyanpro.model.httpinterface.InterfaceResponseBase;
import com.garrora.kaoyanpro.util.MyCommonUtil;
import com.garrora.kaoyanpro.util.PicUtil;
import com.garrora.kaoyanpro.util.StorageUtils;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.util.Utility;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;
import com.garrora.kaoyanpro.widget.SelectPicPopupWindow;
import com.garrora.kaoyanpro.widget.UserAuthSelectImgView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class UserAuthRealActivity extends BaseUpdateUserInfoActivity {

	/**
	 * Request codes that let onActivityResult tell a camera capture from a gallery pick; the two
	 * values only need to differ.
	 */
	private static final int TAKE_PICTURE = 0x01;
	private final static int CHOOSE_PICTURE = 5;
	private KYProApplication kyApp;
	private PicUtil picUtil;
	private MyAppTitle mNewAppTitle;
	private SelectPicPopupWindow menuWindow;
	private Uri imageUri;
	private UserBasicInfoModel userInfo;
	private UserAuthSelectImgView mUpdateId;
	private UserAuthSelectImgView mUpdateStudentCard;
	/**
	 * The card that popup actions and the next activity result apply to; set when a card's add
	 * button is tapped, and restored from the bundle after recreation.
	 */
	private UserAuthSelectImgView mNowOperateView;
	/**
	 * Preview image inside the open popup; set to null on any popup click so a late decode in
	 * onIamgeSetFinish has no target.
	 */
	private ImageView mDialogImg;
	private MyCommonUtil myCommonUtil = new MyCommonUtil();
	private StorageUtils storageUtils = new StorageUtils();
	/**
	 * Key "1" is the identity card and "2" the student card, the same number formatted into the
	 * fetch and upload URLs; values are local paths still to upload.
	 */
	private ConcurrentHashMap<String, String> imagesUrls;// uploadImageId->uploadImagePath

	private final String SAVE_SELECTED_ID_URL = "SAVE_SELECTED_ID_URL";
	private final String SAVE_SELECTED_STUDENTCARD_URL = "SAVE_SELECTED_STUDENTCARD_URL";
	private final String SAVE_TEMP_FILE_NAME = "SAVE_TEMP_FILE_NAME";
	private final String SAVE_OPERATE_STUDENTCARD = "SAVE_OPERATE_STUDENTCARD";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authinfo_real);
		// initLayout must come first because setUserInfo writes server images into the cards it
		// creates; the bundle is read after both, so locally chosen paths replace those server
		// images.
		initLayout();
		init();
		setMyAppTitle();
		getStatusTip().setLoadingBackgroud(android.R.color.transparent);

		if (savedInstanceState != null) {
			if (!TextUtils.isEmpty(savedInstanceState.getString(SAVE_SELECTED_ID_URL))) {
				mUpdateId.setImage(savedInstanceState.getString(SAVE_SELECTED_ID_URL));
			}
			if (!TextUtils.isEmpty(savedInstanceState.getString(SAVE_SELECTED_STUDENTCARD_URL))) {
				mUpdateStudentCard.setImage(savedInstanceState.getString(SAVE_SELECTED_STUDENTCARD_URL));
			}
			// A photo taken while this screen was recreated goes to the same file and card.
			tempFileName = savedInstanceState.getString(SAVE_TEMP_FILE_NAME, "");
			// A missing flag reads as false, so the identity card becomes the active one.
			mNowOperateView = savedInstanceState.getBoolean(SAVE_OPERATE_STUDENTCARD) ? mUpdateStudentCard : mUpdateId;
		}
		titleStrValue = getString(R.string.activity_authreal_title_string);
	}

	private void init() {
		kyApp = KYProApplication.getInstance();
		picUtil = new PicUtil(this);
		userInfo = kyApp.getCurUserBasicInfo();
		myCommonUtil = new MyCommonUtil();
		imagesUrls = new ConcurrentHashMap<String, String>();
		setUserInfo();
	}

	private void setUserInfo() {
		Constant c = new Constant();
		// For the four listed states both cards fetch their stored photos from the server; any
		// other state leaves both cards empty.
		UserBasicInfoModel.UserAuthStateEnum typeEnum = userInfo.getAuthState();
		switch (typeEnum) {
		case CHECK:
		case REJECT:
		case SUCCESS:
		case STEP3:
			mUpdateId.setImage(String.format(c.INTERFACE_URL_GET_AUTH_IMG, "1"));
			mUpdateStudentCard.setImage(String.format(c.INTERFACE_URL_GET_AUTH_IMG, "2"));
			break;
		default:
			break;
		}
	}

	private void initLayout() {
		mUpdateId = new UserAuthSelectImgView(this, null);
		mUpdateStudentCard = new UserAuthSelectImgView(this, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 0;
		((LinearLayout) findViewById(R.id.activity_authreal_update_id_layout)).addView(mUpdateId, 0, params);
		((LinearLayout) findViewById(R.id.activity_authreal_update_studentcard_layout)).addView(mUpdateStudentCard, 0, params);

		// One listener serves both cards; onImageAddClick receives the tapped view, which is how
		// it tells them apart.
		mUpdateId.setCreateThreadSelectImageListener(mCreateThreadSelectImageListener);
		mUpdateStudentCard.setCreateThreadSelectImageListener(mCreateThreadSelectImageListener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (!TextUtils.isEmpty(mUpdateId.getImageUrls())) {
			outState.putString(SAVE_SELECTED_ID_URL, mUpdateId.getImageUrls());
		}
		if (!TextUtils.isEmpty(mUpdateStudentCard.getImageUrls())) {
			outState.putString(SAVE_SELECTED_STUDENTCARD_URL, mUpdateStudentCard.getImageUrls());
		}
		outState.putString(SAVE_TEMP_FILE_NAME, tempFileName);
		// Saved as a flag because the view itself can't go in the bundle; onCreate maps it back to
		// one of the two cards.
		outState.putBoolean(SAVE_OPERATE_STUDENTCARD, mNowOperateView == mUpdateStudentCard);
	}

	private void setMyAppTitle() {
		mNewAppTitle = ((MyAppTitle) findViewById(R.id.myNewAppTitle));
		mNewAppTitle.initViewsVisible(true, false, true, false, true);
		mNewAppTitle.setRightButtonTitleOrImage(true, getString(R.string.activity_authreal_commit_string), 0);
		mNewAppTitle.setAppTitle(getString(R.string.activity_authreal_title_string));
		mNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {

			@Override
			public void onLeftButtonClick(View v) {
				onBackPressed();
			}
		});
		mNewAppTitle.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener() {

			@Override
			public void OnRightButtonClick(View v) {
				// Ignores a rapid second tap so one commit does not start two upload chains.
				if (TimeUtil.isFastDoubleClick()) {
					return;
				}
				commitUserInfo();
			}
		});
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// Cancels any pending ImageLoader display into the preview before the popup closes, so
			// no later load targets the dismissed view.
			if (mDialogImg != null) {
				ImageLoader.getInstance().cancelDisplayTask(mDialogImg);
				mDialogImg = null;
			}
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				takePhoto();
				break;
			case R.id.btn_pick_photo:
				takePicture();
				break;
			case R.id.btn_reload:
				// Reload reopens the popup with the camera and gallery buttons instead.
				showPicDialog(false);
				break;
			default:
				break;
			}

		}

	};
	private String tempFileName = "";
	private String nowUploadKey = "";

	private UserAuthSelectImgView.CreateThreadSelectImageListener mCreateThreadSelectImageListener = new UserAuthSelectImgView.CreateThreadSelectImageListener() {

		@Override
		public void onImageSetFail() {
			CustomToast.makeText(getApplicationContext(), "选取图片失败", 500);
		}

		@Override
		public void onImageAddClick(UserAuthSelectImgView mEditImage) {
			mNowOperateView = mEditImage;
			onViewImageClick();
		}

		@Override
		public void onIamgeSetFinish(Bitmap mBitmap) {
			// Updates the preview only while the popup is showing it, using the bitmap the active
			// card keeps in its tag rather than the argument.
			if (mNowOperateView != null && mDialogImg != null && mDialogImg.getVisibility() == View.VISIBLE) {
				mDialogImg.setImageBitmap((Bitmap) mNowOperateView.getTag());
			}
		}
	};

	/**
	 * 显示图片选择对话框
	 * 
	 * @param isShowReload
	 *            是否显示重新拍一张
	 */
	private void showPicDialog(boolean isShowReload) {
		menuWindow = new SelectPicPopupWindow(UserAuthRealActivity.this, itemsOnClick);

		mDialogImg = (ImageView) menuWindow.getContentView().findViewById(R.id.pop_topcontent_img);
		mDialogImg.setVisibility(View.VISIBLE);
		// With isShowReload only the reload button shows, beside the card's tagged bitmap;
		// otherwise the camera and gallery buttons show with a sample image for the active card.
		if (isShowReload) {
			menuWindow.getContentView().findViewById(R.id.btn_pick_photo).setVisibility(View.GONE);
			menuWindow.getContentView().findViewById(R.id.btn_take_photo).setVisibility(View.GONE);
			menuWindow.getContentView().findViewById(R.id.btn_reload).setVisibility(View.VISIBLE);

			mDialogImg.setImageBitmap((Bitmap) mNowOperateView.getTag());
		} else {
			menuWindow.getContentView().findViewById(R.id.btn_pick_photo).setVisibility(View.VISIBLE);
			menuWindow.getContentView().findViewById(R.id.btn_take_photo).setVisibility(View.VISIBLE);
			menuWindow.getContentView().findViewById(R.id.btn_reload).setVisibility(View.GONE);

			if (mNowOperateView == mUpdateId) {
				mDialogImg.setImageResource(R.drawable.melrinia_auth_eximg_id);
			}
			if (mNowOperateView == mUpdateStudentCard) {
				mDialogImg.setImageResource(R.drawable.melrinia_auth_eximg_student);
			}
		}

		// 显示窗口
		menuWindow.showAtLocation((View) findViewById(R.id.activity_authreal_rootview), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	// 拍照获取
	private void takePhoto() {
		try {
			// Each capture gets a fresh file name; the camera app writes straight to imageUri
			// through EXTRA_OUTPUT, so onActivityResult reads that URI rather than the returned
			// intent.
			refreshTempFileName();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, TAKE_PICTURE);
		} catch (Exception e) {
			// A failure to launch the camera, such as no app handling the capture intent, ends in
			// a toast instead of a crash.
			CustomToast.makeText(getApplicationContext(), R.string.info_take_capture_opencamera_faile_tip_string, 1000);
		}
	}

	private void takePicture() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, CHOOSE_PICTURE);
	}

	private void onViewImageClick() {
		if (!Utility.haveSDCard()) {
			CustomToast.makeText(this, "SD卡不可用", 1000);
		} else {
			refreshTempFileName();

			// With no cached user info no popup opens; a value of "1" for the active card selects
			// the reload-only popup.
			if (userInfo != null) {
				String isHave;
				if (mNowOperateView == mUpdateId) {
					isHave = userInfo.isauthpic1;
				} else {
					isHave = userInfo.isauthpic2;
				}
				if ("1".equals(isHave)) {
					showPicDialog(true);
				} else {
					showPicDialog(false);
				}
			}
		}
	}

	private void refreshTempFileName() {
		// The name is the current time to the millisecond in yyyyMMddHHmmssSSS form, a 17-digit
		// stamp, plus .jpg; calls within the same millisecond give the same name.
		tempFileName = storageUtils.getIndividualCacheDirectory(this, Constant.AUTH_TEMP_DIR).getPath() + "/" + TimeUtil.formateMillis(System.currentTimeMillis(), "yyyyMMddHHmmssSSS") + ".jpg";
		File nowF = new File(tempFileName);
		imageUri = Uri.fromFile(nowF);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			if (resultCode == RESULT_OK) {
				// imageUri 为空时改用临时文件路径
				if (imageUri == null) {
					// imageUri is not kept in the bundle, so after recreation it is rebuilt from
					// the restored tempFileName, but only if the camera wrote that file.
					File fTemp = new File(tempFileName);
					if (fTemp.exists()) {
						imageUri = Uri.fromFile(fTemp);
					}
				}

				if (imageUri != null) {
					// The card receives the file path, not the URI; on this branch the file's
					// existence is not checked.
					mNowOperateView.setImage(imageUri.getPath());
				} else {
					CustomToast.makeText(this, R.string.info_take_capture_faile_tip_string, 1000);
				}
			} else {
				CustomToast.makeText(this, R.string.info_take_capture_faile_tip_string, 1000);
			}
			break;
		case CHOOSE_PICTURE:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					try {
						Uri uri = data.getData();
						String[] proj = { MediaStore.Images.Media.DATA };
						// Looks up the picked image's file path through the DATA column; a null
						// cursor or an empty result throws and ends in the failure toast below.
						Cursor cursor = managedQuery(uri, proj, null, null, null);
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						// 将光标移至开头
						cursor.moveToFirst();
						// 最后根据索引值获取图片路径
						String path = cursor.getString(column_index);
						mNowOperateView.setImage(path);
					} catch (Exception e) {
						CustomToast.makeText(this, R.string.info_take_capture_faile_tip_string, 1000);
					}
				} else {
					CustomToast.makeText(this, R.string.info_take_capture_faile_tip_string, 1000);
				}
			} else {
				CustomToast.makeText(this, R.string.info_take_capture_faile_tip_string, 1000);
			}
			break;
		default:
			break;
		}
	}

	private void commitUserInfo() {
		getImageUrls();
		if (imagesUrls.size() > 0) {
			upLoadImages();// 上传图
		} else {
			HashMap<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("state", UserBasicInfoModel.UserAuthStateEnum.CHECK.getValue());
			upLoadPerfect(valueMap);
		}

	}

	protected void settingFinish(UserBasicInfoModel userInfo, boolean isChangeHeader) {
		// After the base handling, confirms with a toast and leaves the screen.
		super.settingFinish(userInfo, isChangeHeader);
		CustomToast.makeText(getApplicationContext(), R.string.activity_authreal_commit_success_string, 3000);
		onBackPressed();
	}

	/**
	 * 存放需要上传的kv
	 */
	private void getImageUrls() {
		// Cleared first so entries left by an interrupted upload chain are not sent twice.
		imagesUrls.clear();
		String idStr = mUpdateId.getImageUrls();
		if (!TextUtils.isEmpty(idStr) && !idStr.startsWith("http://")) {
			imagesUrls.put("1", idStr);
		}
		String scardStr = mUpdateStudentCard.getImageUrls();
		if (!TextUtils.isEmpty(scardStr) && !scardStr.startsWith("http://")) {
			imagesUrls.put("2", scardStr);
		}
	}

	// 上传照片
	private void upLoadImages() {
		if (imagesUrls.size() <= 0) {
			commitUserInfo();
		} else {
			getStatusTip().showProgress();
			String imageUrl = "";
			// Takes whichever key the iterator yields first and keeps it in nowUploadKey, which
			// the response handler reads to learn which card it answered for; "1" need not go
			// before "2".
			for (Iterator<String> iterator = imagesUrls.keySet().iterator(); iterator.hasNext();) {
				nowUploadKey = iterator.next();
				imageUrl = imagesUrls.get(nowUploadKey);
				break;
			}
			KYRequestParams params = new KYRequestParams();
			try {
				// The file goes in the multipart field fileData; a path that no longer exists
				// stops the chain with a toast.
				params.put("fileData", new File(imageUrl));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				CustomToast.makeText(getApplicationContext(), "文件读取失败", 1000);
				getStatusTip().hideProgress();
				return;
			}

			if (!isFinishing()) {
				Constant c = new Constant();
				String urlStr = String.format(c.INTERFACE_URL_POST_UPLOADAUTH_IMG, nowUploadKey);
				Logger.e(urlStr);
				BaseHttpClient.post(urlStr, params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						getStatusTip().showProgress();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.e(content);
						try {
							InterfaceResponseBase result = gson.fromJson(content, InterfaceResponseBase.class);
							int state = Integer.parseInt(result.state);
							// A positive state means accepted: the key leaves the map, the card
							// switches to the server copy and the next upload starts; zero or
							// below stops the chain until the next commit.
							if (state > 0) {
								imagesUrls.remove(nowUploadKey);
								if ("1".equals(nowUploadKey)) {
									mUpdateId.setImage(String.format(new Constant().INTERFACE_URL_GET_AUTH_IMG, nowUploadKey));
								}
								if ("2".equals(nowUploadKey)) {
									mUpdateStudentCard.setImage(String.format(new Constant().INTERFACE_URL_GET_AUTH_IMG, nowUploadKey));
								}
								// 继续上传
								upLoadImages();
							} else {
								CustomToast.makeText(getApplicationContext(), "上传失败", 1000);
							}
						} catch (Exception e) {
							// An empty body or a state that isn't a number fails as a refused upload does.
							e.printStackTrace();
							CustomToast.makeText(getApplicationContext(), "上传失败", 1000);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// A network failure stops the chain; nothing is retried until the user
						// commits again.
						CustomToast.makeText(getApplicationContext(), getString(R.string.info_connect_server_fail), 1000);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after success or failure, so the progress indicator never outlives
						// a request; onStart shows it again for the next one.
						getStatusTip().hideProgress();
					}
				}, this);
			}
		}
	}
}
