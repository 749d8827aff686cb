/*
 * Shows one order's details, fetched from the server by the order id passed in the starting
 * Intent. If the id is missing, the activity shows a toast and closes before building any views;
 * otherwise it binds views, attaches the course-table grid adapter and starts a single HTTP GET. A
 * successful response fills the text views and replaces the grid's data list, and records the
 * order state and student id that the tap handlers read later. Tapping a grid entry either warns
 * about payment or opens the entry's detail screen, and an OK result from that screen reloads the
 * order.
 */
package com.garrora.kaoyanpro.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.daldaza.BaseActivity;
import com.daldaza.BaseHttpClient;
import com.daldaza.util.Logger;
import com.garrora.huanxinchat.ChatActivity;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.adapter.OrderCourseTableAdapter;
import com.garrora.kaoyanpro.model.CourseTableModel;
import com.garrora.kaoyanpro.model.OrderInfoModel;
import com.garrora.kaoyanpro.model.httpinterface.OrderDetailResponse;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.CustomGridView;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;

import java.util.ArrayList;

/**
 * 订单详情
 */

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key for the order id; an empty or absent value makes onCreate finish
	 * immediately.
	 */
	public static final String ORDER_DETAIL_ID = "ORDER_DETAIL_ID";

	/**
	 * Intent extra key for the order type string; only the values "1" and "4" make the
	 * contact-student button visible.
	 */
	public static final String ORDER_TYPE = "ORDER_TYPE";
	public static final String ORDER_DETAIL_TABLE_RESULT = "ORDER_DETAIL_TABLE_RESULT";

	private MyAppTitle mNewAppTitle;

	private CustomGridView mCourseTable;
	private OrderCourseTableAdapter mAdapter;
	private ArrayList<CourseTableModel> dataList;
	private int nowPosition = 0;
	/**
	 * Request code for the course-table detail screen, matched in onActivityResult to trigger a
	 * reload.
	 */
	private final int GO_COURSETABLE_DETAIL = 1010;

	private TextView mCourseTitle, mSendCourseNum, mAttendCourseNum, mStudentName, mContactStudent, mCourseTitle2, mCourseIntro, mTotalHour,
			mHourPrice, mAmount, mCTime, mEtc;

	private String mStudentId;

	private String orderID;
	private String mNowType;

	/**
	 * State of the loaded order; it stays null until the first successful response, and while null
	 * every grid tap is ignored.
	 */
	private OrderInfoModel.OrderStateEnum nowStateEnum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		orderID = getIntent().getStringExtra(ORDER_DETAIL_ID);
		mNowType = getIntent().getStringExtra(ORDER_TYPE);
		// The toast is shown with the application context so it can outlive this activity, which
		// finishes right after.
		if (TextUtils.isEmpty(orderID)) {
			CustomToast.makeText(getApplicationContext(), "数据错误", 1000);
			finish();
		} else {
			// initLayout must run before init, because init attaches the adapter to mCourseTable,
			// which initLayout looks up; initLayout also reads mNowType, which is set above.
			initLayout();
			init();
			setViewsListener();
			setMyAppTitle();
			titleStrValue = getString(R.string.activity_orderdetail_title_string);
			getOrderDetailInfo();
		}
	}

	private void init() {
		dataList = new ArrayList<CourseTableModel>();
		mAdapter = new OrderCourseTableAdapter(this, dataList);
		mCourseTable.setAdapter(mAdapter);
	}

	/**
	 * Checked before a request is sent; it is set true in onStart and cleared in onFinish of that
	 * request.
	 */
	private boolean isLoading = false;

	private void initLayout() {
		mCourseTitle = (TextView) findViewById(R.id.activity_orderdetail_coursetitle);
		mSendCourseNum = (TextView) findViewById(R.id.activity_orderdetail_course_sendnum);
		mAttendCourseNum = (TextView) findViewById(R.id.activity_orderdetail_course_attendnum);
		mStudentName = (TextView) findViewById(R.id.activity_orderdetail_username);
		mContactStudent = (TextView) findViewById(R.id.activity_orderdetail_contact_student);
		mCourseTitle2 = (TextView) findViewById(R.id.activity_orderdetail_coursetitle2);
		mCourseIntro = (TextView) findViewById(R.id.activity_orderdetail_courseintro);
		mTotalHour = (TextView) findViewById(R.id.activity_orderdetail_course_num);
		mHourPrice = (TextView) findViewById(R.id.activity_orderdetail_course_price);
		mAmount = (TextView) findViewById(R.id.activity_orderdetail_course_amount);
		mCTime = (TextView) findViewById(R.id.activity_orderdetail_course_ctime);
		mEtc = (TextView) findViewById(R.id.activity_orderdetail_course_etc);

		if (TextUtils.equals(mNowType, "1") || TextUtils.equals(mNowType, "4")) {
			mContactStudent.setVisibility(View.VISIBLE);
		} else {
			mContactStudent.setVisibility(View.GONE);
		}

		mCourseTable = (CustomGridView) findViewById(R.id.activity_orderdetail_coursetable);
		mCourseTable.setHaveScrollbar(false);

		mContactStudent.setOnClickListener(this);
	}

	private void setViewsListener() {
		mCourseTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Taps arriving too quickly after the previous click are dropped, so one tap
				// cannot open two detail screens.
				if (!TimeUtil.isFastDoubleClick()) {

					nowPosition = position;
					// Guards against a position beyond the list, for example a footer cell or a
					// tap just after the list was cleared for a reload.
					if (position < dataList.size()) {
						CourseTableModel model = dataList.get(position);
						if (model != null && nowStateEnum != null) {
							// Only FORPAY, PAYFINISH and FINISH react; any other state leaves the
							// tap without effect.
							switch (nowStateEnum) {
							case FORPAY:
								showNoPayDialog();
								break;
							case PAYFINISH:
							case FINISH:
								// A cancelled entry only shows a toast; every other entry of a
								// paid or finished order opens its detail screen for a result.
								if (CourseTableModel.CourseTableStateEnum.CANCEL.equals(model.getTableStateEnum())) {
									CustomToast.makeText(OrderDetailActivity.this,
											getString(R.string.activity_orderdetail_hascancel), 1000);
								} else {
									Intent goIntent = new Intent(OrderDetailActivity.this, CourseTableDetailActivity.class);
									goIntent.putExtra(CourseTableDetailActivity.COURSE_DETAIL_ID, model.id);
									startActivityForResult(goIntent, GO_COURSETABLE_DETAIL);
								}
								break;
							default:
								break;
							}
						}
					}
				}
			}
		});
	}

	private void showNoPayDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.activity_orderdetail_nopaytip);
		builder.setPositiveButton("确定", null);
		builder.show();
	}

	private void setMyAppTitle() {
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		mNewAppTitle.initViewsVisible(true, false, true, false, true);
		mNewAppTitle.setRightButtonTitleOrImage(true, Constant.BLANK, 0);
		mNewAppTitle.setAppTitle(getString(R.string.activity_orderdetail_title_string));
		mNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {

			@Override
			public void onLeftButtonClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (!TimeUtil.isFastDoubleClick()) {

			switch (v.getId()) {
			case R.id.activity_orderdetail_contact_student:
				contactSutdent();
				break;
			default:
				break;
			}
		}
	}

	private void contactSutdent() {
		if (!TextUtils.isEmpty(mStudentId)) {
			// Nothing happens until a loaded order has supplied the student id; the displayed
			// student name is passed along as the chat title.
			ChatActivity.startChatActivity(this, mStudentId, "0", "s", mStudentName.getText().toString());
		}
	}

	private void getOrderDetailInfo() {

		if (!isLoading) {
			// The order id is substituted into the URL template, so the template must contain one
			// string placeholder.
			String urlStr = String.format(new Constant().INTERFACE_URL_GET_ORDERINFO, orderID);

			Logger.e(urlStr);

			BaseHttpClient.get(urlStr, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					// The progress indicator and flag are managed here and in onFinish, which runs
					// after both success and failure.
					isLoading = true;
					getStatusTip().showProgress();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					isLoading = false;
					getStatusTip().hideProgress();
				}

				@Override
				public void onSuccess(int statusCode, String responseBody) {
					super.onSuccess(statusCode, responseBody);
					// An empty body leaves the screen by onBackPressed, while a network failure
					// below calls finish directly.
					if (TextUtils.isEmpty(responseBody)) {
						onBackPressed();
					} else {
						Logger.e(responseBody);

						OrderDetailResponse response = null;
						try {
							response = gson.fromJson(responseBody, OrderDetailResponse.class);
						} catch (Exception e) {
							CustomToast.makeText(getApplicationContext(), R.string.info_json_error, 1000);
						}

						// response is null both when parsing threw (after the JSON-error toast)
						// and when the body parsed to nothing; both cases leave the screen.
						if (response == null) {
							onBackPressed();
						} else {

							if (response.res == null) {
								CustomToast.makeText(getApplicationContext(), "请求结果为空", 1000);
								onBackPressed();
							} else {
								setOrderInfo(response.res);
							}
						}
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					CustomToast.makeText(getApplicationContext(), R.string.info_connect_server_fail, 1000);
					finish();
				}
			});
		}
	}

	private void setOrderInfo(OrderInfoModel orderModel) {

		// Saved first so that grid taps can branch on the state of the order just loaded.
		nowStateEnum = orderModel.getStateEnum();

		mCourseTitle.setText(orderModel.title);
		mSendCourseNum.setText(orderModel.shour);
		mAttendCourseNum.setText(orderModel.ohour);
		mStudentName.setText(orderModel.uname);
		mCourseTitle2.setText(orderModel.title);
		mCourseIntro.setText(orderModel.content);
		mTotalHour.setText(orderModel.hours);
		mHourPrice.setText(orderModel.price);
		mStudentId = orderModel.uid;

		// Amount is price times hours with two decimals, for example price "50" and hours "3" give
		// "150.00"; if either string does not parse, the amount view keeps its earlier text.
		try {
			double price = Double.parseDouble(orderModel.price);
			double num = Double.parseDouble(orderModel.hours);
			mAmount.setText(String.format("%.2f", price * num));
		} catch (Exception e) {

		}

		// ctime is parsed as seconds and multiplied by 1000 for the formatter; an unparsable value
		// falls back to 0, which is then formatted like any other.
		long ctime = 0;

		try {
			ctime = Long.parseLong(orderModel.ctime);
		} catch (Exception e) {
		}

		mCTime.setText(TimeUtil.formateMillis(ctime * 1000, "yyyy-MM-dd HH:mm:ss"));

		mEtc.setText(orderModel.intro);

		// The same list instance the adapter holds is cleared and refilled, so the adapter only
		// needs a change notification, not a new list.
		dataList.clear();
		dataList.addAll(orderModel.list);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the course-table detail screen reloads the order; canceled
		// results and other request codes do nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GO_COURSETABLE_DETAIL:
				getOrderDetailInfo();
				break;
			default:
				break;
			}
		}
	}

}
