/*
 * Runs the first authentication screen, where the user fills in a photo, real name, education
 * level, master's school, major and year, and bachelor's school, specialty and year. Each field
 * saves as soon as it is picked: through doSendOnProgress and then upLoadPerfect(…, false). The
 * Next button in the title bar checks every field and saves them all with the STEP2 state. When
 * settingFinish later reports that save, the screen refreshes from the stored user info and, only
 * after Next, opens UserAuthTargetActivity. Schools and the major come back through EventBus
 * events. Text fields and photos come back through onActivityResult.
 */
package com.garrora.kaoyanpro.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daldaza.BaseHttpClient;
import com.daldaza.http.KYRequestParams;
import com.daldaza.util.Helper;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.MajorModel;
import com.garrora.kaoyanpro.model.OnAuthFinishEvent;
import com.garrora.kaoyanpro.model.OnClearCacheEvent;
import com.garrora.kaoyanpro.model.OnSelectMajorEvent;
import com.garrora.kaoyanpro.model.OnSelectUniversityEvent;
import com.garrora.kaoyanpro.model.UniversityModel;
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

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class UserAuthBaseActivity extends BaseUpdateUserInfoActivity implements View.OnClickListener {

	private ImageView mUserHeader;
	private TextView mRealName;
	private TextView mRecord;
	private TextView mMasterSchool;
	private TextView mMasterSpec;
	private TextView mMasterYear;
	private TextView mBSchool;
	private TextView mBYear;
	private TextView mBSpec;

	private MyCommonUtil myCommonUtil;

	/**
	 * Built again by each showPicDialog call. itemsOnClick dismisses it before acting on a button.
	 */
	private SelectPicPopupWindow menuWindow; // 自定义的头像编辑弹出框
	private UserBasicInfoModel userInfo;

	/**
	 * Education labels from teacher_record_array. The stored education value is a 1-based index
	 * into this array, so "1" maps to element 0.
	 */
	private String[] recordArray;

	/**
	 * Request codes for the photo flow. onActivityResult only takes photo results carrying one of
	 * these three codes.
	 */
	private static final int CHOOSE_PICTURE = 15;
	private static final int TAKE_PICTURE = 11;
	private static final int CROP_PICTURE = 13;
	/**
	 * Key under which refreshFileNameAndUri keeps the current temp photo path, so the path can be
	 * recovered or deleted later.
	 */
	private static final String TEMP_FILE_PATH_KEY = "TEMP_FILE_PATH_KEY";

	/**
	 * Current master's major and school and bachelor's school. setUserInfo fills them from the
	 * stored user info, selection events replace them, and commitUserInfo checks their names and
	 * sends their ids.
	 */
	private MajorModel masterMajorModel;
	private UniversityModel masterUniversityModel;
	private UniversityModel bsUniversityModel;
	private ArrayList<String> yearList;
	/**
	 * One-shot routing flags. SearchUniversityActivity serves both school fields, so these say
	 * which field the next OnSelectUniversityEvent belongs to. Each event handler clears its flag,
	 * so any later event is ignored.
	 */
	private boolean isReceiveSelectUniversityForPre = false;
	private boolean isReceiveSelectUniversityForNow = false;
	private boolean isReceiveSelectMajorResult = false;
	/**
	 * Picks the target of the shared year dialog: master's year when true, bachelor's year when
	 * false.
	 */
	private boolean isSelectMasterYear = true;

	/**
	 * File URI of the temp photo. The camera writes to it, the crop writes to it, and the final
	 * bitmap is saved and uploaded from its path.
	 */
	private Uri imageUri;

	private MyAppTitle mNewAppTitle;
	private ImageView mDialogImg;
	private PicUtil picUtil;

	private KYProApplication kyApp;

	/**
	 * Set only by commitUserInfo. It makes settingFinish go on to the next screen instead of just
	 * refreshing.
	 */
	private boolean isGoNext = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: views are bound first, then init loads kyApp, picUtil and
		// recordArray, which setUserInfo and loadHeader both read.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authinfo_base);
		initLayout();
		init();
		setUserInfo();
		loadHeader();
		getStatusTip().setLoadingBackgroud(android.R.color.transparent);
		setMyAppTitle();
		try {
			// Handlers are registered by method name. Failures are swallowed, so the screen still
			// opens without event delivery.
			EventBus.getDefault().register(this, "onSelectUniversityEvent");
			EventBus.getDefault().register(this, "onSelectMajorEvent");
			EventBus.getDefault().register(this, "onAuthFinishEvent");
		} catch (Exception e) {
		}
		titleStrValue = getString(R.string.activity_authbase_title_string);
		System.out.println("oncreate========================");
	}

	/**
	 * Closes this screen once the later authentication step reports that it has finished.
	 */
	public void onAuthFinishEvent(OnAuthFinishEvent event) {
		finish();
	}

	/**
	 * Both school fields may be set by one event when both flags are on. Only the ids of the
	 * fields that changed are sent, and nothing is sent when neither flag was set.
	 */
	public void onSelectUniversityEvent(OnSelectUniversityEvent event) {
		if (event != null && event.model != null) {
			HashMap<String, String> valueMap = new HashMap<String, String>();
			if (isReceiveSelectUniversityForPre) {
				isReceiveSelectUniversityForPre = false;
				this.bsUniversityModel = event.model;
				mBSchool.setText(this.bsUniversityModel.name);
				valueMap.put("bsschid", this.bsUniversityModel.id);
			}

			if (isReceiveSelectUniversityForNow) {
				isReceiveSelectUniversityForNow = false;
				this.masterUniversityModel = event.model;
				mMasterSchool.setText(this.masterUniversityModel.name);
				valueMap.put("maschid", this.masterUniversityModel.id);
			}

			if (valueMap.size() > 0) {
				doSendOnProgress(valueMap);
			}
		}
	}

	public void onSelectMajorEvent(OnSelectMajorEvent event) {
		// Ignored unless the major field started the search. This stops events meant for other
		// screens from overwriting the major.
		if (event != null && event.model != null && isReceiveSelectMajorResult) {
			isReceiveSelectMajorResult = false;
			this.masterMajorModel = event.model;
			mMasterSpec.setText(this.masterMajorModel.name);
			HashMap<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("maspeid", this.masterMajorModel.id);
			doSendOnProgress(valueMap);
		}
	}

	private void init() {
		this.kyApp = KYProApplication.getInstance();
		this.picUtil = new PicUtil(this);
		this.userInfo = this.kyApp.getCurUserBasicInfo();
		this.myCommonUtil = new MyCommonUtil();
		this.recordArray = getResources().getStringArray(
				R.array.teacher_record_array);
		this.yearList = new ArrayList<String>();

		// Builds seven graduation-year choices, newest first: for current year Y the list is Y,
		// Y-1, … Y-6, so dialog index 0 is the current year.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		int nowYear = cal.get(Calendar.YEAR);

		for (int i = 0; i <= 6; i++) {
			this.yearList.add(nowYear - i + "");
		}
	}

	private void setUserInfo() {
		// Reloaded from kyApp on every call. After a save reported by settingFinish, the fields
		// and models show the stored values.
		this.userInfo = this.kyApp.getCurUserBasicInfo();

		if (!TextUtils.isEmpty(this.userInfo.realname)) {
			mRealName.setText(this.userInfo.realname);
		}

		int recordIndex = 0;
		// A missing or non-numeric education value leaves recordIndex at 0, and the record field
		// keeps its layout text. For example, "2" shows recordArray[1].
		try {
			recordIndex = Integer.parseInt(this.userInfo.education);
		} catch (Exception e) {
		}
		if (recordIndex > 0) {
			mRecord.setText(this.recordArray[recordIndex - 1]);
		}

		// New models are built on every call. Any selection held only in memory is replaced by the
		// stored ids and names.
		this.masterMajorModel = new MajorModel();
		this.masterUniversityModel = new UniversityModel();
		this.bsUniversityModel = new UniversityModel();
		if (!TextUtils.isEmpty(this.userInfo.maschname)) {
			mMasterSchool.setText(this.userInfo.maschname);
		}
		if (!TextUtils.isEmpty(this.userInfo.maspename)) {
			mMasterSpec.setText(this.userInfo.maspename);
		}
		// "0" is treated as unset, so no year is shown for it.
		if (!TextUtils.isEmpty(this.userInfo.mayear)
				&& !"0".equals(this.userInfo.mayear)) {
			mMasterYear.setText(this.userInfo.mayear);
		}
		this.masterUniversityModel.id = this.userInfo.maschid;
		this.masterUniversityModel.name = this.userInfo.maschname;

		this.masterMajorModel.id = this.userInfo.maspeid;
		this.masterMajorModel.name = this.userInfo.maspename;

		this.bsUniversityModel.id = this.userInfo.bsschid;
		this.bsUniversityModel.name = this.userInfo.bsschname;

		if (!TextUtils.isEmpty(this.userInfo.bsschname)) {
			mBSchool.setText(this.userInfo.bsschname);
		}
		if (!TextUtils.isEmpty(this.userInfo.bsspename)) {
			mBSpec.setText(this.userInfo.bsspename);
		}
		if (!TextUtils.isEmpty(this.userInfo.bsyear)
				&& !"0".equals(this.userInfo.bsyear)) {
			mBYear.setText(this.userInfo.bsyear);
		}
	}

	private void loadHeader() {
		// Shows the small server avatar for the user's uid. The cancel first stops an earlier
		// request from landing in the same view later. The default header drawable covers loading,
		// an empty URL and failure.
		String headerUrl = this.picUtil
				.getTeacherHeaderIamgeUrl(this.userInfo.uid);
		ImageLoader.getInstance().cancelDisplayTask(mUserHeader);
		DisplayImageOptions optons = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.melrinia_userinfo_header) // resource
																		// or
																		// drawable
				.showImageForEmptyUri(R.drawable.melrinia_userinfo_header) // resource
																			// or
																			// drawable
				.showImageOnFail(R.drawable.melrinia_userinfo_header) // resource
																	// or
																	// drawable
				.build();
		ImageLoader.getInstance()
				.displayImage(headerUrl, mUserHeader, optons);
	}

	private void initLayout() {
		mUserHeader = (ImageView) findViewById(R.id.activity_authinfobase_userheader);
		mRealName = (TextView) findViewById(R.id.activity_authinfobase_realname);

		mRecord = (TextView) findViewById(R.id.activity_authinfobase_record);
		mMasterSchool = (TextView) findViewById(R.id.activity_authinfobase_mschool);
		mMasterSpec = (TextView) findViewById(R.id.activity_authinfobase_mspec);
		mMasterYear = (TextView) findViewById(R.id.activity_authinfobase_myear);
		mBSchool = (TextView) findViewById(R.id.activity_authinfobase_bschool);
		mBSpec = (TextView) findViewById(R.id.activity_authinfobase_bspec);
		mBYear = (TextView) findViewById(R.id.activity_authinfobase_byear);

		// Every field but the master's school and major is filled by tapping it. The bachelor's
		// school and both years also save right away, so there are no editable text views.
		mUserHeader.setOnClickListener(this);
		mRecord.setOnClickListener(this);
		mMasterSchool.setOnClickListener(this);
		mMasterSpec.setOnClickListener(this);
		mMasterYear.setOnClickListener(this);
		mBSchool.setOnClickListener(this);
		mBYear.setOnClickListener(this);
		mRealName.setOnClickListener(this);
		mBSpec.setOnClickListener(this);
	}

	/**
	 * Left button acts as Back. The right button is labelled Next and runs commitUserInfo, with
	 * fast double taps filtered out.
	 */
	private void setMyAppTitle() {
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		mNewAppTitle.initViewsVisible(true, false, true, false, true);
		mNewAppTitle.setRightButtonTitleOrImage(true,
				getString(R.string.activity_authbase_next_string), 0);
		mNewAppTitle
				.setAppTitle(getString(R.string.activity_authbase_title_string));

		mNewAppTitle
				.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
					@Override
					public void onLeftButtonClick(View v) {
						onBackPressed();
					}
				});

		mNewAppTitle
				.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener() {

					@Override
					public void OnRightButtonClick(View v) {
						if (!TimeUtil.isFastDoubleClick()) {
							commitUserInfo();
						}
					}
				});
	}

	/**
	 * Fields are checked in screen order, and the first empty one shows a toast and stops the
	 * save. School and major are checked by model name rather than by view text, since their ids
	 * are what get sent.
	 */
	private void commitUserInfo() {
		String realNameStr = mRealName.getText().toString();
		if (checkIsNull(realNameStr,
				getString(R.string.activity_authbase_realname_tip_string))) {
			return;
		}

		String recordStr = mRecord.getText().toString();
		if (checkIsNull(recordStr,
				getString(R.string.activity_authbase_record_string))) {
			return;
		} else {
			// Turns the shown label back into its 1-based index: the third label gives "3". A
			// label not found in the array is sent as the text itself.
			for (int i = 0; i < recordArray.length; i++) {
				if (recordArray[i].equals(recordStr)) {
					recordStr = (i + 1) + "";
					break;
				}
			}
		}

		if (checkIsNull(masterUniversityModel.name,
				getString(R.string.activity_authbase_master_school_string))) {
			return;
		}

		if (checkIsNull(masterMajorModel.name,
				getString(R.string.activity_authbase_master_spec_string))) {
			return;
		}

		String masterYearStr = mMasterYear.getText().toString();
		if (checkIsNull(masterYearStr,
				getString(R.string.activity_authbase_master_year_string))) {
			return;
		}

		if (checkIsNull(bsUniversityModel.name,
				getString(R.string.activity_authbase_b_school_string))) {
			return;
		}

		String bsspecStr = mBSpec.getText().toString();
		if (checkIsNull(bsspecStr,
				getString(R.string.activity_authbase_b_spec_string))) {
			return;
		}

		String bsYearStr = mBYear.getText().toString();
		if (checkIsNull(bsYearStr,
				getString(R.string.activity_authbase_bfinish_string))) {
			return;
		}

		HashMap<String, String> valueMap = new HashMap<String, String>();
		valueMap.put("realname", realNameStr);
		valueMap.put("education", recordStr);
		valueMap.put("maschid", masterUniversityModel.id);
		valueMap.put("maspeid", masterMajorModel.id);
		valueMap.put("mayear", masterYearStr);
		valueMap.put("bsschid", bsUniversityModel.id);
		valueMap.put("bsspename", bsspecStr);
		valueMap.put("bsyear", bsYearStr);

		// Marks the profile as having reached step 2. Setting isGoNext before the upload lets
		// settingFinish advance once the save completes.
		valueMap.put("state", UserBasicInfoModel.UserAuthStateEnum.STEP2.getValue());
		this.isGoNext = true;

		upLoadPerfect(valueMap, true);
	}

	/**
	 * Returns true, after showing a toast of tipMain plus the empty-field suffix, when value is
	 * null or empty. Callers stop on true.
	 */
	private boolean checkIsNull(String value, String tipMain) {
		boolean mResult = false;
		if (TextUtils.isEmpty(value)) {
			CustomToast
					.makeText(
							this.getApplicationContext(),
							tipMain
									+ getString(R.string.activity_authbase_nulltip_string),
							1000);
			mResult = true;
		}
		return mResult;
	}

	@Override
	protected void settingFinish(UserBasicInfoModel userInfo,
			boolean isChangeHeader) {
		super.settingFinish(userInfo, isChangeHeader);
		setUserInfo();
		if (this.isGoNext) {
			Intent goIntent = new Intent(this, UserAuthTargetActivity.class);
			startActivity(goIntent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// A tap closely following another is dropped whole, which keeps a chooser from opening
		// twice.
		if (!TimeUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.activity_authinfobase_userheader:
				onHeaderClick();
				break;
			case R.id.activity_authinfobase_realname:// 姓名
				// Real name and bachelor's specialty are edited in EditTextActivity for a result.
				// The request code tells onActivityResult which field to fill. The current trimmed
				// text is passed in for editing.
				Intent realnameIntent = new Intent();
				realnameIntent.setClass(this, EditTextActivity.class);
				realnameIntent.putExtra("cate", EditTextActivity.SINGN);
				realnameIntent.putExtra("text", mRealName.getText().toString()
						.trim());
				realnameIntent
						.putExtra(
								"title",
								getString(R.string.activity_authbase_realname_tip_string));

				startActivityForResult(realnameIntent, EditTextActivity.REALNAME_CODE);
				break;
			case R.id.activity_authinfobase_record:// 学历
				showRecordSelected();
				break;
			case R.id.activity_authinfobase_mschool:// 学校
				Intent universityIntent = new Intent();
				universityIntent.setClass(this,
						SearchUniversityActivity.class);
				universityIntent.putExtra(
						SearchUniversityActivity.SELECT_USERSCHOOLS,
						userInfo.maschid);
				// The flag is set before launching, so the returned event goes to the master
				// school alone.
				this.isReceiveSelectUniversityForNow = true;
				this.isReceiveSelectUniversityForPre = false;
				startActivity(universityIntent);
				break;
			case R.id.activity_authinfobase_mspec:// 专业
				// The major search returns through OnSelectMajorEvent rather than a result. The
				// flag is set so that handler accepts the reply. The current major id is passed
				// along.
				this.isReceiveSelectMajorResult = true;
				Intent majorIntent = new Intent();
				majorIntent.setClass(this, SearchMajorSubjectActivity.class);
				majorIntent.putExtra(
						SearchMajorSubjectActivity.NOW_MAJORID,
						userInfo.maspeid);
				startActivity(majorIntent);
				break;
			case R.id.activity_authinfobase_myear:// 硕士毕业年限
				isSelectMasterYear = true;
				showYearSelected();
				break;
			case R.id.activity_authinfobase_bschool:// 本科毕业大学
				// Routes the returned event to the bachelor school alone.
				this.isReceiveSelectUniversityForPre = true;
				this.isReceiveSelectUniversityForNow = false;
				Intent buniversityIntent = new Intent();
				buniversityIntent.setClass(this,
						SearchUniversityActivity.class);
				buniversityIntent.putExtra(
						SearchUniversityActivity.SELECT_USERSCHOOLS,
						userInfo.bsschid);
				// Extra "1" sets the bachelor's school search apart from the master's one in
				// SearchUniversityActivity.
				buniversityIntent.putExtra(SearchUniversityActivity.SELECT_SCHOOL_FLAG,
						"1");
				startActivity(buniversityIntent);
				break;
			case R.id.activity_authinfobase_bspec:// 本科专业
				Intent bspecIntent = new Intent();
				bspecIntent.setClass(this, EditTextActivity.class);
				bspecIntent.putExtra("cate", EditTextActivity.SINGN);
				bspecIntent.putExtra("text", mBSpec.getText().toString().trim());
				bspecIntent
						.putExtra(
								"title",
								getString(R.string.activity_authbase_b_spec_string));

				startActivityForResult(bspecIntent, EditTextActivity.BSPEC_CODE);
				break;
			case R.id.activity_authinfobase_byear:// 本科毕业年限
				isSelectMasterYear = false;
				showYearSelected();
				break;
			default:
				break;
			}
		}
	}

	private void onHeaderClick() {
		// Hides the keyboard before the popup opens. Without external storage no temp file can be
		// made, so the photo flow stops with a toast.
		Helper.setSoftInputVisible(mRealName, false, 0);

		if (!Utility.haveSDCard()) {
			CustomToast.makeText(this.getApplicationContext(), "SD卡不可用", 1000);
		} else {
			// A fresh temp path and imageUri must exist before the camera or crop is launched.
			refreshFileNameAndUri();
			if (this.userInfo != null) {
				// With isavatar "1" the popup shows the current large avatar and only a reload
				// button. Otherwise it shows take and pick buttons with an example image.
				if ("1".equals(this.userInfo.isavatar)) {
					showPicDialog(true);
				} else {
					showPicDialog(false);
				}
			}
		}
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// Stops any avatar still loading into the popup image before the popup goes away.
			if (mDialogImg != null) {
				ImageLoader.getInstance().cancelDisplayTask(mDialogImg);
			}
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				try {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);// 捕获
					// The camera writes the full photo to the temp file. The TAKE_PICTURE result
					// then crops from that file.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intent, TAKE_PICTURE);
				} catch (Exception e) {
					CustomToast
							.makeText(
									getApplicationContext(),
									R.string.info_take_capture_opencamera_faile_tip_string,
									1000);
				}
				break;
			case R.id.btn_pick_photo:
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent, CHOOSE_PICTURE);
				break;
			case R.id.btn_reload:
				// Reload opens a new popup in take-or-pick mode, replacing the avatar preview with
				// the camera and gallery choices.
				showPicDialog(false);
				break;
			default:
				break;
			}

		}

	};

	private String tempFileName = "";
	private boolean isHaveHeaderImage = false;

	private void showPicDialog(boolean isShowReload) {
		menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
		mDialogImg = (ImageView) menuWindow.getContentView().findViewById(
				R.id.pop_topcontent_img);
		mDialogImg.setVisibility(View.VISIBLE);
		if (isShowReload) {
			menuWindow.getContentView().findViewById(R.id.btn_pick_photo)
					.setVisibility(View.GONE);
			menuWindow.getContentView().findViewById(R.id.btn_take_photo)
					.setVisibility(View.GONE);
			menuWindow.getContentView().findViewById(R.id.btn_reload)
					.setVisibility(View.VISIBLE);

			String headerUrl = this.picUtil
					.getTeacherHeaderIamgeUrlMax(this.userInfo.uid);
			ImageLoader.getInstance().cancelDisplayTask(mDialogImg);
			DisplayImageOptions optons = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.melrinia_userinfo_header) // resource
																			// or
																			// drawable
					.showImageForEmptyUri(R.drawable.melrinia_userinfo_header) // resource
																				// or
																				// drawable
					.showImageOnFail(R.drawable.melrinia_userinfo_header) // resource
																		// or
																		// drawable
					.build();
			ImageLoader.getInstance().displayImage(headerUrl, mDialogImg,
					optons);
		} else {
			menuWindow.getContentView().findViewById(R.id.btn_pick_photo)
					.setVisibility(View.VISIBLE);
			menuWindow.getContentView().findViewById(R.id.btn_take_photo)
					.setVisibility(View.VISIBLE);
			menuWindow.getContentView().findViewById(R.id.btn_reload)
					.setVisibility(View.GONE);

			mDialogImg.setImageResource(R.drawable.melrinia_auth_eximg_header);
		}
		// 显示窗口
		menuWindow.showAtLocation(
				(View) findViewById(R.id.activity_authinfobase_rootview),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	private void refreshFileNameAndUri() {
		// Deletes the temp file left by the previous attempt, if any, and broadcasts a media scan
		// so the gallery drops it.
		String lastStr = getString(TEMP_FILE_PATH_KEY);

		if (!TextUtils.isEmpty(lastStr)) {
			File currentFile = new File(lastStr);
			if (currentFile.exists()) {
				currentFile.delete();
				// 最后通知图库更新
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(currentFile);
				intent.setData(uri);
				sendBroadcast(intent);
			}
		}

		// The new name is the current time in milliseconds plus .jpg inside the header temp cache
		// directory, so each attempt gets its own file. The path is stored before use so it can be
		// recovered in onActivityResult.
		tempFileName = new StorageUtils().getIndividualCacheDirectory(
				UserAuthBaseActivity.this, Constant.USER_HEADER_TEMP_DIR)
				.getPath()
				+ "/" + System.currentTimeMillis() + ".jpg";
		saveStore(TEMP_FILE_PATH_KEY, tempFileName);
		File nowF = new File(tempFileName);
		System.out.println("tempFileName================" + tempFileName);
		imageUri = Uri.fromFile(nowF);
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(imageUri);
		sendBroadcast(intent);
	}

	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		// Asks the system crop activity for a square crop of outputX by outputY, written to
		// imageUri. return-data also sends the bitmap back in the "data" extra that sentPicToNext
		// reads. Callers pass 300 by 300.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("output", imageUri);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Writes bitmap as JPEG at quality 100 and closes the stream in finally. Errors are printed
	 * and not thrown, so the file may end up missing or partial.
	 */
	public void saveBitmap2File(File file, Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null when the URI cannot be opened. A stream that opens but cannot be decoded also
	 * gives null from BitmapFactory.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory
					.decodeStream(getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Text edits come back here too. EditTextActivity answers with EDIT_RESULT_CODE, and the
		// request code says which field it filled: REALNAME_CODE for the real name, BSPEC_CODE for
		// the bachelor specialty. This check runs before the photo codes, so such a
		// result never reaches the photo branch.
		if (resultCode == EditTextActivity.EDIT_RESULT_CODE) {// 单个类型，非图片
			switch (requestCode) {
			case EditTextActivity.REALNAME_CODE:
				mRealName.setText(data.getStringExtra("response"));
				break;
			case EditTextActivity.BSPEC_CODE:
				mBSpec.setText(data.getStringExtra("response"));
				break;
			}
			return;
		} else if (requestCode == TAKE_PICTURE || requestCode == CROP_PICTURE
				|| requestCode == CHOOSE_PICTURE) {
			// Any photo result that is not RESULT_OK, including a cancel, stops the flow with one
			// toast.
			if (resultCode != RESULT_OK) {
				CustomToast
						.makeText(
								getApplicationContext(),
								R.string.info_take_capture_faile_tip_string,
								1000);
				return;
			}
		} else {
			return;
		}

		switch (requestCode) {
		case TAKE_PICTURE:
			// imageUri can be null here when the field was lost while the camera was in front. The
			// path kept with saveStore is used instead when that file exists.
			if (imageUri == null) {
				File fileTemp = new File(getString(TEMP_FILE_PATH_KEY));
				if (fileTemp.exists()){
					imageUri = Uri.fromFile(fileTemp);
				}
			}
			if (imageUri != null){
				// The camera image is cropped next. The crop result arrives with CROP_PICTURE.
				cropImageUri(imageUri, 300, 300, CROP_PICTURE);//截图
			}else{
				CustomToast
				.makeText(
						this,
						R.string.info_take_capture_faile_tip_string,
						1000);
			}
			break;
		case CROP_PICTURE:
			// A crop result without data, or without extras, gives no bitmap.
			if (data != null) {
				sentPicToNext(data);
			} else {
				CustomToast
						.makeText(
								this,
								R.string.info_take_capture_faile_tip_string,
								1000);
			}
			break;
		case CHOOSE_PICTURE:
			if (data != null) {
				try{
					// Crops the picked gallery image. The crop output still goes to imageUri, the
					// temp file, rather than back to the gallery item.
					Uri uri = data.getData();
					cropImageUri(uri, 300, 300, CROP_PICTURE);
				} catch (Exception e) {
					CustomToast
							.makeText(
									this,
									R.string.info_take_capture_faile_tip_string,
									1000);
				}
			} else {
				CustomToast
						.makeText(
								this,
								R.string.info_take_capture_faile_tip_string,
								1000);
			}
			break;
		}
	}

	private void onHeaderPicFinish(Bitmap bitMap) {
		if (bitMap == null) {
			CustomToast.makeText(this,
					R.string.info_take_capture_faile_tip_string, 1000);
		} else {
			// The bitmap is written to the temp file before upload, because postAvartarFile reads
			// that file and rejects it when it is empty. The preview is shown at once, before the
			// server answers.
			saveBitmap2File(new File(imageUri.getPath()), bitMap);
			mUserHeader.setImageBitmap(bitMap);
			postAvartarFile(bitMap);
		}
	}

	private void sentPicToNext(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			onHeaderPicFinish(photo);
		}
	}

	private void postAvartarFile(Bitmap bitMap) {
		KYRequestParams params = new KYRequestParams();
		try {
			// A missing or empty file stops the upload, and loadHeader puts back the avatar the
			// server holds.
			File f = new File(imageUri.getPath());
			if(f.length() <= 0){
				CustomToast.makeText(this,
						R.string.info_take_capture_faile_tip_string, 1000);
				loadHeader();
				return;
			}
			params.put("fileData", f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			CustomToast.makeText(this.getApplicationContext(), "头像文件读取失败",
					1000);
			setUserInfo();
			return;
		}
		getStatusTip().showProgress();
		// The upload URL template is filled with "3".
		String updateUrl = String.format(
				new Constant().INTERFACE_URL_POST_UPLOADAUTH_IMG,
				"3");
		BaseHttpClient.post(updateUrl,
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							InterfaceResponseBase responseData = UserAuthBaseActivity.this
									.gson.fromJson(content,
											InterfaceResponseBase.class);
							// A state of "1" keeps the new preview and posts OnClearCacheEvent.
							// Any other state reloads the server avatar, so the preview is undone.
							if (TextUtils.equals("1", responseData.state)) {
								CustomToast.makeText(
										UserAuthBaseActivity.this
												.getApplicationContext(),
										"头像上传成功", 1000);
								EventBus.getDefault().post(
										new OnClearCacheEvent());
							} else {
								CustomToast.makeText(
										UserAuthBaseActivity.this
												.getApplicationContext(),
										"头像上传失败", 1000);
								loadHeader();
							}
						} catch (Exception e) {
							// An empty or unreadable answer fails as a refused upload does.
							e.printStackTrace();
							CustomToast.makeText(
									UserAuthBaseActivity.this.getApplicationContext(),
									"头像上传失败", 1000);
							loadHeader();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// A network failure only shows a toast. The local preview of the new photo
						// stays.
						CustomToast.makeText(
								UserAuthBaseActivity.this.getApplicationContext(),
								getString(R.string.info_connect_server_fail),
								1000);
					}

					@Override
					public void onFinish() {
						// Runs after success or failure, so the progress shown before the post is
						// always hidden.
						getStatusTip().hideProgress();
					}
				});
	}

	private void showYearSelected() {
		AlertDialog.Builder builder = new AlertDialog.Builder(UserAuthBaseActivity.this);
		builder.setTitle(R.string.activity_authbase_selectyear_title_string);
		// Both year fields share this dialog, and the year tapped is saved at once. Index 1 gives
		// Y-1, which becomes mayear or bsyear as isSelectMasterYear says.
		builder.setItems(
				yearList.toArray(new String[yearList.size()]),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						HashMap<String, String> valueMap = new HashMap<String, String>();
						if (isSelectMasterYear) {
							mMasterYear.setText(yearList.get(which));
							valueMap.put("mayear", yearList.get(which));
						} else {
							mBYear.setText(yearList.get(which));
							valueMap.put("bsyear", yearList.get(which));
						}
						if (valueMap.size() > 0) {
							doSendOnProgress(valueMap);
						}
						dialog.dismiss();
					}
				});
		builder.show();
	}

	private void showRecordSelected() {
		AlertDialog.Builder builder = new AlertDialog.Builder(UserAuthBaseActivity.this);
		builder.setTitle(R.string.activity_authbase_selectrecord_title_string);
		builder.setItems(this.recordArray,
				new DialogInterface.OnClickListener() {
					// Saves the 1-based position at once. Tapping the first label sends "1",
					// matching the mapping in setUserInfo and commitUserInfo.
					public void onClick(DialogInterface dialog, int which) {
						mRecord.setText(UserAuthBaseActivity.this.recordArray[which]);
						HashMap<String, String> valueMap = new HashMap<String, String>();
						valueMap.put("education", (which + 1) + "");
						UserAuthBaseActivity.this.doSendOnProgress(valueMap);
						dialog.dismiss();
					}
				});
		builder.show();
	}

	private void doSendOnProgress(HashMap<String, String> valueMap) {
		// Adds the name and specialty texts when they are not empty and differ from the stored
		// values, because those edits come back from EditTextActivity without a save of their own.
		// isGoNext is not set here, so settingFinish only refreshes the screen.
		String realNameStr = mRealName.getText().toString();
		if (!TextUtils.isEmpty(realNameStr)
				&& !realNameStr.equals(userInfo.realname)) {
			valueMap.put("realname", realNameStr);
		}

		String bsspecStr = mBSpec.getText().toString();
		if (!TextUtils.isEmpty(bsspecStr)
				&& !bsspecStr.equals(userInfo.bsspename)) {
			valueMap.put("bsspename", bsspecStr);
		}

		upLoadPerfect(valueMap, false);
	}
}
