/*
 * Tests the task hall and received tasks against a fresh server. The hall's three tabs load their
 * lists, and recreate leaves the old screen and its fragments off the default EventBus. A task's
 * detail shows its schemes, and a scheme offered through the form then shows on the task. A
 * received task can be viewed and rejected. Rows are drawn straight from each list's adapter with
 * the header views skipped, so tests read the text the adapter sets. OrderTest's tile, home and
 * loaded helpers open home-screen tiles and wait for a list to hold a given number of models.
 */
package com.garrora.kaoyanpro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrora.kaoyanpro.AppFlow;
import com.garrora.kaoyanpro.AppTestRunner;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.TaskModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import de.greenrobot.event.EventBus;

@RunWith(AppTestRunner.class)
public class TaskTest {
	@Before
	public void server() {
		AppFlow.freshServer();
	}

	/**
	 * Keeps the tasks' order, so the comparisons check order as well as titles.
	 */
	private static List<String> titles(List<TaskModel> tasks) {
		List<String> result = new ArrayList<>();
		for (TaskModel t : tasks) {
			result.add(t.title);
		}
		return result;
	}

	/** The list of one tab of the task hall. */
	private static PullToRefreshListView page(TaskHallActivity hall, int index) {
		ViewPager pager = hall.findViewById(R.id.activity_taskhall_mainviewpager);
		// Reaches the list through the fragment that getItem gives for the index; a fragment with
		// no view would throw here.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.fragment_taskhall_listview);
	}

