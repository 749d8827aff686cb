/*
 * Shows one course-table entry fetched from the server by the id passed in the intent, and lets
 * the user edit its time, place, title and remark and post the changes back. onCreate builds the
 * views, starts getCourseInfo and prepares the date dialog; the response goes through setData,
 * which fills the form, locks or unlocks fields by the entry's state, copies the stored time into
 * mCurrentYear/Month/Day/Hour and builds the wheel labels. The date dialog's commit button writes
 * the wheel choices back into those same time fields, which submitModify sends and isModified
 * compares against the loaded model when the user backs out.
 */
package com.garrora.kaoyanpro.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.daldaza.BaseActivity;
import com.daldaza.BaseHttpClient;
import com.daldaza.cache.GsonHttpResponseHandler;
import com.daldaza.http.KYRequestParams;
import com.daldaza.widget.wheel.OnWheelScrollListener;
import com.daldaza.widget.wheel.WheelView;
import com.daldaza.widget.wheel.adapters.ArrayWheelAdapter;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.CourseTableModel;
import com.garrora.kaoyanpro.model.OnCourseStateChangeEvent;
import com.garrora.kaoyanpro.model.httpinterface.CourseTableDetailResponse;
import com.garrora.kaoyanpro.model.httpinterface.InterfaceResponseBase;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CourseTableDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra key under which callers pass the id of the course entry to load and modify.
	 */
	public static String COURSE_DETAIL_ID = "COURSE_DETAIL_ID";
	private TextView mCourseName;
	private EditText mPersonEdit;
	private TextView mCourseTimeEdit;
	private EditText mCoursePositionEdit;
	private EditText mCourseSubjectEdit;
	private EditText mCourseRemarkEdit;
	private TextView mCourseNum;
	private Button mSubmitModify;
	private PullToRefreshScrollView mPullRefreshView;
	private MyAppTitle mNewAppTitle;

	/**
	 * Label arrays backing the four wheels; the commit handler and scroll listener parse numbers
	 * back out of arrYears and arrMonths by stripping the unit character.
	 */
	private String[] arrYears = null;
	private String[] arrMonths = null;
	private String[] arrDays = null;
	private String[] arrHours = null;
	Dialog dialog;
	private TextView mBtnCommint = null;
	private TextView mBtnCancel = null;
	private WheelView mSelectYearWheel;
	private WheelView mSelectMonthWheel;
	private WheelView mSelectDayWheel;
	private WheelView mSelectHourWheel;
	private TextView mCommentText = null;
	/**
	 * The chosen time; a year of 0 from the server means no time is set yet, and all four at 0
	 * blocks submitModify.
	 */
	private int mCurrentYear, mCurrentMonth, mCurrentDay, mCurrentHour;
	String mCourseId;
	private int mMode = 0;

	private String[] weekNameArray;
	private ArrayWheelAdapter<String> dayAdapter = null;

	/**
	 * The model as last loaded, kept so isModified can compare the edit fields against it; null
	 * until the first successful response.
	 */
	private CourseTableModel mCourseData = null;

	private String[] mStateString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to 3 when the caller passes no "showmode" extra.
		mMode = getIntent().getIntExtra("showmode", 3);
		mCourseId = getIntent().getStringExtra(COURSE_DETAIL_ID);
		// Views must exist before setMyAppTitle and initData run, because the request callbacks
		// and setData write into them.
		initLayout();
		setMyAppTitle();
		initData();
		// The wheels are looked up here; setData fills them when the response arrives later, so
		// this must run before any response is handled.
		initDateDialog();
		// Any exception from registration is swallowed so the screen still opens without event
		// delivery.
		try {
			EventBus.getDefault().register(this, "onCourseStateChangeEvent");
		} catch (Exception e) {
		}

		getStatusTip().setLoadingBackgroud(android.R.color.transparent);
		titleStrValue = getString(R.string.activity_coursedetail_title);
	}

	private void initLayout() {
		setContentView(R.layout.activity_coursetable_detail);
		mCourseName = (TextView) findViewById(R.id.activity_coursedetail_coursename);
		mPersonEdit = (EditText) findViewById(R.id.activity_coursedetail_person_edit);
		mCourseTimeEdit = (TextView) findViewById(R.id.activity_coursedetail_time_edit);
		mCoursePositionEdit = (EditText) findViewById(R.id.activity_coursedetail_position_edit);
		mCourseSubjectEdit = (EditText) findViewById(R.id.activity_coursedetail_subject_edit);
		mCourseRemarkEdit = (EditText) findViewById(R.id.activity_coursedetail_remark_edit);
		mCommentText = (TextView) findViewById(R.id.activity_coursedetail_comment_content);
		mCourseNum = (TextView) findViewById(R.id.activity_coursedetail_coursenum);
		mSubmitModify = (Button) findViewById(R.id.activity_coursedetail_submit);
		mPullRefreshView = (PullToRefreshScrollView) findViewById(R.id.activity_coursedetail_scrollview);
		// A pull on the scroll view reloads the same entry through getCourseInfo.
		mPullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getCourseInfo();
			}
		});
		mCourseTimeEdit.setOnClickListener(this);
		mSubmitModify.setOnClickListener(this);
	}

	private void setMyAppTitle() {
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		mNewAppTitle.initViewsVisible(true, false, true, false, true);
		mNewAppTitle.setAppTitle(getString(R.string.activity_coursedetail_title));

		mNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
			@Override
			public void onLeftButtonClick(View v) {
				onBackPressed();
			}
		});
	}

	private void testPush() {
		String data = new String("{\"alert\":\"哈哈啊哈\",\"id\":\"1\",\"type\":60,\"taskid\":\"dd\"}");
		Intent serviceIntent = new Intent(this, HandlePushService.class);
		serviceIntent.putExtra("HANDLE_TYPE", "HANDLE_PUSHDATA");
		serviceIntent.putExtra("HANDLE_PUSHDATA", data);
		this.startService(serviceIntent);
	}

	@Override
	public void onBackPressed() {
		// Unsaved edits open a confirm dialog instead of leaving; with nothing changed the default
		// back handling runs.
		if (isModified()) {
			ShowDialog();
		} else {
			super.onBackPressed();
		}
	}

	private void ShowDialog() {
		// The positive button leaves without saving; the negative one runs submitModify, which
		// finishes the activity only after a successful post.
		new AlertDialog.Builder(this).setTitle("提示").setMessage("放弃修改").setPositiveButton("放弃", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialoginterface, int i) {
				finish();
			}
		}).setNegativeButton("保存", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				submitModify();
			}
		}).show();
	}

	public void onCourseStateChangeEvent(OnCourseStateChangeEvent stateEvent) {
		//do nothing
	}

	/*
	 * 获取课程安排详细列表接口
	 */
	private void getCourseInfo() {
		// The entry id is substituted into the info URL format; a pull-to-refresh issues the same
		// request again.
		String url = String.format(new Constant().INTERFACE_URL_GET_TIMETABLEINFO, mCourseId);
		BaseHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				getStatusTip().showProgress();
				super.onStart();
			}

			@Override
			public void onFinish() {
				getStatusTip().hideProgress();
				// Posted to the view's message queue so the pull-to-refresh header is reset after
				// this callback returns.
				mPullRefreshView.post(new Runnable() {
					@Override
					public void run() {
						mPullRefreshView.onRefreshComplete();
					}
				});
				super.onFinish();
			}


			@Override
			public void onSuccess(int statusCode, String responseBody) {
				super.onSuccess(statusCode, responseBody);
				CourseTableDetailResponse response = null;
				// A JSON parse failure shows a toast and leaves response null, so the form keeps
				// whatever it showed before.
				try {
					response = gson.fromJson(responseBody, CourseTableDetailResponse.class);
				} catch (Exception e) {
					CustomToast.makeText(KYProApplication.getInstance(), getString(R.string.info_server_json_error), 1000);
				}
				if (null != response) {
					// Only errcode "0" with a non-null res reaches setData; any other errcode
					// shows the same error toast.
					if (!"0".equals(response.errcode)) {
						CustomToast.makeText(KYProApplication.getInstance(), getString(R.string.info_server_json_error), 1000);
					} else if (response.res != null) {
						setData(response.res);
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CustomToast.makeText(KYProApplication.getInstance(), getString(R.string.info_connect_server_fail), 1000);
			}
		});
	}

	private void initData() {
		// The week-name array is indexed by getWeekOfDate, so it needs seven names with Sunday at
		// index 0.
		weekNameArray = getResources().getStringArray(R.array.melrinia_calendar_task_weekname);
		mStateString = getResources().getStringArray(R.array.order_course_table_state_array);
		// Starts the first load; the week names must already be read because setData builds day
		// labels from them.
		getCourseInfo();
	}

	private void setData(CourseTableModel data) {
		this.mCourseData = data;
		mPersonEdit.setText(data.uname);
		String time;
		// Year 0 is treated as no time chosen yet, so a prompt is shown instead of a formatted
		// time.
		if (data.year == 0)
			time = "点击进行选择";
		else
			time = data.year + "年" + data.month + "月" + data.day + "日" + data.hour + "时";
		mCourseTimeEdit.setText(time);
		mCoursePositionEdit.setText(data.area);
		mCourseSubjectEdit.setText(data.title);
		mCourseRemarkEdit.setText(data.intro);
		mCourseName.setText(data.course);
		// An out-of-range state only shows a toast; the switch below still runs on the model's
		// enum.
		if (data.state < 0 || data.state >= mStateString.length) {
			CustomToast.makeText(this, "课程状态错误", 1000);
		}

		// Started, finished and cancelled entries show a disabled button with a status label and
		// lock every field; a sent entry hides the button and offers a modify action in the title
		// bar instead.
		switch (data.getTableStateEnum()) {
			case START:
				mSubmitModify.setVisibility(View.VISIBLE);
				mSubmitModify.setEnabled(false);
				mSubmitModify.setBackgroundResource(R.drawable.melrinia_course_detail_cancle_background);
				mCourseTimeEdit.setEnabled(false);
				mCoursePositionEdit.setEnabled(false);
				mCourseSubjectEdit.setEnabled(false);

				mCourseRemarkEdit.setEnabled(false);
				mSubmitModify.setText(getString(R.string.activity_coursetabledetail_start));
				break;
			case FINISH:
			case CANCEL:
				mSubmitModify.setVisibility(View.VISIBLE);
				mSubmitModify.setEnabled(false);
				mSubmitModify.setBackgroundResource(R.drawable.melrinia_course_detail_cancle_background);
				mCourseTimeEdit.setEnabled(false);
				mCoursePositionEdit.setEnabled(false);
				mCourseSubjectEdit.setEnabled(false);

				mCourseRemarkEdit.setEnabled(false);
				mSubmitModify.setText(getString(R.string.activity_coursetabledetail_finsh));
				break;
			case SEND:
				mSubmitModify.setVisibility(View.GONE);
				mSubmitModify.setEnabled(false);
				mCourseTimeEdit.setEnabled(false);
				mCoursePositionEdit.setEnabled(false);
				mCourseSubjectEdit.setEnabled(false);

				mCourseRemarkEdit.setEnabled(false);

				// The right title button unlocks all fields and shows the submit button, then
				// blanks its own label.
				mNewAppTitle.setRightButtonTitleOrImage(true, getString(R.string.activity_coursetabledetail_xiugai), 0);
				mNewAppTitle.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener() {
					@Override
					public void OnRightButtonClick(View v) {
						mSubmitModify.setVisibility(View.VISIBLE);
						mSubmitModify.setEnabled(true);
						mCourseTimeEdit.setEnabled(true);
						mCoursePositionEdit.setEnabled(true);
						mCourseSubjectEdit.setEnabled(true);

						mCourseRemarkEdit.setEnabled(true);
						mNewAppTitle.setRightButtonTitleOrImage(true, Constant.BLANK, 0);
					}
				});
				break;
			default:
				break;
		}

		mCourseNum.setText("" + data.sort);
		if (data.comment != null) {
			mCommentText.setText(data.comment.info);
		}
		// The loaded time becomes the working time, so an untouched form compares equal in
		// isModified.
		mCurrentYear = data.year;
		mCurrentMonth = data.month;
		mCurrentDay = data.day;
		mCurrentHour = data.hour;
		setWheelsDate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_date_coursedetail_selectdate_canclebtn:
				dialog.dismiss();
				break;
			case R.id.activity_date_coursedetail_selectdate_commitbtn:
				// The year comes from the label, not the index, because the year list starts at
				// the current year; month and day are index plus one, while the hour index is the
				// hour itself.
				mCurrentYear = Integer.parseInt(arrYears[mSelectYearWheel.getCurrentItem()].replace("年", ""));
				mCurrentMonth = mSelectMonthWheel.getCurrentItem() + 1;
				mCurrentDay = mSelectDayWheel.getCurrentItem() + 1;
				mCurrentHour = mSelectHourWheel.getCurrentItem();
				mCourseTimeEdit.setText(mCurrentYear + "年" + mCurrentMonth + "月" + mCurrentDay + "日" + mCurrentHour + "时");
				dialog.dismiss();
				break;
			case R.id.activity_coursedetail_time_edit:
				// Opens the wheel dialog prepared in initDateDialog; it is not cancelable, so only
				// cancel or commit close it.
				dialog.show();
				break;
			case R.id.activity_coursedetail_submit:
				submitModify();
				break;
			default:
				break;

		}
	}

	/**
	 * Returns true and shows the field label followed by the empty-field tip when the value is
	 * empty, so callers stop on true.
	 */
	private boolean checkIsNull(String value, String tipMain) {
		boolean bool = false;
		if (TextUtils.isEmpty(value)) {
			CustomToast.makeText(this.getApplicationContext(), tipMain + getString(R.string.activity_authbase_nulltip_string), 1000);
			bool = true;
		}
		return bool;
	}

	/**
	 * 修改接口id 时间 地点课程标题和备注
	 */
	private void submitModify() {
		String areaStr = mCoursePositionEdit.getText().toString();
		if (checkIsNull(areaStr, getString(R.string.activity_coursedetail_position))) {
			return;
		}

		String titleStr = mCourseSubjectEdit.getText().toString();
		if (checkIsNull(titleStr, getString(R.string.activity_coursedetail_subject))) {
			return;
		}
		// All four time parts at 0 means no time was ever loaded or chosen.
		if (mCurrentYear == 0 && mCurrentMonth == 0 && mCurrentDay == 0 && mCurrentHour == 0) {
			CustomToast.makeText(this, getString(R.string.activity_coursetable_detail_date_nonull), 1000);
			return;
		}
		KYRequestParams parms = new KYRequestParams();
		parms.add("id", mCourseId);
		// Each part is zero-padded, so month 3 becomes "03" and hour 9 becomes "09", and the four
		// parts join into a single ten-digit value sent as "hour".
		parms.add("hour", String.format("%04d", mCurrentYear) + String.format("%02d", mCurrentMonth) + String.format("%02d", mCurrentDay) + String.format("%02d", mCurrentHour));
		parms.add("area", areaStr);
		parms.add("title", titleStr);
		parms.add("intro", mCourseRemarkEdit.getText().toString());
		// Progress is shown before the post and hidden in onFinish, which runs after both success
		// and failure.
		getStatusTip().showProgress();
		BaseHttpClient.post(new Constant().INTERFACE_URL_POST_TIMETABLEADD, parms, new GsonHttpResponseHandler<InterfaceResponseBase>() {
			@Override
			public void onSuccess(InterfaceResponseBase typedClass) {
				super.onSuccess(typedClass);
				// When state is anything other than "0" the activity reports RESULT_OK to its
				// caller and closes with the success tip; for "0" it stays open and shows errmsg.
				if (!typedClass.state.equals("0")) {
					setResult(RESULT_OK);
					finish();
					CustomToast.makeText(getApplicationContext(), getString(R.string.info_operate_success_tip_string), 1000);
				} else {
					CustomToast.makeText(getApplicationContext(), typedClass.errmsg, 1000);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				getStatusTip().hideProgress();

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CustomToast.makeText(getApplicationContext(), getString(R.string.info_operate_faile_tip_string), 1000);
			}
		});
	}

	/**
	 * Returns false while no model is loaded, so back works at once; otherwise any time part or
	 * any of the three text fields differing from the loaded model counts as a change.
	 */
	private boolean isModified() {
		if (mCourseData != null && (mCourseData.year != mCurrentYear || mCourseData.month != mCurrentMonth || mCourseData.day != mCurrentDay
				|| mCourseData.hour != mCurrentHour || !mCourseData.area.equals(mCoursePositionEdit.getText().toString())
				|| !mCourseData.title.equals(mCourseSubjectEdit.getText().toString()) || !mCourseData.intro.equals(mCourseRemarkEdit.getText().toString()))) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	private void initDateDialog() {
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.activity_coursetable_datedialog);
		dialog.setTitle("选择日期");
		WindowManager m = getWindowManager();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		m.getDefaultDisplay().getMetrics(displayMetrics);
		android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		// The dialog takes 95 percent of the screen width, for example 1026 pixels on a 1080-pixel
		// screen.
		p.width = (int) (displayMetrics.widthPixels * 0.95);
		dialog.getWindow().setAttributes(p);
		mBtnCancel = (TextView) dialog.findViewById(R.id.activity_date_coursedetail_selectdate_canclebtn);
		mBtnCommint = (TextView) dialog.findViewById(R.id.activity_date_coursedetail_selectdate_commitbtn);
		mSelectYearWheel = (WheelView) dialog.findViewById(R.id.activity_date_coursedetail_selectdate_wheelyear);
		mSelectMonthWheel = (WheelView) dialog.findViewById(R.id.activity_date_coursedetail_selectdate_wheelmonth);
		mSelectDayWheel = (WheelView) dialog.findViewById(R.id.activity_date_coursedetail_selectdate_wheelday);
		mSelectHourWheel = (WheelView) dialog.findViewById(R.id.activity_date_coursedetail_selectdate_wheelhour);
		mBtnCancel.setOnClickListener(this);
		mBtnCommint.setOnClickListener(this);
		dialog.setCancelable(false);
	}

	/**
	 * Builds the wheels around the loaded time, falling back to the current year, month, day and
	 * hour for parts that are unset or out of range.
	 */
	private void setWheelsDate() {
		Calendar cal = Calendar.getInstance();
		int thisYear = cal.get(Calendar.YEAR);
		int thisMonth = cal.get(Calendar.MONTH) + 1;
		int nowYearIndex = -1;
		int nowMonthIndex = -1;

		int thisHour = cal.get(Calendar.HOUR_OF_DAY);
		int thisDay = cal.get(Calendar.DAY_OF_MONTH);

		// Year and month scrolls rebuild the day list through wheelScrollListener.
		mSelectYearWheel.addScrollingListener(wheelScrollListener);
		// Five years starting with the current one; a stored year outside that span leaves
		// nowYearIndex at -1, later clamped to 0.
		arrYears = new String[5];
		for (int i = 0; i < arrYears.length; i++) {
			arrYears[i] = (thisYear + i) + "年";
			if (mCurrentYear == thisYear + i) {
				nowYearIndex = i;
			}
		}
		ArrayWheelAdapter<String> yearAdapter = new ArrayWheelAdapter<String>(this, arrYears);
		yearAdapter.setItemResource(R.layout.view_adddtask_date_item);
		yearAdapter.setItemTextResource(R.id.tvText);
		mSelectYearWheel.setViewAdapter(yearAdapter);
		nowYearIndex = (nowYearIndex < 0) ? 0 : nowYearIndex;
		mSelectYearWheel.setCurrentItem(nowYearIndex);
		mSelectYearWheel.setDrawShadows(false);
		mSelectYearWheel.setWheelBackground(R.drawable.english_setting_select_day_wheel_bg);
		mSelectYearWheel.setWheelForeground(R.drawable.english_setting_select_day_wheel_val);

		mSelectMonthWheel.addScrollingListener(wheelScrollListener);
		arrMonths = new String[12];
		for (int i = 0; i < arrMonths.length; i++) {
			arrMonths[i] = (i + 1) + "月";
			if (mCurrentMonth == i + 1) {
				nowMonthIndex = i;
			}
		}
		ArrayWheelAdapter<String> monthAdapter = new ArrayWheelAdapter<String>(this, arrMonths);
		monthAdapter.setItemResource(R.layout.view_adddtask_date_item);
		monthAdapter.setItemTextResource(R.id.tvText);
		mSelectMonthWheel.setViewAdapter(monthAdapter);
		// A stored month of 0 matches no entry, so the wheel opens on the current month instead.
		nowMonthIndex = (nowMonthIndex < 0) ? thisMonth - 1 : nowMonthIndex;
		mSelectMonthWheel.setCurrentItem(nowMonthIndex);
		mSelectMonthWheel.setDrawShadows(false);
		mSelectMonthWheel.setWheelBackground(R.drawable.english_setting_select_day_wheel_bg);
		mSelectMonthWheel.setWheelForeground(R.drawable.english_setting_select_day_wheel_val);

		// The year passed is rebuilt from the clamped index, so it always matches the year wheel's
		// selection.
		loadAndSelectDays(thisYear + nowYearIndex, nowMonthIndex + 1);
		mSelectDayWheel.setDrawShadows(false);
		mSelectDayWheel.setWheelBackground(R.drawable.english_setting_select_day_wheel_bg);
		mSelectDayWheel.setWheelForeground(R.drawable.english_setting_select_day_wheel_val);
		// Set after loadAndSelectDays so it overrides that method's own day choice; a stored day
		// of 0 falls back to today.
		mSelectDayWheel.setCurrentItem((mCurrentDay > 0) ? mCurrentDay - 1 : thisDay - 1);

		arrHours = new String[24];
		for (int i = 0; i < arrHours.length; i++) {
			arrHours[i] = (i) + "时";
		}
		ArrayWheelAdapter<String> HoueAdapter = new ArrayWheelAdapter<String>(this, arrHours);
		HoueAdapter.setItemResource(R.layout.view_adddtask_date_item);
		HoueAdapter.setItemTextResource(R.id.tvText);
		mSelectHourWheel.setViewAdapter(HoueAdapter);
		mSelectHourWheel.setDrawShadows(false);
		mSelectHourWheel.setWheelBackground(R.drawable.english_setting_select_day_wheel_bg);
		mSelectHourWheel.setWheelForeground(R.drawable.english_setting_select_day_wheel_val);
		// A set year means the stored hour is valid; otherwise the wheel opens on the current
		// hour.
		if (mCurrentYear > 0) {
			mSelectHourWheel.setCurrentItem(mCurrentHour);
		} else {
			mSelectHourWheel.setCurrentItem(thisHour);
		}

	}

	/**
	 * Only year and month wheels register this listener; when they stop, the day list is rebuilt
	 * so its length and weekday names fit the new month.
	 */
	private OnWheelScrollListener wheelScrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {

			// Rebuild the day list when the year or month changes
			if (wheel.getId() == mSelectYearWheel.getId() || wheel.getId() == mSelectMonthWheel.getId()) {

				int selectYear = CourseTableDetailActivity.this.mSelectYearWheel.getCurrentItem();
				int selectMonth = CourseTableDetailActivity.this.mSelectMonthWheel.getCurrentItem();
				// The wheel indexes are converted to real numbers through their labels, as the
				// commit handler does.
				selectYear = Integer.parseInt(arrYears[selectYear].replace("年", ""));
				selectMonth = Integer.parseInt(arrMonths[selectMonth].replace("月", ""));

				CourseTableDetailActivity.this.loadAndSelectDays(selectYear, selectMonth);
			}
		}

	};

	/**
	 * Rebuilds the day labels for the given month and keeps the previous day index when it still
	 * fits.
	 */
	private void loadAndSelectDays(int year, int month) {

		// A parse failure in getDateDays gives 0, which yields an empty day list.
		int days = getDateDays(year, month);
		arrDays = new String[days];

		Calendar cal = Calendar.getInstance();
		// Months here run 1 to 12, while Calendar expects 0 to 11.
		cal.set(year, month - 1, 1);
		for (int i = 0; i < arrDays.length; i++) {
			if (i != 0) {
				// Steps one day forward within the year; the first entry stays on the 1st.
				cal.roll(Calendar.DAY_OF_YEAR, 1);
			}
			int week = getWeekOfDate(cal);
			// Each label reads as the day number, two spaces, then the weekday name.
			arrDays[i] = (i + 1) + "日" + "  " + weekNameArray[week];

		}
		dayAdapter = new ArrayWheelAdapter<String>(CourseTableDetailActivity.this, arrDays);
		dayAdapter.setItemResource(R.layout.view_adddtask_date_item);
		dayAdapter.setItemTextResource(R.id.tvText);
		mSelectDayWheel.setViewAdapter(dayAdapter);
		// An index past the new length resets to the first day; for example index 30 (the 31st)
		// becomes 0 when switching to a 30-day month.
		if (mSelectDayWheel.getCurrentItem() < days) {
			mSelectDayWheel.setCurrentItem(mSelectDayWheel.getCurrentItem());
		} else {
			mSelectDayWheel.setCurrentItem(0);
		}
	}

	/**
	 * Calendar.DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so subtracting one gives 0 to 6
	 * with Sunday at 0.
	 */
	public int getWeekOfDate(Calendar cal) {
		int[] weekDays = { 0, 1, 2, 3, 4, 5, 6 };
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;
		return weekDays[w];
	}

	/**
	 * Parses "year-month" to the first day of that month and asks the calendar for its last day,
	 * giving 28 to 31; a parse failure returns 0.
	 */
	private int getDateDays(int year, int month) {
		int days = 0;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
		Date mDate;
		try {
			mDate = format.parse(year + "-" + month);
			Calendar cal = new GregorianCalendar();
			cal.setTime(mDate);
			days = cal.getActualMaximum(Calendar.DATE);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return days;
	}
}
