/*
 * Drives the teacher's course screens through Robolectric. Each test resets the server, logs in,
 * and opens the course list from the Home tab tile. It then acts on rows of the on-sale,
 * not-passed and off-sale lists. The helpers list, row, tap and shows find rows by their title
 * text inside a fragment's pull-to-refresh list, while swipe and panel reveal a row's action
 * button with a synthetic left drag. picker, started and answer open a screen started for a result
 * and hand that result back to its caller, sharing the request intent through a static field.
 * Results are checked in the views, toasts, dialogs and in what ApiServer recorded.
 */
package com.garrora.kaoyanpro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrora.kaoyanpro.AppFlow;
import com.garrora.kaoyanpro.AppTestRunner;
import com.garrora.kaoyanpro.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiServer;

/** My courses, the shelf swipe, creating, editing and taking a course off sale. */
@RunWith(AppTestRunner.class)
public class CourseTest {
	@Before
	public void server() {
		// Runs before each test, so each one starts on a fresh server from AppFlow.
		AppFlow.freshServer();
	}

	/** The launcher, login, then the Home tab's "my services" tile. */
	static Activity homeTile(String user, int tile) throws Exception {
		MainActivity main = AppFlow.login(user, AppFlow.PASSWORD);
		// getActivity gives null when the tab host did not start the tab's activity.
		Activity home = main.getLocalActivityManager().getActivity("homeTab");
		if (home == null) {
			// the Home tab's own intent, while Robolectric's LocalActivityManager can't host it
			home = AppFlow.open(new Intent(main, HomeActivity.class));
		}
		// The tile's click starts a screen, and follow opens it and returns it, so callers cast it
		// to the type that tile opens.
		AppFlow.click(home.findViewById(tile));
		return AppFlow.follow("the screen of the home tile");
	}

	private static ListView list(MyCourseActivity courses, int fragment) {
		// Takes the fragment in the given container and unwraps its pull-to-refresh wrapper to the
		// inner ListView, whose children are the rows now laid out.
		Fragment f = courses.getSupportFragmentManager().findFragmentById(fragment);
		return ((PullToRefreshListView) f.getView().findViewById(R.id.fragment_mycourse_listview))
				.getRefreshableView();
	}

