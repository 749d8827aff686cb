/*
 * Checks the home tab, the reminder badges, the personal centre, the certification record and the
 * phone edit under Robolectric. The helpers tap past the double-click guard and drain the record
 * of started screens, so startedBy reads the intent of its own tap. Other helpers run the services
 * the app started, and reach a tab's screen either hosted by MainActivity or opened from its tab
 * intent read by reflection. Reminder tests run the queued services and wait for the badges, and
 * the phone test hands the edit screen's result back to the info screen by hand.
 */
package com.garrora.kaoyanpro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrora.kaoyanpro.AppFlow;
import com.garrora.kaoyanpro.AppTestRunner;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Home, the reminder badges, the personal centre, my record and my contact details. */
@RunWith(AppTestRunner.class)
public class ProfileTest {
	@Before
	public void server() {
		// Runs before each test, so each one starts on a fresh server from AppFlow.
		AppFlow.freshServer();
	}

	/** A click; the app's double-click guard reads the wall clock here, which pass() doesn't move. */
	static void tap(View view) throws InterruptedException {
		Thread.sleep(510);
		// A null view is skipped after the wait.
		if (view != null) {
			AppFlow.click(view);
		}
	}

	/** Forgets the screens started so far. */
	static void drain() {
		// Each nextStarted call removes one recorded start until none is left.
		while (AppFlow.nextStarted() != null) {
		}
	}