	/** A row of a list, drawn as the list draws it. */
	private static View row(PullToRefreshListView list, int index) {
		ListView view = list.getRefreshableView();
		// A null convertView makes the adapter inflate a new row for the data row at that index.
		return view.getAdapter().getView(view.getHeaderViewsCount() + index, null, view);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static TaskHallDetailActivity detail(PullToRefreshListView hallPage, int index) throws Exception {
		Thread.sleep(510); // the app's double-click guard
		// The position is shifted past the headers, and it is passed as both position and id.
		int position = hallPage.getRefreshableView().getHeaderViewsCount() + index;
		hallPage.getRefreshableView().performItemClick(null, position, position);
		TaskHallDetailActivity detail = AppFlow.follow("the task detail");
		// The detail list counts as loaded once its adapter holds more than two items.
		AppFlow.until("the task and its schemes", () -> ((PullToRefreshListView) detail.findViewById(R.id.activity_taskhalldetail_listview))
				.getRefreshableView().getAdapter().getCount() > 2);
		return detail;
	}

	@Test
	public void taskHallByTab() throws Exception {
		TaskHallActivity hall = OrderTest.tile(R.id.activity_home_findtask);
		// Tab 0 lists all three tasks, while the school and my tabs list two each, all in the
		// server's order.
		assertEquals(Arrays.asList("清华软件工程择校", "复旦金融复试咨询", "求北大计算机专业课辅导"),
				titles(OrderTest.loaded(page(hall, 0), TaskModel.class, 3)));
		AppFlow.click(hall.findViewById(R.id.activity_taskhall_radio_school));
		assertEquals(Arrays.asList("清华软件工程择校", "求北大计算机专业课辅导"), titles(OrderTest.loaded(page(hall, 1), TaskModel.class, 2)));
		AppFlow.click(hall.findViewById(R.id.activity_taskhall_radio_my));
		assertEquals(Arrays.asList("计算机复试模拟面试", "清华软件工程择校"), titles(OrderTest.loaded(page(hall, 2), TaskModel.class, 2)));
	}

	// the hall made again (a rotation) reloads the tab switched to, and the one it replaced has left the event bus
	@Test
	public void taskHallRecreatedSwitchesTabs() throws Exception {
		TaskHallActivity first = OrderTest.tile(R.id.activity_home_findtask);
		// A second hall is built from the first one's intent, so recreate can be driven through
		// its controller.
		ActivityController<TaskHallActivity> screen = Robolectric.buildActivity(TaskHallActivity.class, first.getIntent()).setup();
		TaskHallActivity before = screen.get();
		// The old instance's fragments are kept so the test can check, after recreate, that none
		// of them is still registered.
		List<Fragment> pages = before.getSupportFragmentManager().getFragments();
		screen.recreate();
		TaskHallActivity hall = screen.get();
		assertFalse(EventBus.getDefault().isRegistered(before));
		for (Fragment page : pages) {
			assertFalse(EventBus.getDefault().isRegistered(page));
		}
		AppFlow.click(hall.findViewById(R.id.activity_taskhall_radio_school));
		assertEquals(Arrays.asList("清华软件工程择校", "求北大计算机专业课辅导"), titles(OrderTest.loaded(page(hall, 1), TaskModel.class, 2)));
	}

	@Test
	public void taskDetailShowsMyScheme() throws Exception {
		TaskHallActivity hall = OrderTest.tile(R.id.activity_home_findtask);
		OrderTest.loaded(page(hall, 0), TaskModel.class, 3);
		PullToRefreshListView list = detail(page(hall, 0), 0).findViewById(R.id.activity_taskhalldetail_listview);
		assertEquals("清华软件工程择校", text(row(list, 0), R.id.taskhall_list_taskname));
		// Row 1 is the task's first scheme, with its text and a total of 800.0.
		assertEquals("先分析背景，再给出择校建议和复习计划。", text(row(list, 1), R.id.taskhall_listscheme_taskcontent));
		assertEquals("800.0", text(row(list, 1), R.id.taskhall_listscheme_couretotal));

		// a scheme with hours but no price or text, drawn into the row the priced one left: nothing of that one stays
		ListView view = list.getRefreshableView();
		View recycled = row(list, 1);
		// The item right after the headers is the task itself, and its first scheme is edited in
		// place.
		TaskModel task = (TaskModel) view.getAdapter().getItem(view.getHeaderViewsCount());
		task.list.get(0).price = "";
		task.list.get(0).content = "";
		// Redraws the scheme row into the view just drawn, as a scrolling list would pass it back
		// as convertView.
		view.getAdapter().getView(view.getHeaderViewsCount() + 1, recycled, view);
		// Each field must be cleared rather than keep text from the previous draw.
		assertEquals("", text(recycled, R.id.taskhall_listscheme_coursprice));
		assertEquals("", text(recycled, R.id.taskhall_listscheme_couretotal));
		assertEquals("", text(recycled, R.id.taskhall_listscheme_taskcontent));
	}

	@Test
	public void offeredSchemeShowsOnTheTask() throws Exception {
		TaskHallActivity hall = OrderTest.tile(R.id.activity_home_findtask);
		OrderTest.loaded(page(hall, 0), TaskModel.class, 3);
		AppFlow.click(row(page(hall, 0), 2).findViewById(R.id.taskhall_list_supplybt));
		TaskHallProvideSolutionsActivity offer = AppFlow.follow("the scheme form");
		AppFlow.settle();
		AppFlow.type(offer.findViewById(R.id.activity_taskhall_provide_coursenumedt), "3");
		// A price with two dots can't be parsed, so the form shows its calculation error toast.
		AppFlow.type(offer.findViewById(R.id.activity_taskhall_provide_coursepriseedt), "1.5.0");
		assertEquals(offer.getString(R.string.activity_taskhall_provide_calculateerror), AppFlow.toast());
		AppFlow.type(offer.findViewById(R.id.activity_taskhall_provide_coursepriseedt), "150");
		// 3 lessons at 150 give a total of 450.00, split into 360.00 and 90.00, which are 80 and
		// 20 percent of the total.
		assertEquals("￥450.00", text(offer.getWindow().getDecorView(), R.id.activity_taskhall_provide_totalprice_tv));
		assertEquals("￥360.00", text(offer.getWindow().getDecorView(), R.id.activity_taskhall_provide_trueprice_tv));
		assertEquals("￥90.00", text(offer.getWindow().getDecorView(), R.id.activity_taskhall_provide_platformprice_tv));
		AppFlow.type(offer.findViewById(R.id.activity_taskhall_provide_schemecontent), "三次课讲透408");
		AppFlow.click(offer.findViewById(R.id.widget_myapptitle_right_layout));
		// Sending finishes the form once the server answers.
		AppFlow.until("the scheme sent", offer::isFinishing);

		// the hall reloads: the task now offers my scheme to view
		OrderTest.loaded(page(hall, 0), TaskModel.class, 3);
		// Row 2 now offers the button for viewing my scheme, which opens the detail directly.
		AppFlow.click(row(page(hall, 0), 2).findViewById(R.id.taskhall_list_viewmysolution));
		TaskHallDetailActivity detail = AppFlow.follow("the task detail");
		PullToRefreshListView list = detail.findViewById(R.id.activity_taskhalldetail_listview);
		AppFlow.until("my scheme", () -> list.getRefreshableView().getAdapter().getCount() > 2);
		assertEquals("三次课讲透408", text(row(list, 1), R.id.taskhall_listscheme_taskcontent));
		// The server keeps the total computed in the form and returns it as 450.0.
		assertEquals("450.0", text(row(list, 1), R.id.taskhall_listscheme_couretotal));
	}

	@Test
	public void receivedTaskViewedAndRejected() throws Exception {
		Activity home = OrderTest.home();
		ReceiveTaskActivity received = OrderTest.tile(home, R.id.activity_home_receive);
		PullToRefreshListView list = received.findViewById(R.id.activity_receivetask_listview);
		assertEquals(Arrays.asList("计算机复试模拟面试", "想请张老师辅导数据结构"), titles(OrderTest.loaded(list, TaskModel.class, 2)));

		AppFlow.click(row(list, 0).findViewById(R.id.receivetask_item_scan));
		Intent view = AppFlow.nextStarted();
		assertEquals(TaskHallDetailActivity.class.getName(), view.getComponent().getClassName());
		// Viewing starts the task detail with the task id as a string extra; the detail itself is
		// not opened here.
		assertEquals("5", view.getStringExtra("taskId"));

		AppFlow.click(row(list, 1).findViewById(R.id.receivetask_item_reject));
		// Rejecting asks for confirmation, and the positive button confirms it.
		AppFlow.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		AppFlow.until("the rejection", () -> AppFlow.toasted(received.getString(R.string.info_operate_success_tip_string)));
		// The row, drawn afresh, shows the rejected mark right away.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.receivetask_item_rejected).getVisibility());

		// the server keeps it: opened anew, the task shows rejected
		ReceiveTaskActivity again = OrderTest.tile(home, R.id.activity_home_receive);
		// A second screen from the same home tile reloads its list from the server.
		List<TaskModel> tasks = OrderTest.loaded(again, R.id.activity_receivetask_listview, TaskModel.class, 2);
		assertEquals(TaskModel.TaskStateEnum.REJECT, tasks.get(1).getTaskStateEnum());
		// A rejected task no longer shows its reject button.
		assertTrue(row((PullToRefreshListView) again.findViewById(R.id.activity_receivetask_listview), 1)
				.findViewById(R.id.receivetask_item_reject).getVisibility() != View.VISIBLE);
	}
}
