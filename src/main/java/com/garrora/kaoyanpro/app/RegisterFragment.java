/*
 * Runs the sign-up form: it checks the user name, email, password and terms checkbox, then posts
 * them to the register endpoint. An optional avatar is taken with the camera or picked from the
 * gallery, cropped square through onActivityResult, and shown in the header view. A tap on the
 * header creates a fresh temp file path and stores it in imageUri; the camera and the crop step
 * both write to that URI, and postAvartarFile later uploads the same file. When registration
 * succeeds, the user is saved and a login-changed event is posted. The avatar is then uploaded if
 * one was cropped, and an OnRegisterFinishEvent is posted at the end so the host activity closes.
 */
package com.garrora.kaoyanpro.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daldaza.BaseActivity;
import com.daldaza.BaseFragment;
import com.daldaza.BaseHttpClient;
import com.daldaza.http.KYRequestParams;
import com.daldaza.util.Helper;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.OnClearCacheEvent;
import com.garrora.kaoyanpro.model.OnLoginChangedEvent;
import com.garrora.kaoyanpro.model.OnRegisterFinishEvent;
import com.garrora.kaoyanpro.model.UserBasicInfoModel;
import com.garrora.kaoyanpro.model.httpinterface.InterfaceResponseBase;
import com.garrora.kaoyanpro.model.httpinterface.LoginResponse;
import com.garrora.kaoyanpro.util.MCSqliteHelper;
import com.garrora.kaoyanpro.util.MyCommonUtil;
import com.garrora.kaoyanpro.util.StorageUtils;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.util.Utility;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.SelectPicPopupWindow;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;