	/** The row that shows the title, once the list has it. */
	private static View row(ListView list, String title) throws Exception {
		// A one-element array lets the lambda pass the matched row out, because a lambda can only
		// read effectively final locals.
		final View[] found = new View[1];
		AppFlow.until("the course " + title, () -> {
			// pass(50) gives the app's queued work time before each scan, so a list still loading
			// can fill in.
			AppFlow.pass(50);
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView t = list.getChildAt(i).findViewById(R.id.mycourse_item_title);
				// Only a shown row with exactly this title counts, and the first such child wins.
				if (t != null && t.isShown() && title.equals(t.getText().toString())) {
					found[0] = list.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		// Set by the check that made until return.
		return found[0];
	}

	private static void tap(ListView list, String title) throws Exception {
		// The 510 ms sleep gets past the app's double-click guard, which reads the wall clock.
		Thread.sleep(510);
		View row = row(list, title);
		int position = list.getPositionForView(row);
		// The row must sit past position 0, and performItemClick uses that same value as both
		// position and id.
		assertTrue(position > 0);
		list.performItemClick(row, position, position);
	}

	private static boolean shows(ListView list, String title) {
		// Unlike row, this checks at once without waiting and ignores isShown, so a laid-out but
		// hidden row still counts.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.mycourse_item_title);
			if (t != null && title.equals(t.getText().toString())) {
				return true;
			}
		}
		return false;
	}

	/** A tap on the row of the list on sale: the detail screen of that course. */
	private static CourseDetailActivity openCourse(MyCourseActivity courses, String title) throws Exception {
		// Only the on-sale list is opened from here.
		ListView list = list(courses, R.id.activity_mycourse_radio_grounding_fragment);
		tap(list, title);
		CourseDetailActivity detail = AppFlow.follow("the course detail");
		// the lists behind have finished their first loads before the course changes
		AppFlow.settle();
		return detail;
	}

	/**
	 * Clicks the right-hand button of the title bar; in these tests it adds a course, confirms a
	 * typed type, or saves.
	 */
	private static void title(Activity screen) throws Exception {
		AppFlow.click(screen.findViewById(R.id.widget_myapptitle_right_layout));
	}

	/**
	 * The intent of the last picker, kept from picker until answer so the result is delivered
	 * against that same request.
	 */
	private static Intent request;

	/** The intent that started the screen for a result (Robolectric lists it twice). */
	private static Intent started(Activity caller, Class<?> screen) {
		// Drains AppFlow's record of started screens, since the picker is opened here by hand;
		// each call removes one entry until null.
		while (AppFlow.nextStarted() != null) {
		}
		Intent intent;
		do {
			// Reads the for-result starts in order until one names the wanted class, skipping any
			// other entry such as the duplicate.
			intent = shadowOf(caller).getNextStartedActivityForResult().intent;
		} while (!intent.getComponent().getClassName().equals(screen.getName()));
		return intent;
	}

	/** A picker opened for a result, its answer handed back as Android does. */
	private static Activity picker(Activity caller, int view, Class<?> screen) throws Exception {
		AppFlow.click(caller.findViewById(view));
		request = started(caller, screen);
		// The picker is built from the exact intent the click produced.
		return AppFlow.open(request);
	}

	private static void answer(Activity caller, Activity picker) {
		// The picker must have finished itself before its result is read; the message carries the
		// latest toast to show why it did not.
		assertTrue(picker + " " + AppFlow.toast(), picker.isFinishing());
		// receiveResult calls the caller's onActivityResult with the request, the result code and
		// the data the picker set.
		shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	@Test
	public void myCoursesByStateOpenOne() throws Exception {
		MyCourseActivity courses = (MyCourseActivity) homeTile(AppFlow.TEACHER, R.id.activity_home_myservice);
		// Waits for the on-sale list to load before switching tabs.
		row(list(courses, R.id.activity_mycourse_radio_grounding_fragment), "北大计算机专业课一对一");
		// The not-passed tab brings up its own fragment and list.
		AppFlow.click(courses.findViewById(R.id.activity_mycourse_radio_notpass_layout));
		ListView notPass = list(courses, R.id.activity_mycourse_radio_notpass_fragment);
		View row = row(notPass, "考研数学一冲刺");
		assertEquals("1440.0", ((TextView) row.findViewById(R.id.mycourse_item_amount)).getText().toString());
		// A course on sale must not also show in the not-passed list.
		assertTrue(!shows(notPass, "北大计算机专业课一对一"));

		tap(notPass, "考研数学一冲刺");
		CourseDetailActivity detail = AppFlow.follow("the course detail");
		assertEquals("考研数学一冲刺", ((TextView) detail.findViewById(R.id.activity_coursedetail_name)).getText().toString());
		// The spec field shows a count followed by the unit string from resources.
		assertEquals("1" + detail.getString(R.string.activity_coursedetail_spec_unit_string),
				((TextView) detail.findViewById(R.id.activity_coursedetail_spec)).getText().toString());
	}

	/** A drag of the row to the left; the height in the list where it was touched. */
	private static int swipe(ListView list, View row) throws Exception {
		// Lets layout finish so the tops read below are final.
		AppFlow.settle();
		int y = row.getHeight() / 2;
		// y is the row's vertical centre in list coordinates: half the row height plus each top
		// from the row up to, but not including, the list; a row 100 high at top 200 in a child at
		// top 0 gives 50 + 200 = 250.
		for (View v = row; v != list; v = (View) v.getParent()) {
			y += v.getTop();
		}
		long down = SystemClock.uptimeMillis();
		// All events share one down time; x steps from 300 to 60 at 20 ms intervals, a leftward
		// drag of 240 pixels, with DOWN first and MOVE after.
		float[] xs = { 300, 280, 240, 160, 60 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, action, xs[i], y, 0));
		}
		// ACTION_UP at x 60, 200 ms after the down, ends the drag so the row can settle open.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 60, y, 0));
		return y;
	}

	/** The button on the panel the swipe opened. */
	private static View panel(View row) {
		// Child 0 of the scroller group is the row content and child 1 the action panel.
		ViewGroup svg = row.findViewById(R.id.myforum_dragdelete_item_layout_scrollerviewgroup);
		// A fully open swipe scrolls the group by exactly the panel's width; the button returned
		// is the panel's first child.
		assertEquals(svg.getChildAt(1).getWidth(), svg.getScrollX());
		return ((ViewGroup) svg.getChildAt(1)).getChildAt(0);
	}

	@Test
	public void swipeTakesCourseOffShelf() throws Exception {
		MyCourseActivity courses = (MyCourseActivity) homeTile(AppFlow.TEACHER, R.id.activity_home_myservice);
		ListView list = list(courses, R.id.activity_mycourse_radio_grounding_fragment);
		View row = row(list, "北大计算机专业课一对一");
		swipe(list, row);
		// The panel button on an on-sale row takes the course off sale, and success shows as a
		// toast.
		AppFlow.click(panel(row));
		AppFlow.until("the success toast", () -> AppFlow.toasted(
				courses.getString(R.string.info_operate_success_tip_string)));
		AppFlow.click(courses.findViewById(R.id.activity_mycourse_radio_ungrounding_layout));
		ListView off = list(courses, R.id.activity_mycourse_radio_ungrounding_fragment);
		// The course must now be in the off-sale list and gone from the on-sale one.
		row(off, "北大计算机专业课一对一");
		assertTrue(!shows(list, "北大计算机专业课一对一"));

		// the course put back on sale from the top row: a tap there opens the course that takes its place
		String[] titles = { "计算机复试模拟面试", "北大计算机专业课一对一" };
		// Swaps the titles if needed, so top names whichever course sits higher in the off-sale
		// list.
		if (off.getPositionForView(row(off, titles[1])) < off.getPositionForView(row(off, titles[0]))) {
			titles = new String[] { titles[1], titles[0] };
		}
		String top = titles[0], other = titles[1];
		View topRow = row(off, top);
		// y keeps the swiped row's height in the list, so that same spot can be tapped after the
		// row goes.
		int y = swipe(off, topRow);
		AppFlow.click(panel(topRow));
		AppFlow.until("the course put on sale", () -> !shows(off, top));
		AppFlow.settle();
		// Gets past the double-click guard before the raw tap.
		Thread.sleep(510);
		long down = SystemClock.uptimeMillis();
		// A raw down and up at x 100 on the same y, 50 ms apart, tap whatever row now fills that
		// spot.
		off.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, y, 0));
		off.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 100, y, 0));
		// Gives the click time to start the detail screen.
		AppFlow.pass(500);
		CourseDetailActivity detail = AppFlow.follow("the course detail");
		assertEquals(other, ((TextView) detail.findViewById(R.id.activity_coursedetail_name)).getText().toString());
	}

	// a load that brings no list still shows the empty tip, and a tap on it loads again
	@Test
	public void loadWithoutListShowsRetryTip() throws Exception {
		// The list call succeeds but its res has no list, so the fragment has nothing to show.
		ApiServer.answer("/teacher/course/list", "{\"errcode\":\"0\",\"errmsg\":\"\",\"state\":\"1\",\"res\":{}}");
		MyCourseActivity courses = (MyCourseActivity) homeTile(AppFlow.TEACHER, R.id.activity_home_myservice);
		AppFlow.settle();
		View tip = courses.getSupportFragmentManager().findFragmentById(R.id.activity_mycourse_radio_grounding_fragment)
				.getView().findViewById(R.id.fragment_mycourse_emptyview);
		assertEquals(View.VISIBLE, tip.getVisibility());
		// Clearing the set answer lets the retry get a list with the course, as the row check
		// below requires.
		ApiServer.answer("/teacher/course/list", null);
		Thread.sleep(510);
		AppFlow.click(tip.findViewById(R.id.common_load_empty_tiptext));
		row(list(courses, R.id.activity_mycourse_radio_grounding_fragment), "北大计算机专业课一对一");
	}

	@Test
	public void createCourseWithPickers() throws Exception {
		MyCourseActivity courses = (MyCourseActivity) homeTile(AppFlow.TEACHER, R.id.activity_home_myservice);
		// On the course list, the title button opens a blank course screen.
		title(courses);
		CourseDetailActivity detail = AppFlow.follow("the new course screen");

		Activity types = picker(detail, R.id.activity_coursedetail_type_layout, CourseTypeActivity.class);
		ListView typeList = types.findViewById(R.id.activity_coursetype_listview);
		// Waits for all five types before tapping.
		AppFlow.until("the course types", () -> typeList.getAdapter().getCount() == 5);
		Thread.sleep(510);
		// Position 4, the fifth type, opens a screen to type a type instead of returning a pick.
		typeList.performItemClick(null, 4, 4);
		Intent define = started(types, CourseTypeDefineActivity.class);
		// FLAG_ACTIVITY_FORWARD_RESULT sends the define screen's result on to the detail screen
		// that started the type list, which is why answer gets detail as the caller.
		assertTrue((define.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		Activity defineScreen = AppFlow.open(define);
		AppFlow.type(defineScreen.findViewById(R.id.activity_define_coursetype_edittext), "作文批改");
		title(defineScreen);
		// The result lands on detail under the type-picker request still held in request.
		answer(detail, defineScreen);

		Activity titles = picker(detail, R.id.activity_coursedetail_name, CourseTitleActivity.class);
		Thread.sleep(510);
		((ListView) titles.findViewById(R.id.activity_coursetitle_listview)).performItemClick(null, 0, 0);
		answer(detail, titles);
		// The expected title is entry 0 of the title array, the row just tapped.
		String title = titles.getResources().getStringArray(R.array.mycourse_title_array)[0];

		Activity specs = picker(detail, R.id.activity_coursedetail_spec, CourseSpecActivity.class);
		Thread.sleep(510);
		((ListView) specs.findViewById(R.id.activity_coursespec_listview)).performItemClick(null, 1, 1);
		// Back, not a confirm button, ends the spec screen; answer still needs it finishing with a
		// result.
		specs.onBackPressed();
		answer(detail, specs);

		AppFlow.type(detail.findViewById(R.id.activity_coursedetail_inputhour), "6");
		AppFlow.type(detail.findViewById(R.id.activity_coursedetail_hourprice), "120.5");
		AppFlow.type(detail.findViewById(R.id.activity_coursedetail_coursecontent), "逐篇批改");
		AppFlow.type(detail.findViewById(R.id.activity_coursedetail_course), "英语写作");
		// The expected sum is 80% of 6 × 120.5 = 723, that is 578.40, with two decimals.
		assertEquals("578.40", ((TextView) detail.findViewById(R.id.activity_coursedetail_receivemoney)).getText().toString());
		title(detail);
		// Saving without the buy tip is refused with the tip's label plus the empty-field message,
		// and the screen stays open.
		assertEquals(detail.getString(R.string.activity_coursedetail_buytip_string)
				+ detail.getString(R.string.activity_authbase_nulltip_string), AppFlow.toast());
		assertTrue(!detail.isFinishing());

		AppFlow.type(detail.findViewById(R.id.activity_coursedetail_coursebuytip), "先约时间");
		title(detail);
		AppFlow.until("the course saved", detail::isFinishing);
		// ApiServer.course reads back what the save stored under that key and title.
		Map<String, String> saved = ApiServer.course("10001", title);
		// cname holds the typed type, not one from the list.
		assertEquals("作文批改", saved.get("cname"));
		assertEquals("100802", saved.get("speids"));
		assertEquals("-1", saved.get("cid"));
	}

	@Test
	public void uncertifiedTeacherCannotAdd() throws Exception {
		MyCourseActivity courses = (MyCourseActivity) homeTile("teacher2", R.id.activity_home_myservice);
		title(courses);
		// The title button starts no screen and shows a dialog instead.
		assertNull(AppFlow.nextStarted());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(courses.getString(R.string.activity_mycourse_add_noauth_string),
				shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void editCourseFromRow() throws Exception {
		MyCourseActivity courses = (MyCourseActivity) homeTile(AppFlow.TEACHER, R.id.activity_home_myservice);
		CourseDetailActivity detail = openCourse(courses, "北大计算机专业课一对一");
		// An existing course opens with its price locked.
		assertTrue(!detail.findViewById(R.id.activity_coursedetail_hourprice).isEnabled());
		title(detail);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// Here the dialog's negative button is the one that unlocks the fields, as the next assert
		// shows.
		AppFlow.click(confirm.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertTrue(detail.findViewById(R.id.activity_coursedetail_hourprice).isEnabled());
		AppFlow.type(detail.findViewById(R.id.activity_coursedetail_hourprice), "260");
		title(detail);
		AppFlow.until("the course saved", detail::isFinishing);

		ListView list = list(courses, R.id.activity_mycourse_radio_grounding_fragment);
		// Polls, because the list only shows the new price after it reloads.
		AppFlow.until("the new price in the list", () -> {
			TextView price = row(list, "北大计算机专业课一对一").findViewById(R.id.mycourse_item_hourprice);
			return "260".equals(price.getText().toString());
		});
	}

	@Test
	public void takeOffSaleFromDetail() throws Exception {
		MyCourseActivity courses = (MyCourseActivity) homeTile(AppFlow.TEACHER, R.id.activity_home_myservice);
		CourseDetailActivity detail = openCourse(courses, "北大计算机专业课一对一");
		TextView down = detail.findViewById(R.id.activity_coursedetail_cancle);
		// The button with the cancel id carries the take-off-sale label on a course that is on
		// sale.
		assertEquals(detail.getString(R.string.activity_coursedetail_xiajia_string), down.getText().toString());
		AppFlow.click(down);
		AppFlow.until("the course taken off sale", detail::isFinishing);
		AppFlow.click(courses.findViewById(R.id.activity_mycourse_radio_ungrounding_layout));
		row(list(courses, R.id.activity_mycourse_radio_ungrounding_fragment), "北大计算机专业课一对一");
	}
}
