/*
 * Collects a tutor applicant's exam scores, extra schools and majors they can teach for, contact
 * details and two free-text introductions, then submits them as one step of an authentication
 * flow. onCreate builds the views, fills them from the application's current user info and
 * registers for three EventBus events. School and major picks come back through those events, and
 * each handler acts only if a flag was set just before its search screen opened. Phone, QQ, Alipay
 * and the two introductions are edited in EditTextActivity and return through onActivityResult.
 * The title's right button checks every field and uploads a value map; when settingFinish fires
 * with isGoNext set, the flow moves on to UserAuthRealActivity.
 */
package com.garrora.kaoyanpro.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldaza.util.Logger;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.MajorModel;
import com.garrora.kaoyanpro.model.OnAuthFinishEvent;
import com.garrora.kaoyanpro.model.OnSelectMajorEvent;
import com.garrora.kaoyanpro.model.OnSelectUniversityEvent;
import com.garrora.kaoyanpro.model.UniversityModel;
import com.garrora.kaoyanpro.model.UserBasicInfoModel;
import com.garrora.kaoyanpro.util.MyCommonUtil;
import com.garrora.kaoyanpro.util.PicUtil;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.AuthInfoAddTeachSpecView;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/***
 * 认证-认证目标
 */
public class UserAuthTargetActivity extends BaseUpdateUserInfoActivity implements View.OnClickListener{
	private MyAppTitle mNewAppTitle;
	private EditText mMasterScore;
	private EditText mMajorScore1;
	private EditText mMajorScore2;
	private TextView mCanTeachSchool;// 可授考的学校
	private LinearLayout mCanTeachSpecLayout;// 可授考专业列表
	private LinearLayout mCanSchLayout;// 可授考的学校名称列表
	private TextView mCanTeachSpec;// 可授考专业
	private LinearLayout mAddTeachSpecLayout;// 添加授考专业的按钮（视图）
	private LinearLayout mAddSchLayout;// 添加授考学校按钮（视图）
	private TextView mTel;
	private TextView mQQ;
	private TextView mAlipay;
	private TextView mSeflIntro;
	private TextView mTeachSpecial;
	private PicUtil picUtil;
	/**
	 * Snapshot of the application's current user; setUserInfo reloads it, and its maspeid and
	 * maschid always form the first entry of the strings built by getCanTeachSpec and
	 * getCanSchool.
	 */
	private UserBasicInfoModel userInfo;
	private KYProApplication kyApp;
	private MyCommonUtil myCommonUtil;
	// 当前添加授考专业控件
	private AuthInfoAddTeachSpecView mNowTeachSpecView;
	// 是否准备接收学校选择结果
	private boolean isReceiveSelectUniversityForTeach = false;
	// 当前添加授考学校控件
	private AuthInfoAddTeachSpecView mNowSchView;
	// 是否准备接收专业选择结果
	private boolean isReceiveSelectMajorResult = false;
	private UniversityModel canTeachUniversityModel;
	/**
	 * Set only by commitUserInfo just before uploading, so settingFinish moves to the next step
	 * after a full submit and not after other saves.
	 */
	private boolean isGoNext = false;
	/**
	 * Largest number of extra major rows; it also limits how many entries after the first are
	 * restored from speids.
	 */
	private int maxExtendCanTeachSpec = 4;
	/**
	 * Largest number of extra school rows; it also limits how many entries after the first are
	 * restored from schid.
	 */
	private int MaxExtendCanSchool = 2;
	// 选择可授考专业请求码
	private final int GO_SELECT_MAJOR = 10010;
	/**
	 * The surrounding rows are clickable too and go to the same onClick cases as their text views.
	 */
	private RelativeLayout mSeflIntroLayout;
	private RelativeLayout mTeachSpecialLayout;
	// 字段是否为空值
	private boolean seflIntroIsNull = true;
	/**
	 * True while mTeachSpecial shows hint text rather than user text; commitUserInfo then treats
	 * the field as empty.
	 */
	private boolean teachSpecialIsNull = true;

