/*
 * Shows a month of courses as a calendar timetable: day columns, each a list of 18 hour slots, sit
 * in a pager that shows five days per screen, with a matching pager of date labels above it.
 * onCreate builds one CourseTableInfo per day of the current month, prebuilds 31 columns, then
 * requests that month's courses; reLoadData files each course into its day and hour slot, rebinds
 * both pagers and picks the visible page. A drag that ends at the first or last five-day window
 * shifts mCurrentCalShow by one month on a worker thread and posts to mHandler, which fetches
 * again. The direction value 0, 1 or 2 (previous month, next month, first load) travels from that
 * fetch to reLoadData to choose the landing page.
 */
package com.garrora.kaoyanpro.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldaza.BaseActivity;
import com.daldaza.BaseHttpClient;
import com.daldaza.cache.GsonHttpResponseHandler;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.CourseTableInfo;
import com.garrora.kaoyanpro.model.CourseTableModel;
import com.garrora.kaoyanpro.model.httpinterface.CourseTableResponse;
import com.garrora.kaoyanpro.util.Utility;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;
import com.garrora.kaoyanpro.widget.MyViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 功能：日历课表
 */
public class CourseTableActivity extends BaseActivity {
	/**
	 * One entry per day of the month being shown, rebuilt by initData; its size decides how many
	 * columns reLoadData hands to the pager.
	 */
	private ArrayList<CourseTableInfo> mCourseList;
	private LinearLayout mContainerLayout;
	private ListView mTimeLineList;
	private TextView mMonthText;
	private int mTodayPosition = 2;
	public OnViewPagerChangeListener pageChangeLis = null;// 监听器
	private MyViewPager mViewPager;
	private MyViewPager mTitleViewPager;
	private OnClickCourseItem mCallBackClickItem;
	/**
	 * Eighteen time-axis rows: a blank half-height header, then hours 7 to 23, with the noon and
	 * evening rows labelled in words. Row index equals hour minus 6, the same key reLoadData uses
	 * for slots.
	 */
	String mTimeLineText[] = { "", "7", "8", "9", "10", "11", "中午", "13", "14", "15", "16", "17", "晚上", "19", "20", "21", "22", "23" };
	/**
	 * Filled from resources in initData and indexed by DAY_OF_WEEK minus 1, so index 0 is Sunday.
	 */
	private String[] mWeekNames = {};
	/**
	 * The month being displayed: its year and month form the request parameter, its day-of-month
	 * serves as "today" for the first load, and GotoNextMonth moves it by one month.
	 */
	private Calendar mCurrentCalShow = Calendar.getInstance();
	private ArrayList<CourseTableModel> mCourseModelList = new ArrayList<CourseTableModel>();
	/**
	 * Static and overwritten with the x position of the latest ACTION_DOWN in any NoTouchListView.
	 */
	public static float posxs = 0;
	MyAppTitle mNewAppTitle;

