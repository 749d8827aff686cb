/*
 * Shows the user's courses split by the four CourseStateEnum values GROUNDING, UNDERCARRIAGE,
 * UNDERCHECK and NOTPASS, each in its own MyCourseFragment and container, and switches between
 * them with a radio group. initData adds all four fragments in one transaction at start. Switching
 * tabs only changes which container and which selection indicator are visible, through
 * showContnet. A tap on a tab's surrounding layout checks its radio button, and the group's change
 * callback maps the checked id to an index from 0 to 3. The title bar's right button opens
 * CourseDetailActivity only for users whose auth state is SUCCESS.
 */
package com.garrora.kaoyanpro.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.daldaza.BaseActivity;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.CourseModel;
import com.garrora.kaoyanpro.model.OnLoginChangedEvent;
import com.garrora.kaoyanpro.model.UserBasicInfoModel;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.CustomRadioGroup;
import com.garrora.kaoyanpro.widget.MyAppTitle;

/**
 * 课程管理
 */
public class MyCourseActivity extends BaseActivity implements
		CustomRadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private MyAppTitle mNewAppTitle;

	private CustomRadioGroup mRadioGroup;

	private RadioButton mGroundingBtn;

	private RadioButton mUnGroundingBtn;

	private RadioButton mUnderCheckBtn;

	private RadioButton mNotPassBtn;

	private LinearLayout mGroundingLayout;

	private LinearLayout mUnGroundingLayout;

	private LinearLayout mUnderCheckLayout;

	private LinearLayout mNotPassLayout;

	private View mGroundingSelectView;

	private View mUnGroundingSelectView;

	private View mUnderCheckSelectView;

	private View mNotPassSelectView;

	/**
	 * One fragment per course state, created once in initData and kept attached; tabs are switched
	 * by container visibility rather than by replacing fragments.
	 */
	private MyCourseFragment groundingFragment;

	private MyCourseFragment unGroundingFragment;

	private MyCourseFragment underCheckFragment;

	private MyCourseFragment notPassFragment;

	/**
	 * User info read in initData and refreshed by onLoginChangeEvent; the add button's auth check
	 * reads it.
	 */
	private UserBasicInfoModel userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initLayout must run first because it calls setContentView, and initData needs the
		// fragment containers from that layout while setMyAppTitle needs the title view.
		initLayout();
		initData();
		setMyAppTitle();
		// Sets the first tab's container and indicator visible and hides the rest, so the start
		// state does not depend on whether checking mGroundingBtn in initLayout already called the
		// listener.
		showContnet(0);
	}

	/**
	 * Re-reads the user from the application on any non-null event, so the add button's auth check
	 * sees the new login.
	 */
	public void onLoginChangeEvent(OnLoginChangedEvent event) {
		if (event != null) {
			userInfo = KYProApplication.getInstance().getCurUserBasicInfo();
		}
	}

	private void initLayout() {
		setContentView(R.layout.activity_mycourse);
		mRadioGroup = (CustomRadioGroup) findViewById(R.id.activity_mycourse_topradiogroup);
		mGroundingBtn = (RadioButton) findViewById(R.id.activity_mycourse_radio_grounding);
		mUnGroundingBtn = (RadioButton) findViewById(R.id.activity_mycourse_radio_ungrounding);
		mUnderCheckBtn = (RadioButton) findViewById(R.id.activity_mycourse_radio_undercheck);
		mNotPassBtn = (RadioButton) findViewById(R.id.activity_mycourse_radio_notpass);
		mGroundingLayout = (LinearLayout) findViewById(R.id.activity_mycourse_grounding_layout);
		mUnGroundingLayout = (LinearLayout) findViewById(R.id.activity_mycourse_ungrounding_layout);
		mUnderCheckLayout = (LinearLayout) findViewById(R.id.activity_mycourse_undercheck_layout);
		mNotPassLayout = (LinearLayout) findViewById(R.id.activity_mycourse_notpass_layout);
		mGroundingSelectView = findViewById(R.id.activity_mycourse_radio_grounding_selectview);
		mUnGroundingSelectView = findViewById(R.id.activity_mycourse_radio_ungrounding_selectview);
		mUnderCheckSelectView = findViewById(R.id.activity_mycourse_radio_undercheck_selectview);
		mNotPassSelectView = findViewById(R.id.activity_mycourse_radio_notpass_selectview);

		// The clickable areas are the surrounding layouts, not the radio buttons themselves;
		// onClick turns a tap on a layout into a check of the matching button.
		findViewById(R.id.activity_mycourse_radio_grounding_layout)
				.setOnClickListener(this);
		findViewById(R.id.activity_mycourse_radio_ungrounding_layout)
				.setOnClickListener(this);
		findViewById(R.id.activity_mycourse_radio_undercheck_layout)
				.setOnClickListener(this);
		findViewById(R.id.activity_mycourse_radio_notpass_layout)
				.setOnClickListener(this);

		mRadioGroup.setOnCheckedChangeListener(this);

		mGroundingBtn.setChecked(true);
	}

	private void initData() {
		userInfo = KYProApplication.getInstance().getCurUserBasicInfo();
		groundingFragment = MyCourseFragment
				.newInstance(CourseModel.CourseStateEnum.GROUNDING);
		unGroundingFragment = MyCourseFragment
				.newInstance(CourseModel.CourseStateEnum.UNDERCARRIAGE);
		underCheckFragment = MyCourseFragment
				.newInstance(CourseModel.CourseStateEnum.UNDERCHECK);
		notPassFragment = MyCourseFragment.newInstance(CourseModel.CourseStateEnum.NOTPASS);

		FragmentManager fm = getSupportFragmentManager();
		// Each fragment goes into its own container within a single commit, so all four are
		// attached together and stay attached while their containers are hidden.
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.activity_mycourse_radio_grounding_fragment,
				groundingFragment);
		ft.replace(R.id.activity_mycourse_radio_ungrounding_fragment,
				unGroundingFragment);
		ft.replace(R.id.activity_mycourse_radio_undercheck_fragment,
				underCheckFragment);
		ft.replace(R.id.activity_mycourse_radio_notpass_fragment,
				notPassFragment);
		ft.commit();
	}

	private void setMyAppTitle() {
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		mNewAppTitle.initViewsVisible(true, false, true, false, true);
		mNewAppTitle.setRightButtonTitleOrImage(true,
				getString(R.string.activity_mycourse_add_string), 0);
		mNewAppTitle.setAppTitle(getString(R.string.activity_mycourse_title_string));
		mNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
			@Override
			public void onLeftButtonClick(View paramView) {
				onBackPressed();
			}
		});

		mNewAppTitle.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener() {
			@Override
			public void OnRightButtonClick(View paramView) {
				if (TimeUtil.isFastDoubleClick()) {
					return;
				}
				// only authenticated users may add courses
				if (userInfo.getAuthState() == UserBasicInfoModel.UserAuthStateEnum.SUCCESS) {
					Intent goIntent = new Intent(MyCourseActivity.this, CourseDetailActivity.class);
					startActivity(goIntent);
				} else {
					// Any other auth state gets a dialog with one confirm button; its null
					// listener means the button only closes the dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(MyCourseActivity.this);
					builder.setMessage(R.string.activity_mycourse_add_noauth_string);
					builder.setPositiveButton(R.string.info_btn_commit_string, null);
					builder.show();
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Finishes directly instead of calling super.onBackPressed, so the title's back button and
		// the system back key both simply close the page.
		finish();
	}

	/**
	 * After each call exactly one container and its indicator are VISIBLE and the other six views
	 * are GONE; for example, index 2 shows the under-check pair only. An index outside 0 to 3
	 * reaches default and changes nothing.
	 */
	private void showContnet(int index) {
		switch (index) {
		case 0:
			mGroundingLayout.setVisibility(View.VISIBLE);
			mGroundingSelectView.setVisibility(View.VISIBLE);
			mUnGroundingLayout.setVisibility(View.GONE);
			mUnGroundingSelectView.setVisibility(View.GONE);
			mUnderCheckLayout.setVisibility(View.GONE);
			mUnderCheckSelectView.setVisibility(View.GONE);
			mNotPassLayout.setVisibility(View.GONE);
			mNotPassSelectView.setVisibility(View.GONE);
			break;
		case 1:
			mGroundingLayout.setVisibility(View.GONE);
			mGroundingSelectView.setVisibility(View.GONE);
			mUnGroundingLayout.setVisibility(View.VISIBLE);
			mUnGroundingSelectView.setVisibility(View.VISIBLE);
			mUnderCheckLayout.setVisibility(View.GONE);
			mUnderCheckSelectView.setVisibility(View.GONE);
			mNotPassLayout.setVisibility(View.GONE);
			mNotPassSelectView.setVisibility(View.GONE);
			break;
		case 2:
			mGroundingLayout.setVisibility(View.GONE);
			mGroundingSelectView.setVisibility(View.GONE);
			mUnGroundingLayout.setVisibility(View.GONE);
			mUnGroundingSelectView.setVisibility(View.GONE);
			mUnderCheckLayout.setVisibility(View.VISIBLE);
			mUnderCheckSelectView.setVisibility(View.VISIBLE);
			mNotPassLayout.setVisibility(View.GONE);
			mNotPassSelectView.setVisibility(View.GONE);
			break;
		case 3:
			mGroundingLayout.setVisibility(View.GONE);
			mGroundingSelectView.setVisibility(View.GONE);
			mUnGroundingLayout.setVisibility(View.GONE);
			mUnGroundingSelectView.setVisibility(View.GONE);
			mUnderCheckLayout.setVisibility(View.GONE);
			mUnderCheckSelectView.setVisibility(View.GONE);
			mNotPassLayout.setVisibility(View.VISIBLE);
			mNotPassSelectView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CustomRadioGroup group, int checkedId) {
		// Maps the checked button id to the index that showContnet expects: grounding 0,
		// ungrounding 1, undercheck 2, notpass 3; unknown ids are ignored.
		switch (checkedId) {
		case R.id.activity_mycourse_radio_grounding:
			showContnet(0);
			break;
		case R.id.activity_mycourse_radio_ungrounding:
			showContnet(1);
			break;
		case R.id.activity_mycourse_radio_undercheck:
			showContnet(2);
			break;
		case R.id.activity_mycourse_radio_notpass:
			showContnet(3);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// Fast repeated taps are dropped by TimeUtil.isFastDoubleClick, so a double tap on a tab
		// row is handled once.
		if (TimeUtil.isFastDoubleClick()) {
			return;
		}
		switch (view.getId()) {
		case R.id.activity_mycourse_radio_grounding_layout:
			// Checking the button instead of calling showContnet directly routes the switch
			// through onCheckedChanged, which keeps the radio group and the visible container in
			// step.
			mGroundingBtn.setChecked(true);
			break;
		case R.id.activity_mycourse_radio_ungrounding_layout:
			mUnGroundingBtn.setChecked(true);
			break;
		case R.id.activity_mycourse_radio_undercheck_layout:
			mUnderCheckBtn.setChecked(true);
			break;
		case R.id.activity_mycourse_radio_notpass_layout:
			mNotPassBtn.setChecked(true);
			break;
		default:
			break;
		}
	}
}
