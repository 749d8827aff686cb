/*
 * Drives push messages end to end under Robolectric. A broadcast carrying a JSON payload goes to
 * the app, the services it starts are run by hand, and the one notification it posts is checked
 * and then tapped. A tap is simulated by handing the notification's saved intent to MainActivity,
 * either by building the activity fresh or by calling newIntent on it. The test server's push
 * records are then polled for the hits and for the device registration. Each test starts from a
 * fresh server, set up in the @Before method, and logs in as the teacher first.
 */
package com.garrora.kaoyanpro.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.garrora.kaoyanpro.AppFlow;
import com.garrora.kaoyanpro.AppTestRunner;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.PushDataModel;
import com.garrora.kaoyanpro.util.AppSettings;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ApiServer;

@RunWith(AppTestRunner.class)
public class PushTest {
	@Before
	public void server() {
		AppFlow.freshServer();
	}

	@Test
	public void pushNotificationOpensMeTabOrPageAndCountsTheHits() throws Exception {
		AppFlow.login(AppFlow.TEACHER, AppFlow.PASSWORD);
		// A type 2 payload; its taskid 77 is what the hit records are matched on later.
		Notification notification = push("{\"alert\":\"认证结果已更新\",\"id\":\"0\",\"type\":2,\"taskid\":\"77\"}");
		assertEquals("认证结果已更新", notification.extras.getString(Notification.EXTRA_TEXT));

		// The contentIntent's saved intent is what Android would deliver on a tap, so building
		// MainActivity with it stands for opening the app from the notification.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(notification.contentIntent).getSavedIntent()).setup();
		TabHost tabs = (TabHost) main.get().findViewById(R.id.mainactivity_maintabhost);
		// The type 2 push lands on the tab tagged selfTab.
		assertEquals("selfTab", tabs.getCurrentTabTag());
		// The records are written asynchronously, so the check is polled; both act values 0 and 1
		// must appear for task 77.
		AppFlow.until("the hits", () -> hit("77", "0") && hit("77", "1"));

		// A type 4 push carries a page address in its id instead of a number.
		notification = push("{\"alert\":\"新活动\",\"id\":\"http://bang.studyportal.example/a\",\"type\":4,\"taskid\":\"78\"}");
		// This time the intent goes to the already running MainActivity through newIntent.
		main.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
		Intent page = AppFlow.nextStarted();
		// Other activities may be started first, so started intents are taken in order until one
		// names BrowserActivity; the loop relies on that activity being started at some point.
		while (!BrowserActivity.class.getName().equals(page.getComponent().getClassName())) {
			page = AppFlow.nextStarted();
		}
		// The push model travels as a Serializable extra, and its id must arrive unchanged.
		PushDataModel model = (PushDataModel) page.getSerializableExtra(Constant.TURN_FROM_PUSH_DATA);
		assertEquals("http://bang.studyportal.example/a", model.id);
	}

	@Test
	public void deviceRegistersForPushWithItsClientId() throws Exception {
		AppFlow.login(AppFlow.TEACHER, AppFlow.PASSWORD);
		// The services the login started are run first, because the registration and the stored
		// client id are expected to come from them.
		runServices();
		String clientId = AppSettings.getInstance(RuntimeEnvironment.getApplication()).getGeTuiClientId();
		// Polls the records fetched with false for a row with this device's client id as token,
		// uid 10001 and tid 12.
		AppFlow.until("the registration", () -> ApiServer.pushRecords(false).stream()
				.anyMatch(r -> clientId.equals(r.get("token")) && "10001".equals(r.get("uid"))
						&& "12".equals(r.get("tid"))));
	}

	/** The push service's broadcast with a payload, then the notification the app shows for it. */
	private static Notification push(String payload) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing first lets the size check below tie exactly one notification to this payload.
		manager.cancelAll();
		// Builds the broadcast the app's push receiver listens for, limited to the app's own
		// package; the payload goes as UTF-8 bytes under action 10001, and taskid and messageid
		// are both 1.
		Intent intent = new Intent("com.igexin.sdk.action.standin").setPackage(app.getPackageName())
				.putExtra("action", 10001).putExtra("payload", payload.getBytes(StandardCharsets.UTF_8))
				.putExtra("taskid", "1").putExtra("messageid", "1");
		app.sendBroadcast(intent);
		// Idling the main looper delivers the broadcast, and the receiver may queue service starts
		// that runServices then runs.
		shadowOf(Looper.getMainLooper()).idle();
		runServices();
		// Zero notifications, or more than one, fails here rather than returning the wrong one.
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		return shadowOf(manager).getAllNotifications().get(0);
	}

	/**
	 * True once any record fetched with true has both the given taskid and the given act; if no
	 * record matches, or a key is missing, the result is false.
	 */
	private static boolean hit(String taskid, String act) {
		for (Map<String, String> r : ApiServer.pushRecords(true)) {
			if (taskid.equals(r.get("taskid")) && act.equals(r.get("act"))) {
				return true;
			}
		}
		return false;
	}

	/** Runs the services the app started, as Android would. */
	private static void runServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Robolectric only records startService calls, so each queued intent is taken in turn and
		// run through create and a single startCommand, always as HandlePushService.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Robolectric.buildService(HandlePushService.class, intent).create().startCommand(0, 1);
		}
	}
}