public class RegisterFragment extends BaseFragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	
	private Button mRegisterBtn;
	private TextView mArticleTextView;
	private EditText mUserName,mEmail,mPassWord;
	private CheckBox mCheckBox;
	private ImageView mHeader;
	
	/**
	 * Empty until refreshFileNameAndUri runs; TAKE_PICTURE falls back to this path when imageUri
	 * is null.
	 */
	private String tempFileName="";
	/**
	 * Request codes that onActivityResult uses to tell the camera, crop and gallery results apart.
	 */
	private static final int TAKE_PICTURE = 11;  
	private static final int CROP_PICTURE = 13; 
	private static final int CHOOSE_PICTURE = 15; 
	/**
	 * The temp path is saved under this key through saveStore, so the next header tap can delete
	 * the previous file.
	 */
	private static final String TEMP_FILE_PATH_KEY="TEMP_FILE_PATH_KEY";
	
	private SelectPicPopupWindow menuWindow;
	/**
	 * Set only when a cropped bitmap comes back; it decides whether an avatar upload follows a
	 * successful registration.
	 */
	private boolean isHaveHeaderImage=false;
	/**
	 * Set by refreshFileNameAndUri and passed as EXTRA_OUTPUT to both the camera and the crop
	 * intent, so it holds the cropped file that gets uploaded.
	 */
	private Uri imageUri;
	
	private BaseActivity mBaseActivity;
	private UserBasicInfoModel userInfoEntity;
	
	private KYProApplication kyApp;

	public static final String IS_AUTHORRIZE_SUCCESS = "IS_AUTHORRIZE_SUCCESS";
	/**
	 * Read from the fragment arguments; when true, the header shows the platform user icon and the
	 * register request carries bind fields.
	 */
	private boolean isAuthorizeSuccess=false;
	private MyCommonUtil myCommonUtil = new MyCommonUtil();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_register, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initLayout();
		initData();
		getStatusTip().setLoadingBackgroud(android.R.color.transparent);
		titleStrValue = getString(R.string.activity_register_title_string);
	}
	
	private void initLayout(){
		mHeader = (ImageView)getView().findViewById(R.id.activity_register_userheader);
		mUserName = (EditText)getView().findViewById(R.id.activity_register_username_edittext);
		mEmail = (EditText)getView().findViewById(R.id.activity_register_email_edittext);
		mPassWord = (EditText)getView().findViewById(R.id.activity_register_password_edittext);
		mRegisterBtn = (Button)getView().findViewById(R.id.activity_register_register_btn);
		mCheckBox = (CheckBox)getView().findViewById(R.id.activity_register_article_checkbox);
		mArticleTextView = (TextView)getView().findViewById(R.id.activity_register_article_textview);
		
		mHeader.setOnClickListener(this);
		mRegisterBtn.setOnClickListener(this);
		mArticleTextView.setOnClickListener(this);
		getView().findViewById(R.id.activity_register_parentlayout).setOnClickListener(this);
		mCheckBox.setOnCheckedChangeListener(this);
	}
	
	private void initData(){
		mBaseActivity=(BaseActivity)getActivity();
		// The default is false when the key is missing.
		isAuthorizeSuccess= getArguments().getBoolean(IS_AUTHORRIZE_SUCCESS,false);
		kyApp=KYProApplication.getInstance();
		userInfoEntity = kyApp.getCurUserBasicInfo();
		if (isAuthorizeSuccess) {
			// Cancels any pending load into the header view before a new one starts.
			ImageLoader.getInstance().cancelDisplayTask(mHeader);
			DisplayImageOptions optons = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.melrinia_register_camera)
					.showImageForEmptyUri(R.drawable.melrinia_register_camera)
					.showImageOnFail(R.drawable.melrinia_register_camera)
					.build();
			// Any exception while reading the platform icon is swallowed, and the header keeps its
			// current image.
			try {
				//头像
				ImageLoader.getInstance().displayImage(
						kyApp.mPlatForm.getDb().getUserIcon(),
						mHeader, optons);
			} catch (Exception e) {
			}
		}
	}  

	@Override
	public void onClick(View v) {
		// Ignores rapid repeated taps and any clicks after the fragment is detached.
		if (TimeUtil.isFastDoubleClick()||!isAdded()) {
			return;
		}
		switch (v.getId()) {
		case R.id.activity_register_userheader:
			onHeaderClick();
			break;
		case R.id.activity_register_register_btn:
			// Hides the keyboard before validation so that the toasts are visible.
			Helper.setSoftInputVisible(mUserName, false, 100);
			//注册
			register();
			break;
		case R.id.activity_register_article_textview:
			Helper.setSoftInputVisible(mUserName, false, 100);
			Intent goTerm = new Intent(mBaseActivity,ServiceTermActivity.class);
			startActivity(goTerm);
			break;
		// This branch covers the background parent layout, so tapping outside the fields dismisses
		// the keyboard.
		default:
			Helper.setSoftInputVisible(mUserName, false, 100);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// No action here; the checkbox state is read only when register runs.
		if (buttonView==mCheckBox) {
		}
	}
	
	private void onHeaderClick(){
		if (isAdded()) {
			Helper.setSoftInputVisible(mUserName, false, 0);
			// Returns before a temp path is made or the picker is shown.
			if (!Utility.haveSDCard()) {
				CustomToast.makeText(mBaseActivity, "SD卡不可用", 1000);
				return;
			}
			// Creates a new file path on every header tap, so each capture attempt writes to a
			// fresh file.
			refreshFileNameAndUri();
			menuWindow = new SelectPicPopupWindow(mBaseActivity, itemsOnClick);
			menuWindow.showAtLocation((View) getView().findViewById(R.id.activity_register_scrollview),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}
	
	private void refreshFileNameAndUri(){
		if (isAdded()) {
			//删除上次保存的头像
			String lastStr=mBaseActivity.getString(TEMP_FILE_PATH_KEY);
			if (!TextUtils.isEmpty(lastStr)) {
				File tempFile = new File(lastStr);
				if (tempFile.exists()) {
					// After deleting the file, a media-scan broadcast is sent so the gallery drops
					// its entry.
					tempFile.delete();
					//通知相册刷新
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	                Uri uri = Uri.fromFile(tempFile);
	                intent.setData(uri);
	                mBaseActivity.sendBroadcast(intent);
				}
			}
			// Builds the path as <header temp cache dir>/<current millis>.jpg; only the URI is
			// made here, and the file itself is written later by the camera or the crop.
			tempFileName=new StorageUtils().getIndividualCacheDirectory(getActivity(), Constant.USER_HEADER_TEMP_DIR).getPath()+"/"+System.currentTimeMillis()+".jpg";
			//保存名称
			mBaseActivity.saveStore(TEMP_FILE_PATH_KEY, tempFileName);
			File nowF = new File(tempFileName);
			imageUri = Uri.fromFile(nowF);
			// Also sends a media-scan broadcast for the new path.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(imageUri);
            mBaseActivity.sendBroadcast(intent);
		}
	}

	/**
	 * Asks the system crop activity for a 1:1 crop of outputX by outputY pixels. The output is
	 * always written to imageUri, even when the source is a gallery URI, and the bitmap is also
	 * returned in the "data" extra that sentPicToNext reads.
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode){  
	    Intent intent = new Intent("com.android.camera.action.CROP");  
	    intent.setDataAndType(uri, "image/*");  
	    intent.putExtra("crop", "true");  
	    intent.putExtra("aspectX", 1);  
	    intent.putExtra("aspectY", 1);  
	    intent.putExtra("outputX", outputX);  
	    intent.putExtra("outputY", outputY);  
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);  
	    intent.putExtra("return-data", true);  
	    intent.putExtra("noFaceDetection", true);
	    startActivityForResult(intent, requestCode);  
	} 

	/**
	 * 发送图片到下一层
	 */
	private void sentPicToNext(Intent picdata) {
		// Without extras nothing happens, and the header and flag stay unchanged.
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			onHeaderPicFinish(photo);
		}
	}
	
	/**
	 * Returns null if the fragment is detached or the URI cannot be opened.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        if (isAdded()) {
        	try {
                bitmap = BitmapFactory.decodeStream(mBaseActivity.getContentResolver()
                        .openInputStream(uri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
		}
        return bitmap;
    }
	
	//监听图片Uri
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, a cancel included, shows the failure toast for every
		// request code.
		if (isAdded()) {
			if (resultCode != Activity.RESULT_OK) {
				CustomToast.makeText(mBaseActivity, R.string.info_take_capture_faile_tip_string, 1000);
			} else {
				switch (requestCode) {
				case TAKE_PICTURE:
					// If imageUri is null, it is rebuilt from tempFileName, but only when that
					// file exists.
					if (imageUri == null) {
						File fileTemp = new File(tempFileName);
						if (fileTemp.exists()) {
							imageUri = Uri.fromFile(fileTemp);
						}
					}
					if(imageUri!=null){
						// The camera photo goes on to the crop at 300 by 300, and its result comes
						// back as CROP_PICTURE.
						cropImageUri(imageUri, 300, 300, CROP_PICTURE);
					}else {
						CustomToast.makeText(mBaseActivity, R.string.info_take_capture_faile_tip_string, 1000);
					}
					break;
				case CROP_PICTURE:
					// 可以直接显得Uri相对应的Bitmap 也可以获得Bitmap
					if (data != null) {
						sentPicToNext(data);
					}else {
						CustomToast.makeText(mBaseActivity, R.string.info_take_capture_faile_tip_string, 1000);
					}
					break;
				case CHOOSE_PICTURE:
					if (null != data) {
						try {
							 // 可以直接显得Uri相对应的Bitmap 也可以获得Bitmap
							Uri uri = data.getData();
							// The picked gallery URI is cropped into imageUri; an exception while
							// starting the crop becomes the failure toast.
							cropImageUri(uri, 300, 300, CROP_PICTURE);
						} catch (Exception e) {
							CustomToast.makeText(mBaseActivity, R.string.info_take_capture_faile_tip_string, 1000);
						}
					}else{
						CustomToast.makeText(mBaseActivity, R.string.info_take_capture_faile_tip_string, 1000);
					}
					break;
				default:
					break;
				}
			}
		}   
    }
	
	/**
	 * Marks that an avatar exists, so it is uploaded after the account is created.
	 */
	private void onHeaderPicFinish(Bitmap bitMap){
		mHeader.setImageBitmap(bitMap);
		isHaveHeaderImage=true;
	}

	private void register(){
		if (isAdded()) {
			// The checks run in order (terms, name, email, password); the first one that fails
			// shows its toast and returns.
			if (!mCheckBox.isChecked()) {
				CustomToast.makeText(mBaseActivity, R.string.activity_register_uncheckarticle_tip_string, 1000);
				return;
			}
			String userName = mUserName.getEditableText().toString().trim();
			// The length limits depend on which check matches first: 3 to 15 characters when
			// checkString holds, otherwise 2 to 7 when checkChinese holds. So a 2-character name
			// is rejected under the first rule and accepted under the second, and no length limit
			// applies if neither holds.
			if (TextUtils.isEmpty(userName)||!Utility.checkUserName(userName)) {
				CustomToast.makeText(mBaseActivity, R.string.activity_register_usernamenull_tip_string, 1000);
				return;
			}else if (Utility.checkString(userName)) {
				if (userName.length()<3||userName.length()>15) {
					CustomToast.makeText(mBaseActivity, R.string.activity_register_usernamelong_tip_string, 1000);
					return;
				}
			}else if (Utility.checkChinese(userName)) {
				if (userName.length()<2||userName.length()>7) {
					CustomToast.makeText(mBaseActivity, R.string.activity_register_usernamelong_tip_string, 1000);
					return;
				}
			}
			String eMail = mEmail.getEditableText().toString().trim();
			if(TextUtils.isEmpty(eMail)||!Utility.checkEmail(eMail)){
				CustomToast.makeText(mBaseActivity, R.string.activity_register_emailnull_tip_string, 1000);
				return;
			}
			// The password is not trimmed. Six characters is the minimum, so "abc12" is rejected,
			// and any space is rejected by the next check.
			String passWord = mPassWord.getEditableText().toString();
			if(TextUtils.isEmpty(passWord)||passWord.length()<6){
				CustomToast.makeText(mBaseActivity, R.string.activity_register_passwordnull_tip_string, 1000);
				return;
			}
			if (passWord.contains(" ")) {
				CustomToast.makeText(mBaseActivity, R.string.activity_register_passwordcontainsnull_tip_string, 1000);
				return;
			}
			String urlStr = new Constant().INTERFACE_URL_POST_REGISTER;
			KYRequestParams params = new KYRequestParams();
			params.put("uname", userName);
			params.put("passwd", passWord);
			params.put("email", eMail);
			// Adds the app version and OS fields to every register request.
			MyCommonUtil.addVersionAndOSInfo(mApp, params);
			// After a platform authorization, the request asks the server to bind the platform
			// account and carries its info.
			if (isAuthorizeSuccess) {
				params.put("isbind", "1");
				MyCommonUtil.addPlatFormInfo(kyApp, params);
			}
			// Shown here and hidden in onFinish, which runs after both success and failure.
			getStatusTip().showProgress();
			BaseHttpClient.post(urlStr, params, new AsyncHttpResponseHandler(){
				
				@Override
				public void onFinish() {
					super.onFinish();
					if (isAdded()) {
						getStatusTip().hideProgress();
					}
				}
				
				@Override
				public void onSuccess(int statusCode,String content) {
					super.onSuccess(content);
					// Only HTTP 200 with a non-empty body is handled; other responses just end
					// with the progress hidden.
					if (isAdded()&&statusCode==200&&!TextUtils.isEmpty(content)) {
						try {
							// This check can set KYProApplication.isServerUpdate, and when it is
							// set the response is not parsed at all.
							myCommonUtil.doCheckServerVersion(content, mBaseActivity);
							if (!KYProApplication.isServerUpdate) {
								LoginResponse upResult = gson.fromJson(content, LoginResponse.class);
								// state must parse as an integer, and a value above zero means
								// success. A non-numeric state throws, which the catch turns into
								// the JSON error toast.
								if (Integer.parseInt(upResult.state)>0) {
									// Stores the new user in the application and the local
									// database before the login-changed event is posted, so
									// listeners see the new user.
									userInfoEntity = upResult.res;
									kyApp.setCurUserBasicInfo(userInfoEntity);
									MCSqliteHelper.updateCurUser(userInfoEntity);
									mBaseActivity.setUserDimension();
									OnLoginChangedEvent event = new OnLoginChangedEvent();
									event.isLoginChanged = true;
									EventBus.getDefault().post(event);
									// With an avatar, registerFinish runs after the upload's
									// onFinish; without one, it runs right away.
									if (isHaveHeaderImage) {
										postAvartarFile();
									}else {
										registerFinish();
									}
								}else {
									// Shows the server's errmsg, and the form stays open for
									// another try.
									CustomToast.makeText(mBaseActivity, upResult.errmsg, Toast.LENGTH_SHORT);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							CustomToast.makeText(mBaseActivity, getString(R.string.info_json_error), Toast.LENGTH_SHORT);
						}
					}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					if (isAdded()) {
						CustomToast.makeText(mBaseActivity, getString(R.string.info_connect_server_fail), Toast.LENGTH_SHORT);
					}
				}
			});
		}
	}
	
	/**
	 * Handles the photo-source popup; it dismisses the popup first, then starts the camera or the
	 * gallery picker.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {  
        public void onClick(View v) {  
            menuWindow.dismiss();  
            switch (v.getId()) {  
            case R.id.btn_take_photo:  
                //拍照
                 try {
                     Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
                     // The camera writes the full photo to the temp file URI, and the TAKE_PICTURE
                     // result then crops it.
                     intent1.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                     startActivityForResult(intent1, TAKE_PICTURE);
				} catch (Exception e) {
					CustomToast.makeText(getActivity(), R.string.info_take_capture_opencamera_faile_tip_string, 1000);
				}
                break;
            case R.id.btn_pick_photo:  
                //从相册选取
                Intent intent2 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
                intent2.setType("image/*");  
                // The gallery returns its choice as CHOOSE_PICTURE and is cropped from there.
                intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent2, CHOOSE_PICTURE);
                break;  
            default:  
                break;  
            }        
        }  
    };
    
	/**
	 * Uploads the cropped file at imageUri's path as "fileData"; this runs only after registration
	 * has succeeded.
	 */
	private void postAvartarFile() {
		if (isAdded()) {
			KYRequestParams params = new KYRequestParams();
			try {
				// If the file cannot be opened, this returns without calling registerFinish, so
				// the screen stays open even though the account was created.
				params.put("fileData", new File(imageUri.getPath()));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				CustomToast.makeText(mBaseActivity, "头像文件读取失败", 1000);
				return;
			}
			getStatusTip().showProgress();
			if (isAdded()) {
				BaseHttpClient.post(new Constant().INTERFACE_URL_POST_HEADER_UPLOAD,
						params, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								if (isAdded()) {
									super.onSuccess(content);
									try {
										InterfaceResponseBase uploadResultBase = gson.fromJson(content, InterfaceResponseBase.class);
										// Any state other than "0" counts as a successful upload
										// and posts OnClearCacheEvent.
										if (!"0".equals(uploadResultBase.state)) {
											CustomToast.makeText(mBaseActivity, "头像上传成功", 1000);
											//清空头像缓存，并刷新内容
											EventBus.getDefault().post(new OnClearCacheEvent());
										}else {
											CustomToast.makeText(mBaseActivity, "头像上传失败", 1000);
										}
									} catch (Exception e) {
										e.printStackTrace();
										CustomToast.makeText(mBaseActivity, "头像上传失败", 1000);
									}
								}
							}

							@Override
							public void onFailure(Throwable error, String content) {
								if (isAdded()) {
									super.onFailure(error, content);
									CustomToast.makeText(mBaseActivity, getString(R.string.info_connect_server_fail), 1000);
								}
							}

							@Override
							public void onFinish() {
								if (isAdded()) {
									getStatusTip().hideProgress();
									// Runs after both success and failure, so the screen closes
									// whether or not the avatar was uploaded.
									registerFinish();
								}
							}
						}, mBaseActivity);
			}
		}
	}
	
	/**
	 * Posts the event that RegisterActivity handles by finishing itself.
	 */
	private void registerFinish() {
		if (isAdded()) {
			EventBus.getDefault().post(new OnRegisterFinishEvent());
		}
	}
}