	/**
	 * Views are looked up before init and setUserInfo run, because setUserInfo writes into them
	 * and reads kyApp, which init sets.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authinfo_target);
		initLayout();
		init();
		setMyAppTitle();
		getStatusTip().setLoadingBackgroud(android.R.color.transparent);
		//设置编辑的光标点击是否选中文字
		setViewsListener();
		setUserInfo();
		// 注册事件广播
		try {
			// Each call registers this activity for handlers with the given method name, so the
			// three public handlers below receive their event types; any exception here is ignored
			// and the screen still opens.
			EventBus.getDefault().register(UserAuthTargetActivity.this, "onSelectUniversityEvent");
			EventBus.getDefault().register(UserAuthTargetActivity.this, "onSelectMajorEvent");
			EventBus.getDefault().register(UserAuthTargetActivity.this, "onAuthFinishEvent");
		} catch (Exception e) {
		}
		titleStrValue = getString(R.string.activity_authtarget_title_string);
	}
	// 认证完成时发起的事件广播
	public void onAuthFinishEvent(OnAuthFinishEvent event){
		// Closes this step when another screen reports that authentication is finished.
		finish();
	}

	// 选择学校完成事件广播
	public void onSelectUniversityEvent(OnSelectUniversityEvent event){		
		// Only a search opened from this screen sets the flag, and it is cleared at once, so a
		// second or unrelated broadcast is ignored.
		if(event != null && isReceiveSelectUniversityForTeach){
			isReceiveSelectUniversityForTeach = false;
			if(event.model == null){
				// A null model means no school was picked; the empty row that opened the search is
				// removed.
				resetSchoolSelect();
			}else{
				String cansch = getCanSchool();
				if(!TextUtils.isEmpty(cansch)){
					// The current list always starts with the user's own school. For example,
					// "12,34," splits into 12 and 34 (the trailing empty piece is dropped), so
					// picking 34 again drops the empty row instead of adding a duplicate.
					String[] canArrayTemp = cansch.split(",");
					for (String tempStr : canArrayTemp) {
						if(event.model.id.equals(tempStr)){
							resetSchoolSelect();
							return;
						}
					}
					// The row view binds a MajorModel, so the picked university's fields are
					// copied into one.
					MajorModel majorModel = new MajorModel();
					majorModel.id = event.model.id;
					majorModel.name = event.model.name;
					majorModel.pid = event.model.pid;
					majorModel.pname = event.model.pname;
					majorModel.isSelected = event.model.isSelected;
					// mNowSchView is the row whose click opened the search, so the pick lands on
					// that row.
					mNowSchView.reInitViewsData(majorModel);
				}
			}
		}
	}
	
	/**
	 * 选择专业完成事件广播
	 */
	public void onSelectMajorEvent(OnSelectMajorEvent event){		
		// Works the same way as the school handler: the flag is cleared first, a null model
		// removes the empty row, and a major already in the list is rejected.
		if(event != null && isReceiveSelectMajorResult){
			isReceiveSelectMajorResult = false;
			if(event.model == null){
				resetMajorSelect();				
			}else{
				String canTeach = getCanTeachSpec();
				if(!TextUtils.isEmpty(canTeach)){
					String[] canArrayTemp = canTeach.split(",");
					for (String tempStr : canArrayTemp) {
						if(event.model.id.equals(tempStr)){
							resetMajorSelect();
							return;
						}
					}
					// The event already carries a MajorModel, so it is bound to the waiting row
					// directly.
					mNowTeachSpecView.reInitViewsData(event.model);
				}
			}
		}
	}
	
	/** 重置专业选择  ***/
	private void resetMajorSelect(){
		// The row is removed only while it is still unbound, so cancelling a re-pick on a row that
		// already holds a major keeps that row; the add button is then shown again if room is
		// left.
		if(mNowTeachSpecView != null && mNowTeachSpecView.getBindMajor() == null){
			mCanTeachSpecLayout.removeView(mNowTeachSpecView);
			mNowTeachSpecView = null;
			setAddBtnVisibility();
		}
	}
	
	/** 重置学校选择  ***/
	private void resetSchoolSelect(){
		// Same rule for school rows: only a still-empty row is dropped on cancel or on a duplicate
		// pick.
		if(mNowSchView != null && mNowSchView.getBindMajor() == null){
			mCanSchLayout.removeView(mNowSchView);
			mNowSchView = null;
			setAddSchBtnVisibility();
		}
	}

	private void init() {
		kyApp = KYProApplication.getInstance();
		picUtil = new PicUtil(UserAuthTargetActivity.this);
		userInfo = kyApp.getCurUserBasicInfo();
		myCommonUtil = new MyCommonUtil();
	}