	/** Runs the services the app started, as Android would. */
	@SuppressWarnings("unchecked")
	static void runServices() throws Exception {
		Intent intent;
		// Each started service is built, created and started with flags 0 and start id 1; services
		// started meanwhile are picked up by the same loop.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// The service class is loaded by the name in the intent's component.
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
		}
	}

	/** A tab's screen: hosted by MainActivity, or (Robolectric's LocalActivityManager can't host it) its tab intent. */
	static Activity tab(Activity main, String tag) throws Exception {
		Activity hosted = ((MainActivity) main).getLocalActivityManager().getActivity(tag);
		// The field name is the tag with Tab replaced by Intent: homeTab becomes homeIntent,
		// selfTab becomes selfIntent.
		return hosted != null ? hosted : AppFlow.open((Intent) ReflectionHelpers.getField(main, tag.replace("Tab", "Intent")));
	}

	/** The Me tab: its screen is there before the switch posts the reminders to it. */
	static Activity meTab(Activity main) throws Exception {
		Activity me = tab(main, "selfTab");
		tap(main.findViewById(R.id.mainactivity_button_self_layout));
		// After the tap, the hosted screen is preferred if the host started it; otherwise the one
		// opened before is kept.
		Activity hosted = ((MainActivity) main).getLocalActivityManager().getActivity("selfTab");
		return hosted != null ? hosted : me;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Class<?> startedBy(View view) throws Exception {
		tap(view);
		// nextStarted gives null when the tap started nothing, and this line then throws.
		return Class.forName(AppFlow.nextStarted().getComponent().getClassName());
	}

	@Test
	public void homeShowsMeAndOpensSections() throws Exception {
		Activity main = AppFlow.login(AppFlow.TEACHER, AppFlow.PASSWORD);
		Activity home = tab(main, "homeTab");
		assertEquals("张明", text(home, R.id.activity_home_username));
		assertEquals(home.getString(R.string.activity_home_authfinish_string), text(home, R.id.activity_home_authstate));
		assertEquals(View.VISIBLE, home.findViewById(R.id.activity_home_userheader_vip).getVisibility());
		// Drained so each startedBy call reads the start caused by its own tap.
		drain();
		assertEquals(MyCourseActivity.class, startedBy(home.findViewById(R.id.activity_home_myservice)));
		assertEquals(MyOrderActivity.class, startedBy(home.findViewById(R.id.activity_home_order)));
		assertEquals(CourseTableActivity.class, startedBy(home.findViewById(R.id.activity_home_mytable)));
		assertEquals(ReceiveCommentActivity.class, startedBy(home.findViewById(R.id.activity_home_mycredit)));
		assertEquals(MyWalletActivity.class, startedBy(home.findViewById(R.id.activity_home_mywallet)));
	}

	@Test
	public void uncertifiedHomeShowsRateAndAsksToApply() throws Exception {
		AppFlow.freshServer();
		// Changes the server's auth state for one user before teacher2 logs in.
		standin.ApiServer.setAuthState("10002", "2", null);
		Activity home = tab(AppFlow.login("teacher2", AppFlow.PASSWORD), "homeTab");
		assertEquals(View.VISIBLE, home.findViewById(R.id.activity_home_authratelayout).getVisibility());
		// The rate text ends in a percent sign.
		assertTrue(text(home, R.id.activity_home_authrate).endsWith("%"));
		assertEquals(home.getString(R.string.activity_home_authnofinish_string), text(home, R.id.activity_home_authstate));
		drain();
		assertEquals(UserAuthBaseActivity.class, startedBy(home.findViewById(R.id.activity_home_authrate)));
	}

	@Test
	public void homeTileAsksLoggedOutUserToLogIn() throws Exception {
		AppFlow.launch();
		// a push that reaches a logged-out device: its notification opens the main tabs
		Application app = RuntimeEnvironment.getApplication();
		// Sent only to the app's own package, with an action code, a JSON payload as UTF-8 bytes,
		// a task id and a message id.
		app.sendBroadcast(new Intent("com.igexin.sdk.action.standin").setPackage(app.getPackageName())
				.putExtra("action", 10001).putExtra("payload", "{\"alert\":\"a\",\"id\":\"0\",\"type\":1}".getBytes("UTF-8"))
				.putExtra("taskid", "1").putExtra("messageid", "1"));
		// Idling the main looper lets the receiver handle the broadcast.
		shadowOf(Looper.getMainLooper()).idle();
		runServices();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first notification's content PendingIntent holds the intent it opens; opening it
		// gives the main tabs without a login.
		Activity main = AppFlow.open(shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent());
		Activity home = tab(main, "homeTab");
		drain();
		tap(home.findViewById(R.id.activity_home_mywallet));
		// No screen starts; a dialog shows instead.
		assertNull(AppFlow.nextStarted());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void remindersShowOnMainHomeAndMe() throws Exception {
		Activity main = AppFlow.login(AppFlow.TEACHER, AppFlow.PASSWORD);
		Activity home = tab(main, "homeTab");
		// The reminders arrive only after the started services run.
		runServices();
		AppFlow.until("the reminders", () -> home.findViewById(R.id.activity_home_wallet_red).getVisibility() == View.VISIBLE);
		TextView mainRed = main.findViewById(R.id.activity_main_home_red);
		assertEquals(View.VISIBLE, mainRed.getVisibility());
		// The main tab's badge holds a count above 0.
		assertTrue(Integer.parseInt(mainRed.getText().toString()) > 0);
		String pays = text(home, R.id.activity_home_wallet_red);
		Activity me = meTab(main);
		// The Me tab shows the same number as the wallet badge on home.
		assertEquals(pays, text(me, R.id.activity_usercenter_mymoneynum));
		// opening the wallet clears its badge on Me
		tap(me.findViewById(R.id.activity_usercenter_mymoney_relativelayout));
		assertEquals(View.INVISIBLE, me.findViewById(R.id.activity_usercenter_mymoneynum).getVisibility());
	}

	// the wallet opens before any reminder came; badges hidden by a notice of none show again for the next
	@Test
	public void walletBeforeRemindersAndBadgesBackAfterNone() throws Exception {
		MainActivity main = AppFlow.login(AppFlow.TEACHER, AppFlow.PASSWORD);
		Activity me = meTab(main);
		drain();
		assertEquals(MyWalletActivity.class, startedBy(me.findViewById(R.id.activity_usercenter_mymoney_relativelayout)));

		// The remind call now answers with every count at 0.
		standin.ApiServer.answer("/user/remind", "{\"errcode\":\"0\",\"errmsg\":\"\",\"state\":\"1\","
				+ "\"res\":{\"hall\":0,\"order\":0,\"pays\":0,\"talk\":0,\"task\":0,\"sum\":0}}");
		runServices();
		// Waits on MainActivity's mNoticeModel field, because a notice of none changes no visible
		// badge to watch.
		AppFlow.until("the notice of none", () -> ReflectionHelpers.getField(main, "mNoticeModel") != null);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.activity_main_home_red).getVisibility());
		// Clearing the set answer lets the next notice carry counts again.
		standin.ApiServer.answer("/user/remind", null);
		// Calls the private sendStartService with GET_HOME_NOTICE to ask for the notice again; the
		// next runServices runs it.
		ReflectionHelpers.callInstanceMethod(main, "sendStartService", ReflectionHelpers.ClassParameter.from(String.class, "GET_HOME_NOTICE"));
		runServices();
		AppFlow.until("the reminders", () -> main.findViewById(R.id.activity_main_home_red).getVisibility() == View.VISIBLE);
		assertTrue(Integer.parseInt(text(main, R.id.activity_main_home_red)) > 0);
	}

	@Test
	public void personalCentreRowsOpenTheirScreens() throws Exception {
		Activity main = AppFlow.login(AppFlow.TEACHER, AppFlow.PASSWORD);
		runServices();
		Activity me = meTab(main);
		// The Me tab shows the login name.
		assertEquals(AppFlow.TEACHER, text(me, R.id.activity_usercenter_username));
		drain();
		assertEquals(SettingActvity.class, startedBy(me.findViewById(R.id.activity_usercenter_setting)));
		assertEquals(MyBaseInfoActivity.class, startedBy(me.findViewById(R.id.activity_usercenter_myinfo_relativelayout)));
		assertEquals(MyAuthInfoActivity.class, startedBy(me.findViewById(R.id.activity_usercenter_myauth_relativelayout)));
		assertEquals(AskedQuestionsActivity.class, startedBy(me.findViewById(R.id.activity_usercenter_commonquestion_relativelayout)));
		assertEquals(ServiceTermActivity.class, startedBy(me.findViewById(R.id.activity_usercenter_teacherterm_relativelayout)));
	}

	@Test
	public void myCertificationRecordShowsWhatWasApproved() throws Exception {
		Activity me = meTab(AppFlow.login(AppFlow.TEACHER, AppFlow.PASSWORD));
		drain();
		tap(me.findViewById(R.id.activity_usercenter_myauth_relativelayout));
		Activity record = AppFlow.open(AppFlow.nextStarted());
		assertEquals("张明", text(record, R.id.activity_myauthinfo_realname));
		assertEquals("北京大学", text(record, R.id.activity_myauthinfo_mschool));
		assertEquals("计算机科学与技术", text(record, R.id.activity_myauthinfo_mspec));
		assertEquals("398", text(record, R.id.activity_myauthinfo_masterscore));
		// The two layouts each list two entries from the record.
		assertEquals(2, ((LinearLayout) record.findViewById(R.id.activity_myauthinfo_sch_layout)).getChildCount());
		assertEquals(2, ((LinearLayout) record.findViewById(R.id.activity_myauthinfo_teachspec_layout)).getChildCount());
	}

	@Test
	public void editPhoneChecksNumberThenSaves() throws Exception {
		Activity me = meTab(AppFlow.login(AppFlow.TEACHER, AppFlow.PASSWORD));
		drain();
		tap(me.findViewById(R.id.activity_usercenter_myinfo_relativelayout));
		Activity info = AppFlow.open(AppFlow.nextStarted());
		assertEquals("13800000001", text(info, R.id.activity_mybaseinfo_tel));
		tap(info.findViewById(R.id.activity_mybaseinfo_tel));
		// The tel field starts the edit screen for a result; this intent is kept to deliver that
		// result later.
		Intent editIntent = shadowOf(info).getNextStartedActivityForResult().intent;
		Activity edit = AppFlow.open(editIntent);
		AppFlow.type(edit.findViewById(R.id.edittext_once), "1234");
		tap(edit.findViewById(R.id.widget_myapptitle_right_layout));
		// A four-digit number is refused with a toast, the screen stays, and the stored phone is
		// unchanged.
		assertEquals(edit.getString(R.string.info_system_tel_wrong_string), AppFlow.toast());
		assertFalse(edit.isFinishing());
		assertEquals("13800000001", KYProApplication.getInstance().getCurUserBasicInfo().phone);

		AppFlow.type(edit.findViewById(R.id.edittext_once), "13912345678");
		tap(edit.findViewById(R.id.widget_myapptitle_right_layout));
		// A valid number is saved and the edit screen finishes.
		AppFlow.until("the phone saved", edit::isFinishing);
		assertEquals("13912345678", KYProApplication.getInstance().getCurUserBasicInfo().phone);
		// Delivers the edit result by hand, so the info screen shows the new number.
		shadowOf(info).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("13912345678", text(info, R.id.activity_mybaseinfo_tel));
	}
}
