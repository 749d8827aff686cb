/*
 * Shows the signed-in user's authentication details read-only: real name, education level,
 * master's and bachelor's schools, majors and years, exam scores, and up to five schools and
 * majors they can teach. onCreate loads the current user's basic info, binds the views, sets up
 * the title bar and then fills the views, so init and initLayout must both run before setUserInfo.
 * The title bar's right button opens a chat with a fixed contact, and fast double clicks are
 * ignored.
 */
package com.garrora.kaoyanpro.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldaza.BaseActivity;
import com.garrora.huanxinchat.ChatActivity;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.UserBasicInfoModel;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.MyAppTitle;

@SuppressWarnings("deprecation")
public class MyAuthInfoActivity extends BaseActivity{

	private KYProApplication	kyApp;
	
	private MyAppTitle mNewAppTitle;
	
	private TextView mRealName;
	
	private TextView mRecord;
	
	private TextView mMasterSchool;
	
	private TextView mMasterSpec;
	
	private TextView mMasterYear;
	
	private TextView mBSSchool;
	
	private TextView mBSSpec;
	
	private TextView mBSYear;
	
	private TextView mMasterScore;
	
	private TextView mMajor1;
	
	private TextView mMajor2;
	
	private LinearLayout mCanTeachSchool;
	
	private LinearLayout mCanTeachSpecLayout;
	
	/**
	 * Current user's basic info, taken from the application in init and read by setUserInfo.
	 */
	private UserBasicInfoModel userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myauthinfo);
		init();
		initLayout();
		setMyAppTitle();
		setUserInfo();
		titleStrValue=getString(R.string.activity_myauthinfo_title_string);
	}
	
	private void init(){
		kyApp=KYProApplication.getInstance();
		userInfo=kyApp.getCurUserBasicInfo();
	}
	
	
	private void initLayout(){
		mRealName=(TextView) findViewById(R.id.activity_myauthinfo_realname);
		mRecord=(TextView) findViewById(R.id.activity_myauthinfo_record);
		mMasterSchool=(TextView) findViewById(R.id.activity_myauthinfo_mschool);
		mMasterSpec=(TextView) findViewById(R.id.activity_myauthinfo_mspec);
		mMasterYear=(TextView) findViewById(R.id.activity_myauthinfo_myear);
		mBSSchool=(TextView) findViewById(R.id.activity_myauthinfo_bschool);
		mBSSpec=(TextView) findViewById(R.id.activity_myauthinfo_bspec);
		mBSYear=(TextView) findViewById(R.id.activity_myauthinfo_byear);
		mMasterScore=(TextView) findViewById(R.id.activity_myauthinfo_masterscore);
		mMajor1=(TextView) findViewById(R.id.activity_myauthinfo_major1_score);
		mMajor2=(TextView) findViewById(R.id.activity_myauthinfo_major2_score);
		mCanTeachSchool=(LinearLayout) findViewById(R.id.activity_myauthinfo_sch_layout);
		mCanTeachSpecLayout=(LinearLayout) findViewById(R.id.activity_myauthinfo_teachspec_layout);
		
	}
	
	private void setUserInfo() {
		mRealName.setText(userInfo.realname);
		// Education is stored as a 1-based number; "3" becomes index 2 of teacher_record_array,
		// while "0" or text that does not parse stays at 0.
		int recordIndex=0;
		try {
			recordIndex=Integer.parseInt(userInfo.education);
		} catch (Exception e) {
		}
		if (recordIndex>0) {
			recordIndex=recordIndex-1;
		}
		mRecord.setText(getResources().getStringArray(R.array.teacher_record_array)[recordIndex]);
		mMasterSchool.setText(userInfo.maschname);
		mMasterSpec.setText(userInfo.maspename);
		mMasterYear.setText(userInfo.mayear);
		mBSSchool.setText(userInfo.bsschname);
		mBSSpec.setText(userInfo.bsspename);
		mBSYear.setText(userInfo.bsyear);
		mMasterScore.setText(userInfo.maexams);
		mMajor1.setText(userInfo.maexam1);
		mMajor2.setText(userInfo.maexam2);
		
		// School ids and names are comma-separated lists. One row is inflated per id, capped at
		// five, and the name is taken at the same position; row labels count up from 1.
		if (!TextUtils.isEmpty(userInfo.schname)) {
			String [] schcidArray = userInfo.schid.split(",");
			String [] schcNameArray = userInfo.schname.split(",");
			for(int i=0;i<5&&i<schcidArray.length;i++){
				View specView = LayoutInflater.from(this)
						.inflate(R.layout.view_canteach_spec_item, null);
				TextView tipText = (TextView) specView.
						findViewById(R.id.activity_myauthinfo_canteach_spectip);
				TextView specText = (TextView) specView.
						findViewById(R.id.activity_myauthinfo_canteach_spec);
				tipText.setText(getString(R.string.activity_authtarget_canteachschool_string)+(i+1));
				specText.setText(schcNameArray[i]);
				mCanTeachSchool.addView(specView);
			}
			
		}
		// Teachable majors follow the same comma-split, five-row rule as schools, but the check is
		// on speids rather than the names.
		if (!TextUtils.isEmpty(userInfo.speids)) {
			String [] specidArray = userInfo.speids.split(",");
			String [] specNameArray = userInfo.spenames.split(",");
			for(int i=0;i<5&&i<specidArray.length;i++){
				View specView = LayoutInflater.from(this)
						.inflate(R.layout.view_canteach_spec_item, null);
				TextView tipText = (TextView) specView.
						findViewById(R.id.activity_myauthinfo_canteach_spectip);
				TextView specText = (TextView) specView.
						findViewById(R.id.activity_myauthinfo_canteach_spec);
				tipText.setText(getString(R.string.activity_authtarget_canteachspec_string)+(i+1));
				specText.setText(specNameArray[i]);
				mCanTeachSpecLayout.addView(specView);
			}
			
		}
	}
	
	
	private void setMyAppTitle() {
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		mNewAppTitle.initViewsVisible(true, false, true, false, true);
		mNewAppTitle.setRightButtonTitleOrImage(true, getString(R.string.activity_myauthinfo_contact_string), 0);
		mNewAppTitle.setAppTitle(getString(R.string.activity_myauthinfo_title_string));
		mNewAppTitle
				.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {

					@Override
					public void onLeftButtonClick(View v) {// 左边返回按钮跳转
						MyAuthInfoActivity.this.onBackPressed();
					}
				});
		mNewAppTitle
				.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener() {
					@Override
					public void OnRightButtonClick(View v) {
						// isFastDoubleClick filters repeated taps so a single click opens only one
						// chat screen.
						if (!TimeUtil.isFastDoubleClick()) {
							ChatActivity.startChatActivity(MyAuthInfoActivity.this,
									"9720641",
									"0", "s", "小管");
						}
					}
				});
	}
	
	
}