	private void initLayout() {
		mMasterScore = (EditText) findViewById(R.id.activity_authinfotarget_masterscore);
		mMajorScore1 = (EditText) findViewById(R.id.activity_authinfotarget_major1_score);
		mMajorScore2 = (EditText) findViewById(R.id.activity_authinfotarget_major2_score);
		mCanTeachSchool = (TextView) findViewById(R.id.activity_authinfotarget_canteach_school);
		mCanTeachSpecLayout = (LinearLayout) findViewById(R.id.activity_authinfotarget_teachspec_layout);
		mCanSchLayout = (LinearLayout) findViewById(R.id.activity_authinfotarget_sch_layout);
		mCanTeachSpec = (TextView) findViewById(R.id.activity_authinfotarget_canteach_spec);
		mAddTeachSpecLayout = (LinearLayout) findViewById(R.id.activity_authinfotarget_addspeclayout);
		mAddSchLayout = (LinearLayout) findViewById(R.id.activity_authinfotarget_addshlayout);
		mTel = (TextView) findViewById(R.id.activity_authinfotarget_tel);
		mQQ = (TextView) findViewById(R.id.activity_authinfotarget_qq);
		mAlipay = (TextView) findViewById(R.id.activity_authinfotarget_alipay);
		mSeflIntro = (TextView) findViewById(R.id.activity_authinfotarget_selfintro);
		mTeachSpecial = (TextView) findViewById(R.id.activity_authinfotarget_teachspeicalintro);
		mAddTeachSpecLayout.setOnClickListener(this);
		mTel.setOnClickListener(this);
		mQQ.setOnClickListener(this);
		mAlipay.setOnClickListener(this);
		mSeflIntro.setOnClickListener(this);
		mTeachSpecial.setOnClickListener(this);
		mAddSchLayout.setOnClickListener(this);
		
		mSeflIntroLayout = (RelativeLayout) findViewById(R.id.activity_authinfotarget_selfintro_layout);
		mTeachSpecialLayout = (RelativeLayout) findViewById(R.id.activity_authinfotarget_teachspeicalintro_layout);
		mSeflIntroLayout.setOnClickListener(this);
		mTeachSpecialLayout.setOnClickListener(this);
	}

	private void setUserInfo() {
		// Re-reads the user each time, because settingFinish calls this after every save to show
		// what the server now holds.
		userInfo = kyApp.getCurUserBasicInfo();
		Logger.e(userInfo.toString());
		// A score of "0" counts as not entered, so the field stays blank instead of showing 0.
		if (!TextUtils.isEmpty(userInfo.maexams)
				&& !("0".equals(userInfo.maexams))) {
			mMasterScore.setText(userInfo.maexams);
		}
		if (!TextUtils.isEmpty(userInfo.maexam1)
				&& !("0".equals(userInfo.maexam1))) {
			mMajorScore1.setText(userInfo.maexam1);
		}
		if (!TextUtils.isEmpty(userInfo.maexam2)
				&& !("0".equals(userInfo.maexam2))) {
			mMajorScore2.setText(userInfo.maexam2);
		}
		// Uses the comma list of teachable schools, or the user's own school when no names are
		// stored.
		canTeachUniversityModel = new UniversityModel();
		canTeachUniversityModel.id = userInfo.schid;
		canTeachUniversityModel.name = userInfo.schname;
		if (TextUtils.isEmpty(canTeachUniversityModel.name)) {
			canTeachUniversityModel.id = userInfo.maschid;
			canTeachUniversityModel.name = userInfo.maschname;
		}
		mCanTeachSchool.setText(userInfo.maschname);
		mCanTeachSpec.setText(userInfo.maspename);
		// Rows are cleared before rebuilding so repeated calls do not stack duplicate rows.
		mCanSchLayout.removeAllViews();
		if(!TextUtils.isEmpty(userInfo.schid)){
			String[] schidArray = userInfo.schid.split(",");
			String[] schNameArray = userInfo.schname.split(",");
			// Index 0 of schid is the user's own school, so extra rows start at 1. For example,
			// "5,8,9,11" with MaxExtendCanSchool 2 gives rows for 8 and 9 and leaves out 11; the
			// loop stops early if either array is shorter.
			for(int i = 1;i <= MaxExtendCanSchool;i++){
				if(i < schNameArray.length && i < schidArray.length){
					MajorModel majorModel = new MajorModel();
					majorModel.id = schidArray[i];
					majorModel.name = schNameArray[i];					
					addSch(majorModel, false);
				}else{
					break;
				}
			}
		}
		// 可授考专业初始化
		mCanTeachSpecLayout.removeAllViews();
		if(!TextUtils.isEmpty(userInfo.speids)){
			String[] specidArray = userInfo.speids.split(",");
			String[] specNameArray = userInfo.spenames.split(",");
			for(int i = 1;i <= maxExtendCanTeachSpec;i++){
				if(i >= specidArray.length || i >= specNameArray.length){
					break;
				}
				MajorModel majorModel = new MajorModel();
				majorModel.id = specidArray[i];
				majorModel.name = specNameArray[i];
				addTeachSpec(majorModel, false);
			}
		}
		// Phone and QQ also treat "0" as unset; Alipay is shown whenever it is non-empty.
		if (!TextUtils.isEmpty(userInfo.phone)
				&& !("0".equals(userInfo.phone))) {
			mTel.setText(userInfo.phone);
		}
		if (!TextUtils.isEmpty(userInfo.qq)
				&& !("0".equals(userInfo.qq))) {
			mQQ.setText(userInfo.qq);
		}
		if (!TextUtils.isEmpty(userInfo.alipay)) {
			mAlipay.setText(userInfo.alipay);
		}
		// An empty intro shows a hint string in the same TextView, so the flag is what tells real
		// text apart from the hint.
		if (!TextUtils.isEmpty(userInfo.intro)) {
			mSeflIntro.setText(userInfo.intro);
			seflIntroIsNull = false;
		} else {
			mSeflIntro.setText(getString(R.string.activity_authtarget_inputlimit20_string));
			seflIntroIsNull = true;
		}
		if (!TextUtils.isEmpty(userInfo.v_intro)) {
			teachSpecialIsNull = false;
			mTeachSpecial.setText(userInfo.v_intro);
		} else {
			mTeachSpecial.setText(getString(R.string.activity_authtarget_teachspecial_hint_string));
			teachSpecialIsNull = true;
		}
	}
	
