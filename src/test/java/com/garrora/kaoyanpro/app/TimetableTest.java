/*
 * Drives the teacher's monthly timetable and the lesson detail screen through AppFlow, with
 * AppFlow.freshServer called before each test. The lesson helper polls the timetable pager's list
 * pages until a lesson id appears, then returns that list and the lesson's row. The swipe helper
 * fakes a horizontal drag so the pager changes month. One test walks month by month into another
 * year and checks each day header's weekday. The other two edit a lesson in
 * CourseTableDetailActivity, save it, then open the same Intent again to read the saved values
 * back.
 */
package com.garrora.kaoyanpro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldaza.widget.wheel.WheelView;
import com.garrora.kaoyanpro.AppFlow;
import com.garrora.kaoyanpro.AppTestRunner;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.CourseTableModel;
import com.garrora.kaoyanpro.widget.MyViewPager;

import java.time.LocalDate;
import java.time.Year;
import java.time.YearMonth;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The monthly timetable and one lesson. */
@RunWith(AppTestRunner.class)
public class TimetableTest {
	@Before
	public void server() {
		AppFlow.freshServer();
	}

	/** The lesson's list and row in the timetable, once it shows. */
	private static Object[] lesson(CourseTableActivity table, String id) throws Exception {
		MyViewPager pager = table.findViewById(R.id.activity_course_viewpager);
		// The lambda can only capture effectively final locals, so this two-slot array carries the
		// result out of it: slot 0 holds the ListView and slot 1 the row, boxed as an Integer.
		Object[] found = new Object[2];
		AppFlow.until("lesson " + id + " in the timetable", () -> {
			// the first month is drawn from a message sent with a delay
			AppFlow.pass(20);
			// Every page the pager holds as a child is searched, not only the current item, and
			// the row with a matching CourseTableModel id wins.
			for (int i = 0; i < pager.getChildCount(); i++) {
				ListAdapter adapter = ((ListView) pager.getChildAt(i)).getAdapter();
				for (int row = 0; row < adapter.getCount(); row++) {
					CourseTableModel m = (CourseTableModel) adapter.getItem(row);
					if (m != null && id.equals(m.id) && pager.getChildAt(i).getParent() == pager) {
						found[0] = pager.getChildAt(i);
						found[1] = row;
						return true;
					}
				}
			}
			return false;
		});
		return found;
	}

