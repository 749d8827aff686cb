/*
 * Checks the teacher's order, wallet and comment screens reached from Home tiles under
 * Robolectric. home and tile log in and open a tile's screen. rows and loaded read a list's
 * adapter items of one model type once the pull-to-refresh list has stopped refreshing and holds
 * the expected count. order and tapLesson open an order's detail from a state tab and tap a lesson
 * cell. Assertions read the model objects, the text views and the intents the taps start.
 */
package com.garrora.kaoyanpro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garrora.huanxinchat.ChatActivity;
import com.garrora.huanxinchat.model.HuanXinDataModel;
import com.garrora.kaoyanpro.AppFlow;
import com.garrora.kaoyanpro.AppTestRunner;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.OrderInfoModel;
import com.garrora.kaoyanpro.model.ReceiveCommentModel;
import com.garrora.kaoyanpro.model.WalletDetailModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class OrderTest {
	@Before
	public void server() {
		// Runs before each test, so each one starts on a fresh server from AppFlow.
		AppFlow.freshServer();
	}

	/** Logs in, then the home tab (under Robolectric its tab intent, which TabHost does not start). */
	static Activity home() throws Exception {
		MainActivity main = AppFlow.login(AppFlow.TEACHER, AppFlow.PASSWORD);
		Activity home = main.getLocalActivityManager().getActivity("homeTab");
		// When the tab host did not start the tab, MainActivity's homeIntent field is read by
		// reflection and opened directly.
		return home != null ? home : AppFlow.open((Intent) ReflectionHelpers.getField(main, "homeIntent"));
	}

	/** Taps a tile of the home tab and opens the screen it starts. */
	static <T extends Activity> T tile(Activity home, int id) throws Exception {
		AppFlow.click(home.findViewById(id));
		return AppFlow.follow("the screen of the tile");
	}

	static <T extends Activity> T tile(int id) throws Exception {
		// This overload logs in first and uses that home tab.
		return tile(home(), id);
	}

	/** The rows of a type that a list shows, once its refresh is over. */
	@SuppressWarnings("unchecked")
	static <T> List<T> rows(AdapterView<?> list, Class<T> type) {
		List<T> result = new ArrayList<>();
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is drawn once through getView, as the list would, before its item is read.
			adapter.getView(i, null, list);
			// Items of other types are skipped, which also guards the unchecked cast.
			if (type.isInstance(adapter.getItem(i))) {
				result.add((T) adapter.getItem(i));
			}
		}
		return result;
	}

	static <T> List<T> loaded(Activity screen, int listId, Class<T> type, int count) throws Exception {
		return loaded((PullToRefreshListView) screen.findViewById(listId), type, count);
	}

	static <T> List<T> loaded(PullToRefreshListView list, Class<T> type, int count) throws Exception {
		// Waits for both conditions together: refresh over and exactly count rows of the type.
		AppFlow.until(count + " rows", () -> !list.isRefreshing() && rows(list.getRefreshableView(), type).size() == count);
		return rows(list.getRefreshableView(), type);
	}

	private static List<String> titles(List<OrderInfoModel> orders) {
		List<String> result = new ArrayList<>();
		for (OrderInfoModel o : orders) {
			result.add(o.title);
		}
		return result;
	}

	/** Opens the order of a tab of my orders, as a tap on its row does. */
	static OrderDetailActivity order(int tabLayout) throws Exception {
		MyOrderActivity orders = tile(R.id.activity_home_order);
		// The all-orders tab must show its three orders before the switch, so the single row below
		// comes from the tab's own reload.
		loaded(orders, R.id.activity_myorder_listview, OrderInfoModel.class, 3);
		AppFlow.click(orders.findViewById(tabLayout));
		// Each state tab used in these tests holds one order.
		loaded(orders, R.id.activity_myorder_listview, OrderInfoModel.class, 1);
		AdapterView<?> list = ((PullToRefreshListView) orders.findViewById(R.id.activity_myorder_listview)).getRefreshableView();
		// Gets past the app's double-click guard before the tap.
		Thread.sleep(510); // the app's double-click guard
		// The first data row comes after any header views, so its position equals the header
		// count.
		int row = ((android.widget.ListView) list).getHeaderViewsCount();
		list.performItemClick(null, row, row);
		OrderDetailActivity detail = AppFlow.follow("the order detail");
		// Waits until the lesson grid has cells before tests tap them.
		AppFlow.until("the lessons", () -> ((AdapterView<?>) detail.findViewById(R.id.activity_orderdetail_coursetable)).getCount() > 0);
		return detail;
	}

	static void tapLesson(OrderDetailActivity detail, int index) throws Exception {
		Thread.sleep(510);
		AdapterView<?> grid = detail.findViewById(R.id.activity_orderdetail_coursetable);
		// The click gets a freshly drawn view for the cell as its view argument, with the index as
		// position and id.
		grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, index);
	}

	@Test
	public void ordersByState() throws Exception {
		MyOrderActivity orders = tile(R.id.activity_home_order);
		List<OrderInfoModel> all = loaded(orders, R.id.activity_myorder_listview, OrderInfoModel.class, 3);
		assertEquals(3, all.size());
		// an order without a price, drawn into the row another order left: no amount of that one stays
		AdapterView<?> list = ((PullToRefreshListView) orders.findViewById(R.id.activity_myorder_listview)).getRefreshableView();
		int first = ((android.widget.ListView) list).getHeaderViewsCount();
		// Draws the first order into a new row view.
		android.view.View row = ((ListAdapter) list.getAdapter()).getView(first, null, list);
		all.get(1).price = "";
		((ListAdapter) list.getAdapter()).getView(first + 1, row, list);
		assertEquals("", ((TextView) row.findViewById(R.id.order_item_course_amount)).getText().toString());
		AppFlow.click(orders.findViewById(R.id.activity_myorder_radio_finish_layout));
		// Only one order is in the finished tab.
		assertEquals(Arrays.asList("考研数学一冲刺"),
				titles(loaded(orders, R.id.activity_myorder_listview, OrderInfoModel.class, 1)));
	}

	@Test
	public void paidOrderContactsStudentAndOpensLessons() throws Exception {
		OrderDetailActivity detail = order(R.id.activity_myorder_radio_payfinish_layout);
		assertEquals("计算机复试模拟面试", ((TextView) detail.findViewById(R.id.activity_orderdetail_coursetitle)).getText().toString());
		// The amount shows with two decimals.
		assertEquals("1200.00", ((TextView) detail.findViewById(R.id.activity_orderdetail_course_amount)).getText().toString());

		AppFlow.click(detail.findViewById(R.id.activity_orderdetail_contact_student));
		Intent chat = AppFlow.nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent carries a serialized model whose toUserId is the order's student.
		assertEquals("20001", ((HuanXinDataModel) chat.getSerializableExtra(ChatActivity.CHAT_DATA_MODEL)).toUserId);

		tapLesson(detail, 3); // lesson 4 was cancelled
		// A cancelled lesson only shows a toast and starts nothing.
		assertEquals(detail.getString(R.string.activity_orderdetail_hascancel), AppFlow.toast());
		assertEquals(null, AppFlow.nextStarted());
		tapLesson(detail, 0);
		Intent lesson = AppFlow.nextStarted();
		assertEquals(CourseTableDetailActivity.class.getName(), lesson.getComponent().getClassName());
		// The lesson screen gets the lesson's id as a string extra.
		assertEquals("201", lesson.getStringExtra(CourseTableDetailActivity.COURSE_DETAIL_ID));
	}

	@Test
	public void unpaidLessonTappedAsksForPayment() throws Exception {
		OrderDetailActivity detail = order(R.id.activity_myorder_radio_forpay_layout);
		// The contact button is hidden on an unpaid order.
		assertEquals(android.view.View.GONE, detail.findViewById(R.id.activity_orderdetail_contact_student).getVisibility());
		tapLesson(detail, 0);
		// Tapping a lesson of an unpaid order shows a dialog instead of starting a screen.
		assertEquals(detail.getString(R.string.activity_orderdetail_nopaytip),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, AppFlow.nextStarted());
	}

	@Test
	public void walletShowsBalanceAndHistory() throws Exception {
		MyWalletActivity wallet = tile(R.id.activity_home_mywallet);
		List<WalletDetailModel> history = loaded(wallet, R.id.activity_mywallet_detail_listview, WalletDetailModel.class, 3);
		assertEquals("提现到支付宝", history.get(0).intro);
		// The balance shows with the currency sign and two decimals.
		assertEquals("￥328.00", ((TextView) wallet.findViewById(R.id.activity_mywallet_balance_num_text)).getText().toString());
	}

	@Test
	public void commentsShowRating() throws Exception {
		ReceiveCommentActivity comments = tile(R.id.activity_home_mycredit);
		List<ReceiveCommentModel> list = loaded(comments, R.id.activity_receivecomments_detail_listview, ReceiveCommentModel.class, 2);
		assertEquals("老师很耐心。", list.get(0).remark);
		// The overall score shows as text and on the rating bar, which is compared within 0.01.
		assertEquals("4.5", ((TextView) comments.findViewById(R.id.activity_receivecomments_systemic_grade)).getText().toString());
		assertEquals(4.5f, ((RatingBar) comments.findViewById(R.id.activity_receivecomments_systemic)).getRating(), 0.01f);
		// The total only has to contain 2, the number of comments loaded.
		assertTrue(((TextView) comments.findViewById(R.id.activity_receivecomments_total)).getText().toString().contains("2"));
	}
}