	/**设置编辑框光标的可视状态
	 * **/
	private void setViewsListener() {
		addEditCommentWatcher(mMasterScore);
		addEditCommentWatcher(mMajorScore1);
		addEditCommentWatcher(mMajorScore2);
	}
	/**
	 * When a score field gains focus, the cursor moves to the end of its current text rather than
	 * staying where the user touched.
	 */
	private void addEditCommentWatcher(final EditText editView) {
		editView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					String valueStr = editView.getText().toString();
					if (!TextUtils.isEmpty(valueStr)) {
						editView.setSelection(valueStr.length());						
					}
				}
			}
		});
	}

	private void setMyAppTitle() {
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		mNewAppTitle.initViewsVisible(true, false, true, false, true);
		mNewAppTitle.setRightButtonTitleOrImage(true,
				getString(R.string.activity_authbase_next_string), 0);
		mNewAppTitle.setAppTitle(getString(R.string.activity_authtarget_title_string));
		mNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
			@Override
			public void onLeftButtonClick(View v) {
				onBackPressed();
			}
		});
		mNewAppTitle.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener() {
			@Override
			public void OnRightButtonClick(View v) {
				// Double taps within the utility's time window are dropped so the form is not
				// submitted twice.
				if (!TimeUtil.isFastDoubleClick()) {
					commitUserInfo();
				}				
			}
		});
	}

	private void commitUserInfo() {
		String masterScoreStr = mMasterScore.getText().toString();
		// A master score of "0" counts as blank, so the check below rejects it.
		if("0".equals(masterScoreStr)){
			masterScoreStr = "";
		}
		// Checks run in screen order; the first empty field shows a toast naming it and stops the
		// submit.
		if (checkIsNull(masterScoreStr,
				getString(R.string.activity_authtarget_masterscore_string))) {
			return;
		}
		String major1Str = mMajorScore1.getText().toString();
		if("0".equals(major1Str)){
			major1Str = "";
		}
		if (checkIsNull(major1Str,
				getString(R.string.activity_authtarget_major1_string))) {
			return;
		}
		// The second major score is sent as typed and is never required.
		String major2Str = mMajorScore2.getText().toString();
		
		String canSchool = getCanSchool();
		if (checkIsNull(canSchool,
				getString(R.string.activity_authtarget_canteachschool_string))) {
			return;
		}
		
		String canTeachSpecStr = getCanTeachSpec();
		if (checkIsNull(canTeachSpecStr,
				getString(R.string.activity_authtarget_canteachspec_string))) {
			return;
		}
		
		String telStr = mTel.getText().toString();
		if (checkIsNull(telStr,
				getString(R.string.activity_authtarget_tel_string))) {
			return;
		}
		String qqStr = mQQ.getText().toString();
		if (checkIsNull(qqStr,
				getString(R.string.activity_authtarget_qq_string))) {
			return;
		}
		String alipayStr = mAlipay.getText().toString();
		if (checkIsNull(alipayStr,
				getString(R.string.activity_authtarget_alipay_string))) {
			return;
		}
		String introStr = mSeflIntro.getText().toString();
		// Hint text must not pass as an intro, so it is replaced with null and checkIsNull rejects
		// it.
		if(seflIntroIsNull){
			introStr = null;
		}
		if (checkIsNull(introStr,
				getString(R.string.activity_authtarget_selfintro_string))) {
			return;
		}
		String teachSpecialStr = mTeachSpecial.getText().toString();
		if(teachSpecialIsNull){
			teachSpecialStr = null;
		}
		
		if (checkIsNull(teachSpecialStr,
				getString(R.string.activity_authtarget_teachspecial_string))) {
			return;
		}
		HashMap<String, String> valueMap = new HashMap<String, String>();
		valueMap.put("maexams", masterScoreStr);
		valueMap.put("maexam1", major1Str);
		valueMap.put("maexam2", major2Str);
		valueMap.put("schid", canSchool);
		valueMap.put("speids", canTeachSpecStr);
		valueMap.put("phone", telStr);
		valueMap.put("qq", qqStr);
		valueMap.put("alipay", alipayStr);
		valueMap.put("intro", introStr);
		valueMap.put("v_intro", teachSpecialStr);
		// Marks the account as having reached this step of the authentication flow.
		valueMap.put("state", UserBasicInfoModel.UserAuthStateEnum.STEP3.getValue());
		// Set before the upload so the settingFinish callback knows to move on.
		isGoNext = true;
		upLoadPerfect(valueMap);
	}
	
	/** 获取可授考的专业的字符串（逗号隔开，首位添加用户专业ID）  ***/
	private String getCanTeachSpec(){
		// Builds a comma list with a trailing comma, user's major first. For example, maspeid 7, a
		// row bound to 12 and an empty row give "7,12,". Rows with no major or an empty id are
		// skipped.
		String canTeachSpecStr = userInfo.maspeid + ",";
		if (mCanTeachSpecLayout.getChildCount() > 0) {
			for (int i = 0; i < mCanTeachSpecLayout.getChildCount(); i++) {
				if(mCanTeachSpecLayout.getChildAt(i) instanceof AuthInfoAddTeachSpecView){
					MajorModel major = ((AuthInfoAddTeachSpecView) mCanTeachSpecLayout.getChildAt(i)).getBindMajor();
					if (major != null && !TextUtils.isEmpty(major.id)) {
						canTeachSpecStr += (major.id + ",");
					}						
				}
			}
		}
		return canTeachSpecStr;
	}
	
	/** 获取可授考的学校的字符串（逗号隔开，首位添加用户学校ID）  ***/
	private String getCanSchool(){
		// Same format for schools, user's school first. The string is both submitted and passed to
		// the search screen as the list to exclude.
		String canSchoolStr = userInfo.maschid + ",";
		if (mCanSchLayout.getChildCount() > 0) {
			for (int i = 0; i < mCanSchLayout.getChildCount(); i++) {
				if(mCanSchLayout.getChildAt(i) instanceof AuthInfoAddTeachSpecView){
					MajorModel major = ((AuthInfoAddTeachSpecView) mCanSchLayout.getChildAt(i)).getBindMajor();
					if (major != null && !TextUtils.isEmpty(major.id)) {
						canSchoolStr += (major.id + ",");
					}						
				}
			}
		}
		return canSchoolStr;
	}

	/**
	 * The toast shows the field label followed by a common suffix for 1000 ms; true tells the
	 * caller to abort.
	 */
	private boolean checkIsNull(final String value, final String tipMain) {
		if (TextUtils.isEmpty(value)) {
			CustomToast.makeText(getApplicationContext(),
					tipMain + getString(R.string.activity_authbase_nulltip_string),
					1000);
			return true;
		}
		return false;
	}

	@Override
	protected void settingFinish(UserBasicInfoModel userInfo,
			boolean isChangeHeader) {
		// Called after an upload finishes; the base class runs first, then the fields reload from
		// the current user.
		super.settingFinish(userInfo, isChangeHeader);
		setUserInfo();
		if (isGoNext) {
			Intent goIntent = new Intent(UserAuthTargetActivity.this,
					UserAuthRealActivity.class);
			startActivity(goIntent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (!TimeUtil.isFastDoubleClick()) {
			switch(v.getId()){
			// If an empty row already exists, its search is reopened instead of adding another
			// row, so at most one row waits for a pick at a time.
			case R.id.activity_authinfotarget_addshlayout:// 添加可授考学校
				if(mCanSchLayout.getChildCount() <= MaxExtendCanSchool){
					if(getNowOperateCanSchView() == null){
						addSch(null, true);
					}else{
						mNowSchView = getNowOperateCanSchView();
						mNowSchView.performAddClick();
					}
				}
				break;
				
			case R.id.activity_authinfotarget_addspeclayout:// 添加可授考专业
				if(mCanTeachSpecLayout.getChildCount() <= maxExtendCanTeachSpec){
					if(getNowOperateCanTeachSpecView() == null){
						addTeachSpec(null, true);
					}else{
						mNowTeachSpecView = getNowOperateCanTeachSpecView();
						mNowTeachSpecView.performAddClick();
					}
				}
				break;
			case R.id.activity_authinfotarget_tel:// 电话
				Intent telIntent = new Intent();
				telIntent.setClass(UserAuthTargetActivity.this,
						EditTextActivity.class);
				// The request code is also sent as an extra, and the same code returns in
				// onActivityResult to route the reply to the phone field.
				telIntent.putExtra("cate", EditTextActivity.SINGN);
				
				// Phone and QQ ask the editor for digit input; Alipay below does not.
				telIntent.putExtra("ISDIGIT_NAME", EditTextActivity.ISDIGIT);
				telIntent.putExtra("text", mTel.getText().toString().trim());
				telIntent.putExtra("request_code_name",
						EditTextActivity.TEL_CODE);
				telIntent.putExtra("title",
						getString(R.string.activity_authtarget_tel_string));
				startActivityForResult(telIntent, EditTextActivity.TEL_CODE);
				break;
			case R.id.activity_authinfotarget_qq:// qq
				Intent qqIntent = new Intent();
				qqIntent.setClass(UserAuthTargetActivity.this,
						EditTextActivity.class);
				qqIntent.putExtra("ISDIGIT_NAME", EditTextActivity.ISDIGIT);
				qqIntent.putExtra("cate", EditTextActivity.SINGN);
				
				qqIntent.putExtra("text", mQQ.getText().toString().trim());
				qqIntent.putExtra("title",
						getString(R.string.activity_authtarget_qq_string));
				qqIntent.putExtra("request_code_name",
						EditTextActivity.QQ_CODE);
				startActivityForResult(qqIntent, EditTextActivity.QQ_CODE);
				break;
			case R.id.activity_authinfotarget_alipay:// 支付宝
				Intent alipayIntent = new Intent();
				alipayIntent.setClass(UserAuthTargetActivity.this,
						EditTextActivity.class);
				alipayIntent.putExtra("cate", EditTextActivity.SINGN);
				
				alipayIntent.putExtra("text", mAlipay.getText().toString().trim());
				alipayIntent.putExtra("title",
						getString(R.string.activity_authtarget_alipay_string));
				alipayIntent.putExtra("request_code_name",
						EditTextActivity.ALIPAY_CODE);
				startActivityForResult(alipayIntent, EditTextActivity.ALIPAY_CODE);
				break;
			case R.id.activity_authinfotarget_selfintro_layout:
			case R.id.activity_authinfotarget_selfintro:// 自我介绍
				Intent selfintroIntent = new Intent();
				selfintroIntent.setClass(UserAuthTargetActivity.this,
						EditTextActivity.class);
				selfintroIntent.putExtra("cate", EditTextActivity.MORE);
				
				selfintroIntent.putExtra("text", mSeflIntro.getText().toString().trim());
				selfintroIntent.putExtra("title",
						getString(R.string.activity_authtarget_selfintro_string));
				selfintroIntent.putExtra("request_code_name",
						EditTextActivity.SELFINTRO_CODE);
				// is_null tells the editor that the current text is only the hint, not a real
				// intro.
				selfintroIntent
						.putExtra("is_null", seflIntroIsNull);
				startActivityForResult(selfintroIntent,
						EditTextActivity.SELFINTRO_CODE);
				break;
			case R.id.activity_authinfotarget_teachspeicalintro_layout:
			case R.id.activity_authinfotarget_teachspeicalintro:// 授课特点介绍
				Intent teachspeicalintroIntent = new Intent();
				teachspeicalintroIntent.setClass(UserAuthTargetActivity.this,
						EditTextActivity.class);
				teachspeicalintroIntent.putExtra("cate", EditTextActivity.MORE);
				
				teachspeicalintroIntent.putExtra("text", mTeachSpecial.getText().toString().trim());
				teachspeicalintroIntent.putExtra("title",
						getString(R.string.activity_authtarget_teachspecial_string));
				teachspeicalintroIntent
						.putExtra("request_code_name",
								EditTextActivity.TEACHSPEICALINTRO_CODE);
				teachspeicalintroIntent.putExtra("is_null",
						teachSpecialIsNull);
				startActivityForResult(teachspeicalintroIntent,
						EditTextActivity.TEACHSPEICALINTRO_CODE);
				break;
			}
		}
	}
	
	/** 获取当前正在操作的专业控件（专业名称为null） ***/
	private AuthInfoAddTeachSpecView getNowOperateCanTeachSpecView(){
		// Returns the first row with no bound major, or null if all rows are filled or there are
		// none.
		AuthInfoAddTeachSpecView resultValue = null;
		for (int i = 0; i < mCanTeachSpecLayout.getChildCount(); i++) {
			View itemView = mCanTeachSpecLayout.getChildAt(i);
			if(itemView instanceof AuthInfoAddTeachSpecView){
				if(((AuthInfoAddTeachSpecView)itemView).getBindMajor() == null){
					resultValue = (AuthInfoAddTeachSpecView)itemView;
					break;
				}
			}
		}
		return resultValue;
	}
	
	/** 获取当前正在操作的学校控件（学校为null） ***/
	private AuthInfoAddTeachSpecView getNowOperateCanSchView(){
		AuthInfoAddTeachSpecView resultValue = null;
		for (int i = 0; i < mCanSchLayout.getChildCount(); i++) {
			View itemView = mCanSchLayout.getChildAt(i);
			if(itemView instanceof AuthInfoAddTeachSpecView){
				if(((AuthInfoAddTeachSpecView)itemView).getBindMajor() == null){
					resultValue = (AuthInfoAddTeachSpecView)itemView;
					break;
				}
			}
		}
		return resultValue;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// EDIT_RESULT_CODE is the result code that carries a "response" extra. Other result codes leave the
		// fields unchanged.
		if (resultCode == EditTextActivity.EDIT_RESULT_CODE) {
			String text,tempValue;
			switch (requestCode) {
			case EditTextActivity.TEL_CODE:// 输入电话
				// Phone, QQ and Alipay take the reply as it comes, with no empty check; only the
				// two intros fall back to a hint.
				tempValue = data.getStringExtra("response");
				mTel.setText(tempValue);
				break;
			case EditTextActivity.QQ_CODE:// 输入qq号
				tempValue = data
						.getStringExtra("response");
				mQQ.setText(tempValue);
				break;
			case EditTextActivity.ALIPAY_CODE:// 输入支付宝
				tempValue = data
						.getStringExtra("response");
				mAlipay.setText(tempValue);
				break;
			case EditTextActivity.TEACHSPEICALINTRO_CODE:// 输入授课特点
				text = data.getStringExtra("response");
				// An empty reply brings back the hint and sets the flag, so the submit check
				// treats the field as empty again.
				if(!TextUtils.isEmpty(text)){
					teachSpecialIsNull = false;
					mTeachSpecial.setText(text);
				}else {
					teachSpecialIsNull = true;
					mTeachSpecial.setText(getString(R.string.activity_authtarget_teachspecial_hint_string));
				}
				break;
			case EditTextActivity.SELFINTRO_CODE:// 输入自我介绍
				text = data.getStringExtra("response");
				if(!TextUtils.isEmpty(text)){
					seflIntroIsNull = false;
					mSeflIntro.setText(text);
				}else{
					seflIntroIsNull = true;
					mSeflIntro.setText(getString(R.string.activity_authtarget_inputlimit20_string));
				}
				break;
			}
		}
	}
	
	/** 添加学校控件 ***/
	private void addSch(MajorModel majorModel, boolean isShowSelect){
		// A null model makes an empty row that waits for a pick; a non-null model shows a restored
		// school.
		AuthInfoAddTeachSpecView aiats = new AuthInfoAddTeachSpecView(this, majorModel);
		aiats.setViewClickListener(new AuthInfoAddTeachSpecView.AuthInfoAddTeachSpecItemListener() {
			@Override
			public void onNameClick(AuthInfoAddTeachSpecView itemView) {
				if (!TimeUtil.isFastDoubleClick()) {
					// Clicking the name re-targets the search result at this row by setting
					// mNowSchView and the receive flag before the search opens.
					mNowSchView = itemView;
					isReceiveSelectUniversityForTeach = true;
					Intent majorIntent = new Intent();
					majorIntent.setClass(UserAuthTargetActivity.this,
							SearchUniversityActivity.class);// 搜索学校页面
					majorIntent.putExtra(SearchUniversityActivity.SELECT_USERSCHOOLS,
							getCanSchool());
					startActivity(majorIntent);// 去选择学校
				}
			}
			
			@Override
			public void onDelClick(AuthInfoAddTeachSpecView itemView) {
				if (!TimeUtil.isFastDoubleClick()) {
					// Deleting a row may bring the add button back if the count drops below the
					// limit.
					mCanSchLayout.removeView(itemView);
					setAddSchBtnVisibility();
				}
			}
		});
		mCanSchLayout.addView(aiats);
		setAddSchBtnVisibility();
		// A row added by the user opens the school search at once. The pick returns through
		// onSelectUniversityEvent, because onActivityResult has no case for GO_SELECT_MAJOR.
		if (isShowSelect) {
			mNowSchView = aiats;
			isReceiveSelectUniversityForTeach = true;
			Intent majorIntent = new Intent();
			majorIntent.setClass(this, SearchUniversityActivity.class);// 搜索学校页面
			majorIntent.putExtra(SearchUniversityActivity.SELECT_USERSCHOOLS,
					getCanSchool());
			startActivityForResult(majorIntent, GO_SELECT_MAJOR);
		}
	}
	
	/** 添加专业控件 ***/
	private void addTeachSpec(MajorModel majorModel, boolean isShowSelect){
		// Mirrors addSch for majors, using SearchMajorSubjectActivity and passing the current list
		// under NOW_MAJORID.
		AuthInfoAddTeachSpecView aiats = new AuthInfoAddTeachSpecView(this, majorModel);
		aiats.setViewClickListener(new AuthInfoAddTeachSpecView.AuthInfoAddTeachSpecItemListener() {
			@Override
			public void onNameClick(AuthInfoAddTeachSpecView itemView) {
				if (!TimeUtil.isFastDoubleClick()) {
					mNowTeachSpecView = itemView;
					isReceiveSelectMajorResult = true;
					Intent majorIntent = new Intent();
					majorIntent.setClass(UserAuthTargetActivity.this,
							SearchMajorSubjectActivity.class);// 搜索专业页面
					majorIntent.putExtra(SearchMajorSubjectActivity.NOW_MAJORID,
							getCanTeachSpec());
					startActivityForResult(majorIntent, GO_SELECT_MAJOR);
				}
			}
			
			@Override
			public void onDelClick(AuthInfoAddTeachSpecView itemView) {
				if (!TimeUtil.isFastDoubleClick()) {
					mCanTeachSpecLayout.removeView(itemView);
					setAddBtnVisibility();
				}
			}
		});
		mCanTeachSpecLayout.addView(aiats);
		setAddBtnVisibility();
		// A new row opens the major search at once; the pick is delivered by onSelectMajorEvent to
		// mNowTeachSpecView.
		if (isShowSelect) {
			mNowTeachSpecView = aiats;
			isReceiveSelectMajorResult = true;
			Intent majorIntent = new Intent();
			majorIntent.setClass(this,
					SearchMajorSubjectActivity.class);// 搜索专业页面
			majorIntent.putExtra(SearchMajorSubjectActivity.NOW_MAJORID,
					getCanTeachSpec());
			startActivityForResult(majorIntent, GO_SELECT_MAJOR);
		}
	}
	
	/*** 设置添加按钮的可视性   **/
	private void setAddBtnVisibility(){
		// With a limit of 4: three rows keep the button visible, a fourth hides it, and deleting
		// one shows it again.
		if (mCanTeachSpecLayout.getChildCount() >= maxExtendCanTeachSpec) {
			mAddTeachSpecLayout.setVisibility(View.GONE);
		}
		if (mCanTeachSpecLayout.getChildCount() < maxExtendCanTeachSpec) {
			mAddTeachSpecLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/*** 设置可授考学校添加按钮的可视性   **/
	private void setAddSchBtnVisibility(){
		// With a limit of 2, the school add button hides once two extra rows exist.
		if (mCanSchLayout.getChildCount() >= MaxExtendCanSchool) {
			mAddSchLayout.setVisibility(View.GONE);
		}
		if (mCanSchLayout.getChildCount() < MaxExtendCanSchool) {
			mAddSchLayout.setVisibility(View.VISIBLE);
		}
	}

	// 做数据的对比
	private void doSendOnProgress(HashMap<String, String> valueMap) {
		// Adds a score, QQ, Alipay or intro only when it is non-empty and differs from the stored
		// user value. For example, "380" against a stored "375" is added. maexam2 is always put.
		String masterScoreStr = mMasterScore.getText().toString();
		if (!TextUtils.isEmpty(masterScoreStr) && !masterScoreStr.equals(userInfo.maexams)) {
			valueMap.put("maexams", masterScoreStr);
		}
		String major1Str = mMajorScore1.getText().toString();
		if (!TextUtils.isEmpty(major1Str) && !major1Str.equals(userInfo.maexam1)) {
			valueMap.put("maexam1", major1Str);
		}
		String major2Str = mMajorScore2.getText().toString();
		valueMap.put("maexam2", major2Str);
		
		String qqStr = mQQ.getText().toString();
		if (!TextUtils.isEmpty(qqStr) && !qqStr.equals(userInfo.qq)) {
			valueMap.put("qq", qqStr);
		}
		String alipayStr = mAlipay.getText().toString();
		if (!TextUtils.isEmpty(alipayStr) &&  !alipayStr.equals(userInfo.alipay)) {
			valueMap.put("alipay", alipayStr);
		}
		String introStr = mSeflIntro.getText().toString();
		if (!TextUtils.isEmpty(introStr)  && !introStr.equals(userInfo.intro)) {
			valueMap.put("intro", introStr);
		}
		// Uploads through the two-argument overload with false.
		upLoadPerfect(valueMap, false);
	}

}
