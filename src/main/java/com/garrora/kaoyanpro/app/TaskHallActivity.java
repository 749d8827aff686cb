/*
 * Shows three task lists (all, school, mine) as pages of a ViewPager, with a radio group above it
 * acting as tabs. Checking a radio button moves the pager without animation. The page change then
 * shows the matching underline view, checks the same button and calls flushData on that page's
 * fragment. The fragments live in mFragmentList, which the pager adapter reads in getItem and
 * overwrites in instantiateItem. CONTENT is filled from resources in onCreate and gives the page
 * count and titles, and chat message events from EventBus are shown as toasts.
 */
package com.garrora.kaoyanpro.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.daldaza.BaseActivity;
import com.garrora.huanxinchat.model.OnNewHuanXinMessageEvent;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.TaskModel;
import com.garrora.kaoyanpro.widget.CustomRadioGroup;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;

import de.greenrobot.event.EventBus;

/**
 * @desc: 任务大厅
 */
public class TaskHallActivity extends BaseActivity implements CustomRadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
	private MyAppTitle mNewAppTitle;
	private CustomRadioGroup mRadioGroup;
	private View mAllTaskSelectView;
	private View mSchoolSelectView;
	private View mMyTaskSelectView;
	/**
	 * Index i holds the fragment for page i (0 all, 1 school, 2 partaking); onPageSelected casts
	 * each to TaskHallTaskListFragment.
	 */
	private Fragment[] mFragmentList = {null, null, null};
	/**
	 * Static, and filled in onCreate before the adapter is made; getCount and the modulo in
	 * getItem and getPageTitle read it.
	 */
	private static String[] CONTENT = null;
	private ViewPager pager;
	private int mCurrentSelect = 0; //选择的tab 0:全部任务  1:校园任务  2:我的任务

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CONTENT = getResources().getStringArray(R.array.task_hall_title_array);

		initLayout();
		setMyAppTitle();

		// With this EventBus register call the subscriber method is found by the name passed, so
		// getmessage must keep that name.
		EventBus.getDefault().register(this, "getmessage");
	}

	public void getmessage(OnNewHuanXinMessageEvent mess) {
		if (mess != null) {
			// The toast joins the message id, the text num and the unread count: id abc with 3
			// unread gives abcnum3.
			CustomToast.makeText(this, mess.msgId + "num" + mess.munReadMsgCount, 1000);
		}
	}

	private void initLayout() {
		setContentView(R.layout.activity_taskhall);

		mFragmentList[0] = TaskHallTaskListFragment.newInstance(TaskModel.TaskRequireType.ALL);
		mFragmentList[1] = TaskHallTaskListFragment.newInstance(TaskModel.TaskRequireType.SCHOOL);
		mFragmentList[2] = TaskHallTaskListFragment.newInstance(TaskModel.TaskRequireType.PARTAKE);
		pager = (ViewPager) findViewById(R.id.activity_taskhall_mainviewpager);
		pager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager()));
		pager.setOnPageChangeListener(this);

		mRadioGroup = (CustomRadioGroup) findViewById(R.id.activity_taskhall_topradiogroup);
		mAllTaskSelectView = findViewById(R.id.activity_taskhall_radio_all_selectview);
		mSchoolSelectView = findViewById(R.id.activity_taskhall_radio_school_selectview);
		mMyTaskSelectView = findViewById(R.id.activity_taskhall_radio_my_selectview);

		mRadioGroup.setOnCheckedChangeListener(this);
	}

	private void setMyAppTitle() {
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		mNewAppTitle.initViewsVisible(true, false, true, false, true);
		mNewAppTitle.setRightButtonTitleOrImage(true, Constant.BLANK, 0);
		mNewAppTitle.setAppTitle(getString(R.string.activity_taskhall_title));
		mNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
			@Override
			public void onLeftButtonClick(View v) {
				TaskHallActivity.this.onBackPressed();
			}
		});
	}

	private void onTopFilterCheck(TaskModel.TaskRequireType typeEnum) {
		// All three underline views are hidden first, so exactly one is visible afterwards for
		// each of the three types; any other value leaves none visible.
		mAllTaskSelectView.setVisibility(View.GONE);
		mSchoolSelectView.setVisibility(View.GONE);
		mMyTaskSelectView.setVisibility(View.GONE);
		switch (typeEnum) {
			case ALL:
				mAllTaskSelectView.setVisibility(View.VISIBLE);
				break;
			case SCHOOL:
				mSchoolSelectView.setVisibility(View.VISIBLE);
				break;
			case PARTAKE:
				mMyTaskSelectView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCheckedChanged(CustomRadioGroup group, int checkedId) {
		// An unknown id keeps the previous index, so the pager stays where it is; checking the
		// school button sets 1 and jumps to page 1 without sliding.
		switch (checkedId) {
			case R.id.activity_taskhall_radio_all:
				mCurrentSelect = 0;
				break;
			case R.id.activity_taskhall_radio_school:
				mCurrentSelect = 1;
				break;
			case R.id.activity_taskhall_radio_my:
				mCurrentSelect = 2;
				break;
			default:
				break;
		}
		pager.setCurrentItem(mCurrentSelect,false);
	}

	@Override
	public void onPageScrolled(int i, float v, int i2) {

	}

	@Override
	public void onPageSelected(int i) {
		// Keeps the radio group in step when the page is changed by swiping; the check can call
		// onCheckedChanged again, which sets the same index.
		switch (i) {
			case 0:
				onTopFilterCheck(TaskModel.TaskRequireType.ALL);
				mRadioGroup.check(R.id.activity_taskhall_radio_all);
				((TaskHallTaskListFragment) mFragmentList[0]).flushData();
				break;
			case 1:
				onTopFilterCheck(TaskModel.TaskRequireType.SCHOOL);
				mRadioGroup.check(R.id.activity_taskhall_radio_school);
				((TaskHallTaskListFragment) mFragmentList[1]).flushData();
				break;
			case 2:
				onTopFilterCheck(TaskModel.TaskRequireType.PARTAKE);
				mRadioGroup.check(R.id.activity_taskhall_radio_my);
				((TaskHallTaskListFragment) mFragmentList[2]).flushData();
				break;
			default:
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	class ViewPagerFragmentAdapter extends FragmentPagerAdapter {
		public ViewPagerFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions from the pager are below getCount, which is CONTENT.length, so the modulo
			// leaves them unchanged.
			return mFragmentList[position % CONTENT.length];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After a recreation the pager shows the fragments restored by the manager, not the new
			// ones built in initLayout, so the list keeps the ones shown for flushData.
			mFragmentList[position] = (Fragment) super.instantiateItem(container, position);
			return mFragmentList[position];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are upper-cased with the default locale.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
}