	/**
	 * Receives the direction after a month change and fetches that month; the parameter is the
	 * year followed by a two-digit month, so month index 2 yields a value ending in "03".
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String parms = mCurrentCalShow.get(Calendar.YEAR) + String.format("%02d", mCurrentCalShow.get(Calendar.MONTH) + 1);
			getCourseData(msg.arg1, parms);
		}
	};
	/**
	 * Used only on the first load, so reLoadData runs 10 ms after the response instead of inside
	 * the callback.
	 */
	Handler mDelayFlushUI = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			getStatusTip().showProgress();
			reLoadData(msg.arg1);
			getStatusTip().hideProgress();
		}
	};

	/**
	 * Fetches one month's courses and passes direction on to reLoadData; a null response object
	 * leaves the current pages as they are.
	 */
	private void getCourseData(final int direction, String month) {
		getStatusTip().showProgress();
		String url = String.format(new Constant().INTERFACE_URL_GET_TIMETABLE, month);
		BaseHttpClient.get(url, new GsonHttpResponseHandler<CourseTableResponse>() {

			@Override
			public void onSuccess(com.garrora.kaoyanpro.model.httpinterface.CourseTableResponse typedClass) {
				super.onSuccess(typedClass);
				if (typedClass != null) {
					if (typedClass.res != null) {
						// A null course list clears the old month's courses so they are not shown
						// under the new month.
						mCourseModelList = typedClass.res;
					} else {
						mCourseModelList.clear();
					}
					// Direction 2 is the first load and goes through mDelayFlushUI; month changes
					// reload at once and hide the progress indicator here.
					if (direction == 2) {
						Message msg = Message.obtain();
						msg.arg1 = direction;
						mDelayFlushUI.sendMessageDelayed(msg, 10);
					} else {
						reLoadData(direction);
						getStatusTip().hideProgress();
					}

				}
			};

			@Override
			public void onFinish() {
				super.onFinish();

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				getStatusTip().hideProgress();
				CustomToast.makeText(getApplicationContext(), getString(R.string.info_connect_server_fail), 1000);

			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coursetable);
		getStatusTip().setLoadingBackgroud(android.R.color.transparent);
		// Must run before initLayout, because initDaysList reads the first and last entries of
		// mCourseList.
		initData(mCurrentCalShow.get(Calendar.MONTH));
		initLayout();
		setMyAppTitle();

		String parms = mCurrentCalShow.get(Calendar.YEAR) + String.format("%02d", mCurrentCalShow.get(Calendar.MONTH) + 1);
		// Direction 2 makes reLoadData place today's date in view.
		getCourseData(2, parms);

		mContainerLayout = (LinearLayout) findViewById(R.id.activity_coursetable_timelistcontainer);
		// TimeLineAdapter divides mContainerLayout's height by 18, which is 0 before layout, so
		// the adapter is attached only on the first global layout.
		mContainerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			boolean isFirst = true;

			@Override
			public void onGlobalLayout() {
				if (isFirst) {
					isFirst = false;
					mTimeLineList = (ListView) findViewById(R.id.activity_coursetable_timelist);
					mTimeLineList.setAdapter(new TimeLineAdapter(new ArrayList<String>(Arrays.asList(mTimeLineText))));
				}
			}
		});
		// A tapped slot that holds a course opens the detail screen with that course's id.
		this.setCourseOnClickItem(new OnClickCourseItem() {

			@Override
			public void clickItem(CourseTableModel coursemodel) {
				Intent intent = new Intent();
				intent.putExtra(CourseTableDetailActivity.COURSE_DETAIL_ID, coursemodel.id);
				intent.setClass(CourseTableActivity.this, CourseTableDetailActivity.class);
				startActivity(intent);
			}

		});
		titleStrValue = getString(R.string.activity_coursetable_title);
	}

	public void setCourseOnClickItem(OnClickCourseItem item) {
		mCallBackClickItem = item;
	}

	/**
	 * Creates one entry per day of the given month in mCurrentCalShow's year, starting on day 1
	 * with an empty course map; a 30-day month gives 30 entries.
	 */
	private void initData(int month) {
		mWeekNames = getResources().getStringArray(R.array.melrinia_calendar_coursetable_weekname);
		if (mCourseList != null) {
			mCourseList.clear();
			mCourseList = null;
		}
		mCourseList = new ArrayList<CourseTableInfo>();
		Calendar cal = Calendar.getInstance();
		// Setting day 1 before getActualMaximum makes the maximum that of the target month, not
		// the current one.
		cal.set(mCurrentCalShow.get(Calendar.YEAR), month, 1);
		int num = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < num; i++) {
			CourseTableInfo info = new CourseTableInfo();
			info.date = cal.getTime();
			info.course = new HashMap<String, CourseTableModel>();
			mCourseList.add(info);
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}

	}

	/**
	 * Relabels and refills the first mCourseList.size() of the prebuilt columns, gives only those
	 * to both pagers, and then moves to the page chosen by direction.
	 */
	private void reLoadData(int direction) {
		ArrayList<NoTouchListView> newlist = new ArrayList<NoTouchListView>();
		ArrayList<TextView> newtextlist = new ArrayList<TextView>();
		for (int i = 0; i < mCourseList.size(); i++) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(mCourseList.get(i).date);
			String day = "" + cal.get(Calendar.DAY_OF_MONTH);
			String week = mWeekNames[cal.get(Calendar.DAY_OF_WEEK) - 1];
			String sum = day + "\n" + week;
			SpannableString styledText = new SpannableString(sum);
			// The day number gets the day style and the text after the newline gets the weekday
			// style, e.g. "15" then the weekday name.
			styledText.setSpan(new TextAppearanceSpan(this, R.style.course_table_top_day), 0, sum.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new TextAppearanceSpan(this, R.style.course_table_top_week), sum.indexOf("\n") + 1, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTitleViewDate.get(i).setText(styledText, TextView.BufferType.SPANNABLE);

			HashMap<String, CourseTableModel> temp = new HashMap<String, CourseTableModel>();
			for (int j = 0; j < mCourseModelList.size(); j++) {
				// The day is compared with i + 1 because i is zero-based; the key hour minus 6
				// lines up with the time axis, so a course at hour 9 goes into slot "3", the row
				// labelled 9. A second course on the same day and hour replaces the first.
				if (mCourseModelList.get(j).day == i + 1) {
					temp.put("" + (mCourseModelList.get(j).hour - 6), mCourseModelList.get(j));
				}
			}
			((ListDataAdapter) mListViewDay.get(i).getAdapter()).setListData(temp, mCourseList.get(i).date);
			newlist.add(mListViewDay.get(i));
			newtextlist.add(mTitleViewDate.get(i));
		}

		((MutiTitleViewPagerAdapter) mTitleViewPager.getAdapter()).setData(newtextlist);
		mTitleViewPager.getAdapter().notifyDataSetChanged();
		((MutiViewPagerAdapter) mViewPager.getAdapter()).setData(newlist);
		mViewPager.getAdapter().notifyDataSetChanged();

		pageChangeLis = new OnViewPagerChangeListener();
		mMonthText.setText((mCurrentCalShow.get(Calendar.MONTH) + 1) + "月");
		// With five columns per screen, direction 0 lands on the last window: in a 31-day month
		// that is item 26, showing days 27 to 31. Direction 1 lands on the first day.
		if (direction == 0) {
			mViewPager.setCurrentItem(mCurrentCalShow.getActualMaximum(Calendar.DAY_OF_MONTH) - 5, false);
		} else if (direction == 1) {
			mViewPager.setCurrentItem(0, false);
		} else if (direction == 2) {
			int today = mCurrentCalShow.get(Calendar.DAY_OF_MONTH);
			int monthnum = mCurrentCalShow.getActualMaximum(Calendar.DAY_OF_MONTH);
			// Today is clamped so five columns stay inside the month: in a 30-day month, today =
			// 28 gives item 25 (days 26 to 30), and today = 10 gives item 9.
			if (today > monthnum - 5) {
				mViewPager.setCurrentItem(monthnum - 5);
			} else {
				mViewPager.setCurrentItem(today - 1);
			}
		}
	}

	private ArrayList<NoTouchListView> mListViewDay;
	private ArrayList<TextView> mTitleViewDate;

	/**
	 * The day pager starts with an empty list, so its count stays 0 until reLoadData supplies the
	 * columns. The title pager gets all 31 labels at once.
	 */
	private void initLayout() {
		Calendar cal = Calendar.getInstance();
		mListViewDay = new ArrayList<NoTouchListView>();
		mTitleViewDate = new ArrayList<TextView>();
		initDaysList(mListViewDay, mTitleViewDate);
		mViewPager = (MyViewPager) findViewById(R.id.activity_course_viewpager);
		mTitleViewPager = (MyViewPager) findViewById(R.id.activity_course_viewpager_title);
		mMonthText = (TextView) findViewById(R.id.activity_coursetable_monthtext);
		mMonthText.setText((cal.get(Calendar.MONTH) + 1) + "月");
		ArrayList<NoTouchListView> newlist = new ArrayList<NoTouchListView>();
		mViewPager.setAdapter(new MutiViewPagerAdapter(newlist, cal));
		mTitleViewPager.setAdapter(new MutiTitleViewPagerAdapter(mTitleViewDate));
		mTitleViewPager.setScrollble(false);
		// A limit of 20 keeps pages on either side attached, so the prebuilt views are not removed
		// and re-added while the user scrolls.
		mViewPager.setOffscreenPageLimit(20);
		mTitleViewPager.setOffscreenPageLimit(20);
		pageChangeLis = new OnViewPagerChangeListener();
		mViewPager.setOnPageChangeListener(pageChangeLis);
		mViewPager.setCurrentItem(cal.get(Calendar.DAY_OF_MONTH) - 1);

	}

	/**
	 * Keeps the title pager on the same page as the day pager, and starts a month change when a
	 * drag ends.
	 */
	public class OnViewPagerChangeListener implements MyViewPager.OnPageChangeListener {
		private int pos;
		private int currentScrollState;
		int lastpage = 0;
		int laststate = -1;

		@Override
		public void onPageScrollStateChanged(int state) {
			Log.i("scrolldirection", "" + state);
			currentScrollState = state;
			// The change fires only when DRAGGING is followed directly by IDLE, with no SETTLING
			// in between. That happens when a drag is released without the pager moving to another
			// page, such as a pull against either end.
			if (currentScrollState == ViewPager.SCROLL_STATE_IDLE && laststate == ViewPager.SCROLL_STATE_DRAGGING) {
				Log.i("scrolldirection", "goend");
				GotoNextMonth();
			}

			laststate = state;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		// 根据position切换界面
		@Override
		public void onPageSelected(int position) {
			// The title pager cannot be scrolled by hand (setScrollble false), so this is what
			// moves it.
			mTitleViewPager.setCurrentItem(position, true);
			pos = position;
			Log.i("##", "" + position);
		}

		public boolean isJumpToNextMonth = false;
	}

	/**
	 * Item 0 is the start of the month and count minus 5 is the last five-day window. Either one
	 * shifts mCurrentCalShow, rebuilds mCourseList off the main thread, and posts to mHandler to
	 * fetch.
	 */
	public void GotoNextMonth() {
		final int count = mViewPager.getAdapter().getCount();
		if (mViewPager.getCurrentItem() == 0) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					mCurrentCalShow.add(Calendar.MONTH, -1);
					initData(mCurrentCalShow.get(Calendar.MONTH));
					Message msg = Message.obtain();
					// 0 tells reLoadData to land on the last window of the earlier month; 1 in the
					// branch below lands on its first day.
					msg.arg1 = 0;
					mHandler.sendMessage(msg);
				}
			}).start();

		}
		if (mViewPager.getCurrentItem() == count - 5) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					mCurrentCalShow.add(Calendar.MONTH, 1);
					initData(mCurrentCalShow.get(Calendar.MONTH));
					Message msg = Message.obtain();
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				}
			}).start();

		}
	}

	private void setMyAppTitle() {
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		mNewAppTitle.initViewsVisible(true, false, true, false, true);
		mNewAppTitle.setRightButtonTitleOrImage(true, Constant.BLANK, 0);
		mNewAppTitle.setAppTitle(getString(R.string.activity_coursetable_title));
		mNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
			@Override
			public void onLeftButtonClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Holds the 18 hour slots of one day: slot i holds the course stored under key "i", or null.
	 */
	private class ListDataAdapter extends BaseAdapter {
		private CourseTableModel[] mListCourse = new CourseTableModel[18];
		private HashMap<String, CourseTableModel> mListData;
		private Date mDate;

		public ListDataAdapter(HashMap<String, CourseTableModel> list, Date date) {
			mListData = list;
			for (int i = 0; i < mListCourse.length; i++) {
				if (mListData != null && mListData.containsKey("" + i)) {
					mListCourse[i] = mListData.get("" + i);
				} else {
					mListCourse[i] = null;
				}
			}
			mDate = date;
		}

		public boolean isItemHasCourse(int position) {
			return (!mListCourse[position].equals(""));
		}

		public Date getDate() {
			return mDate;
		}

		/**
		 * Reuses the adapter for a new day. Only keys 0 to 17 are read, so a course at hour 24
		 * (key "18") or before 7 is not shown.
		 */
		public void setListData(HashMap<String, CourseTableModel> data, Date date) {
			mListData = data;
			mDate = date;
			for (int i = 0; i < mListCourse.length; i++) {
				if (mListData != null && mListData.containsKey("" + i)) {
					mListCourse[i] = mListData.get("" + i);
				} else {
					mListCourse[i] = null;
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mListCourse.length;
		}

		@Override
		public Object getItem(int position) {
			return mListCourse[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListDataViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new ListDataViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_coursetable_listitem, null);
				viewHolder.mCourseName = (TextView) convertView.findViewById(R.id.activity_coursetable_itemtext);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ListDataViewHolder) convertView.getTag();
			}
			// Each row is a one-eighteenth share of the pager's height minus the 1dp divider, so
			// 18 rows fill the column; e.g. 900px with 1dp = 2px gives 48px rows.
			int pageHeight = mViewPager.getHeight();

			AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, pageHeight / 18
					- Utility.dp2px(1, CourseTableActivity.this));

			if (getItem(position) != null) {
				viewHolder.mCourseName.setText(((CourseTableModel) getItem(position)).uname);
				// Courses with state 1 get a blue background and all others grey; empty slots are
				// white.
				if (((CourseTableModel) getItem(position)).state == 1) {
					viewHolder.mCourseName.setBackgroundColor(Color.parseColor("#2470DB"));
				} else {
					viewHolder.mCourseName.setBackgroundColor(Color.parseColor("#999999"));
				}
				viewHolder.mCourseName.setTextColor(Color.WHITE);
			} else {
				viewHolder.mCourseName.setBackgroundColor(Color.WHITE);
			}

			convertView.setLayoutParams(param);
			return convertView;
		}
	}

	// 右边显示课程数据滑动的页面
	private class MutiViewPagerAdapter extends PagerAdapter {
		ArrayList<NoTouchListView> mListData;
		/**
		 * The number of page-position queries still to answer with POSITION_NONE after a data
		 * change.
		 */
		private int mChildCount = 0;
		private int mCount = 0;

		public MutiViewPagerAdapter(ArrayList<NoTouchListView> listdata, Calendar cal) {
			mListData = listdata;
			mCount = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		@Override
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			return mListData.size();
		}

		public void setCount(int count) {
			mCount = count;
		}

		public void setData(ArrayList<NoTouchListView> listdata) {
			mListData = listdata;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public float getPageWidth(int position) {

			return 0.2f;
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			view.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			view.addView(mListData.get(position));
			return mListData.get(position);
		}
	}

	// 上面显示的日期栏
	private class MutiTitleViewPagerAdapter extends PagerAdapter {
		ArrayList<TextView> mListData;
		private int mChildCount = 0;

		public MutiTitleViewPagerAdapter(ArrayList<TextView> listdata) {
			mListData = listdata;
		}

		@Override
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void setData(ArrayList<TextView> listdata) {
			mListData = listdata;
		}

		@Override
		public float getPageWidth(int position) {
			return 0.2f;
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			view.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			view.addView(mListData.get(position));
			return mListData.get(position);
		}
	}

	/**
	 * Draws the time axis beside the columns, inflating a new row each time with no view reuse.
	 */
	private class TimeLineAdapter extends BaseAdapter {
		private ArrayList<String> mData;

		public TimeLineAdapter(ArrayList<String> data) {
			mData = data;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_coursetable_timeline_listitem, null);
			TextView txtview = (TextView) itemView.findViewById(R.id.activity_coursetable_timeline_itemtext);
			txtview.setText((String) getItem(position));
			// A 900px container gives 50px rows and a 25px header row, matching the day columns'
			// rows of about the same height.
			int pageHeight = mContainerLayout.getHeight() / 18;
			AbsListView.LayoutParams param;
			if (position == 0) {
				param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, pageHeight / 2);
			} else {
				param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, pageHeight);
			}
			itemView.setLayoutParams(param);

			return itemView;
		}
	}

	/**
	 * Resetting the same adapter forces a full rebind; the current item is saved first and
	 * restored after.
	 */
	void updatePageCount(MyViewPager Pager) {
		int currentItem = Pager.getCurrentItem();
		Pager.setAdapter(Pager.getAdapter());
		Pager.setCurrentItem(currentItem);
	}

	/**
	 * Always builds 31 columns and labels, whatever the month's length, starting on the date of
	 * mCourseList's first entry. Columns past the month's end get no course map.
	 */
	private void initDaysList(ArrayList<NoTouchListView> list, ArrayList<TextView> titlelist) {
		list.clear();
		titlelist.clear();
		Calendar cal = Calendar.getInstance();

		// Milliseconds divided down to whole days since the epoch (UTC), so days can be compared
		// without the time of day.
		long timebegin = mCourseList.get(0).date.getTime() / 1000 / 60 / 60 / 24;
		long timenow = cal.getTimeInMillis() / 1000 / 60 / 60 / 24;
		long timelast = mCourseList.get(mCourseList.size() - 1).date.getTime() / 1000 / 60 / 60 / 24;
		int dayCount = (int) (timelast - timebegin) + 1;
		// Moves cal from now to the first day: if that day is 9 days before today, cal goes back 9
		// days and keeps the current time of day.
		cal.add(Calendar.DAY_OF_MONTH, (int) (timebegin - timenow));
		for (int dayIndex = 0; dayIndex < 31; dayIndex++) {
			NoTouchListView listviewtemp = new NoTouchListView(this);
			listviewtemp.setLayoutParams(new ViewGroup.LayoutParams(50, ViewGroup.LayoutParams.MATCH_PARENT));
			listviewtemp.setDivider(new ColorDrawable(Color.parseColor("#EBEBEB")));
			listviewtemp.setDividerHeight(Utility.dp2px(1, this));

			TextView textview = new TextView(this);
			textview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			textview.setGravity(Gravity.CENTER);

			String day = "" + cal.get(Calendar.DAY_OF_MONTH);
			String week = mWeekNames[cal.get(Calendar.DAY_OF_WEEK) - 1];
			String sum = day + "\n" + week;
			SpannableString styledText = new SpannableString(sum);
			styledText.setSpan(new TextAppearanceSpan(this, R.style.course_table_top_day), 0, sum.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new TextAppearanceSpan(this, R.style.course_table_top_week), sum.indexOf("\n") + 1, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textview.setText(styledText, TextView.BufferType.SPANNABLE);

			long timecal = cal.getTimeInMillis() / 1000 / 60 / 60 / 24;
			HashMap<String, CourseTableModel> listcourse = null;
			for (int j = 0; j < mCourseList.size(); j++) {
				long time = mCourseList.get(j).date.getTime() / 1000 / 60 / 60 / 24;
				// Takes the course map of the entry with the same day number. initData leaves
				// those maps empty, so every slot stays null until reLoadData calls setListData.
				if (timecal == time) {
					listcourse = mCourseList.get(j).course;
				}
			}

			listviewtemp.setAdapter(new ListDataAdapter(listcourse, cal.getTime()));
			listviewtemp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					ListDataAdapter listad = (ListDataAdapter) adapter.getAdapter();
					CourseTableModel course = (CourseTableModel) listad.getItem(position);
					// Tapping an empty slot does nothing; only a slot with a course reaches the
					// callback.
					if (course != null) {
						mCallBackClickItem.clickItem(course);
					}
				}

			});
			listviewtemp.setClickable(false);
			list.add(listviewtemp);
			titlelist.add(textview);
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}

	}

	/**
	 * Caches the row's text view so a reused row skips findViewById.
	 */
	static class ListDataViewHolder {
		TextView mCourseName;
	}

	/**
	 * A ListView that writes the x position of each touch-down into the static posxs, then handles
	 * the touch as a normal ListView.
	 */
	public class NoTouchListView extends ListView {
		private GestureDetector mgestureDetector;

		public NoTouchListView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public NoTouchListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public NoTouchListView(Context context) {
			super(context);
		}

		public void setGes(GestureDetector gestureDetector) {
			mgestureDetector = gestureDetector;
		}

		@Override
		public boolean onTouchEvent(android.view.MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				posxs = event.getX();
				break;

			}
			Log.d("abc", "abc");
			return super.onTouchEvent(event);
		};

	}

}