	/**
	 * Fakes a drag across the pager's vertical middle: a DOWN at from, five MOVE events 50 ms
	 * apart at equal fifths of the way, and an UP at to 400 ms after the DOWN.
	 */
	private static void swipe(MyViewPager pager, float from, float to) {
		long down = SystemClock.uptimeMillis();
		int y = pager.getHeight() / 2;
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 5; i++) {
			// The x arithmetic is done in float, so a drag from 40 to 200 moves through exactly
			// 72, 104, 136, 168 and 200.
			pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, MotionEvent.ACTION_MOVE,
					from + (to - from) * i / 5, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, to, y, 0));
	}

	@Test
	public void monthTableSwitchesMonths() throws Exception {
		CourseTableActivity table = (CourseTableActivity) CourseTest.homeTile(AppFlow.TEACHER, R.id.activity_home_mytable);
		Object[] cell = lesson(table, "202");
		// cell[1] is an Object, so this is assertEquals(Object, Object). It compares Integer 8
		// with the boxed row, and the same index 8 is used for getView below and for the click in
		// the next test.
		assertEquals(14 - 6, cell[1]);
		ListView day = (ListView) cell[0];
		TextView name = day.getAdapter().getView(8, null, day).findViewById(R.id.activity_coursetable_itemtext);
		assertEquals("小明同学", name.getText().toString());

		MyViewPager pager = table.findViewById(R.id.activity_course_viewpager);
		// The test relies on starting at page 0 and dragging rightwards (40 to 200) to reach the
		// previous month. That is checked by lesson 301 appearing and by the label showing the
		// month before the current one.
		pager.setCurrentItem(0, false);
		swipe(pager, 40, 200);
		lesson(table, "301");
		TextView month = table.findViewById(R.id.activity_coursetable_monthtext);
		YearMonth shown = YearMonth.now().minusMonths(1);
		assertEquals(shown.getMonthValue() + "月", month.getText().toString());

		// on to the nearest month of another year, whose days have that year's weekdays
		int step = shown.getMonthValue() >= 7 ? 1 : -1;
		// If the shown month already lies in another year (run in January, the previous month is
		// December), the loop never runs. Otherwise it takes at most six steps: month 7 needs 6
		// steps forward to January, and month 6 needs 6 steps back to December.
		while (shown.getYear() == Year.now().getValue()) {
			shown = shown.plusMonths(step);
			// Before each drag the pager is set to count - 5 when going forward or to 0 when going
			// back. The drag direction follows step: 200 to 40 forward, 40 to 200 back.
			pager.setCurrentItem(step > 0 ? pager.getAdapter().getCount() - 5 : 0, false);
			swipe(pager, step > 0 ? 200 : 40, step > 0 ? 40 : 200);
			String label = shown.getMonthValue() + "月";
			// Waits for the label to catch up with the month just stepped to, for example "1月"
			// after stepping into January.
			AppFlow.until(label, () -> label.equals(month.getText().toString()));
		}
		String[] weekNames = table.getResources().getStringArray(R.array.melrinia_calendar_coursetable_weekname);
		MyViewPager days = table.findViewById(R.id.activity_course_viewpager_title);
		assertTrue(days.getChildCount() > 0);
		for (int i = 0; i < days.getChildCount(); i++) {
			// Each header reads "<day of month>\n<weekday name>". The day is taken as a day of the
			// shown month, so a header from a different month would fail here or assert a wrong
			// weekday.
			String[] header = ((TextView) days.getChildAt(i)).getText().toString().split("\n");
			LocalDate date = shown.atDay(Integer.parseInt(header[0]));
			// DayOfWeek runs from Monday = 1 to Sunday = 7, and % 7 turns Sunday into 0, so the
			// array is read as starting with Sunday. The date string names the failing day in the
			// message.
			assertEquals(date.toString(), weekNames[date.getDayOfWeek().getValue() % 7], header[1]);
		}
	}

	@Test
	public void changeLessonReadsBack() throws Exception {
		CourseTableActivity table = (CourseTableActivity) CourseTest.homeTile(AppFlow.TEACHER, R.id.activity_home_mytable);
		Object[] cell = lesson(table, "202");
		ListView day = (ListView) cell[0];
		// Clicks position 8 with id 8, the row that lesson() found for 202. No view is passed.
		day.performItemClick(null, 8, 8);
		// The captured Intent is reused after saving to open the same lesson again.
		Intent intent = AppFlow.nextStarted();
		CourseTableDetailActivity detail = AppFlow.open(intent);
		TextView place = detail.findViewById(R.id.activity_coursedetail_position_edit);
		AppFlow.until("the lesson", () -> "线上".equals(place.getText().toString()));
		// The place field stays disabled until the title bar's right button is clicked below.
		assertTrue(!place.isEnabled());

		AppFlow.click(detail.findViewById(R.id.widget_myapptitle_right_layout));
		AppFlow.click(detail.findViewById(R.id.activity_coursedetail_time_edit));
		WheelView dayWheel = detail.dialog.findViewById(R.id.activity_date_coursedetail_selectdate_wheelday);
		WheelView hourWheel = detail.dialog.findViewById(R.id.activity_date_coursedetail_selectdate_wheelhour);
		// Wheel indexes count from 0: day index 19 and hour index 16 are read back below as
		// "20日16时". Only the suffix is checked, because the month wheel is left as it was.
		dayWheel.setCurrentItem(19);
		hourWheel.setCurrentItem(16);
		AppFlow.click(detail.dialog.findViewById(R.id.activity_date_coursedetail_selectdate_commitbtn));
		AppFlow.type(place, "北大理教");
		// An empty subject makes the first submit fail with the subject label followed by the
		// empty-field tip. The activity then stays open for the retry.
		AppFlow.type(detail.findViewById(R.id.activity_coursedetail_subject_edit), "");
		AppFlow.click(detail.findViewById(R.id.activity_coursedetail_submit));
		assertEquals(detail.getString(R.string.activity_coursedetail_subject)
				+ detail.getString(R.string.activity_authbase_nulltip_string), AppFlow.toast());

		AppFlow.type(detail.findViewById(R.id.activity_coursedetail_subject_edit), "专业问答二");
		AppFlow.type(detail.findViewById(R.id.activity_coursedetail_remark_edit), "带简历");
		AppFlow.click(detail.findViewById(R.id.activity_coursedetail_submit));
		// A successful save finishes the detail activity, so finishing marks the save as done.
		AppFlow.until("the lesson saved", detail::isFinishing);

		CourseTableDetailActivity again = AppFlow.open(intent);
		TextView time = again.findViewById(R.id.activity_coursedetail_time_edit);
		AppFlow.until("the lesson read back", () -> time.getText().toString().endsWith("月20日16时"));
		assertEquals("北大理教", ((TextView) again.findViewById(R.id.activity_coursedetail_position_edit)).getText().toString());
		assertEquals("带简历", ((TextView) again.findViewById(R.id.activity_coursedetail_remark_edit)).getText().toString());
		assertNotNull(again.findViewById(R.id.activity_coursedetail_subject_edit));
	}

	@Test
	public void lessonWithoutTimeSavedWithItsButton() throws Exception {
		OrderDetailActivity order = OrderTest.order(R.id.activity_myorder_radio_payfinish_layout);
		OrderTest.tapLesson(order, 2); // lesson 3 has no time yet
		Intent intent = AppFlow.nextStarted();
		CourseTableDetailActivity detail = AppFlow.open(intent);
		TextView time = detail.findViewById(R.id.activity_coursedetail_time_edit);
		// This text is what the time field shows for a lesson that has no time yet.
		AppFlow.until("the lesson", () -> "点击进行选择".equals(time.getText().toString()));
		AppFlow.type(detail.findViewById(R.id.activity_coursedetail_position_edit), "线上");
		AppFlow.type(detail.findViewById(R.id.activity_coursedetail_subject_edit), "真题讲解");
		View save = detail.findViewById(R.id.activity_coursedetail_submit);
		assertTrue(save.isShown());
		AppFlow.click(save);
		// Saving without a time only shows the date-required toast, and the activity is not
		// finished.
		assertEquals(detail.getString(R.string.activity_coursetable_detail_date_nonull), AppFlow.toast());

		// The wheels are set by index from 0: year 1 is the year after this one, month 2 is March,
		// day 9 is the 10th and hour 15 is 15时. That gives the expected string built below from
		// the current year + 1.
		AppFlow.click(time);
		((WheelView) detail.dialog.findViewById(R.id.activity_date_coursedetail_selectdate_wheelyear)).setCurrentItem(1);
		((WheelView) detail.dialog.findViewById(R.id.activity_date_coursedetail_selectdate_wheelmonth)).setCurrentItem(2);
		((WheelView) detail.dialog.findViewById(R.id.activity_date_coursedetail_selectdate_wheelday)).setCurrentItem(9);
		((WheelView) detail.dialog.findViewById(R.id.activity_date_coursedetail_selectdate_wheelhour)).setCurrentItem(15);
		AppFlow.click(detail.dialog.findViewById(R.id.activity_date_coursedetail_selectdate_commitbtn));
		AppFlow.click(save);
		AppFlow.until("the lesson saved", detail::isFinishing);

		CourseTableDetailActivity again = AppFlow.open(intent);
		TextView timeAgain = again.findViewById(R.id.activity_coursedetail_time_edit);
		String when = (LocalDate.now().getYear() + 1) + "年3月10日15时";
		AppFlow.until("the lesson read back", () -> when.equals(timeAgain.getText().toString()));
		assertEquals("真题讲解", ((TextView) again.findViewById(R.id.activity_coursedetail_subject_edit)).getText().toString());
	}
}
