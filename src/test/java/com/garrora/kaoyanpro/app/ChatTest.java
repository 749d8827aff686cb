/*
 * Checks the teacher's side of chat: sign-in to the chat SDK after login and again at a new
 * process start, the warning when the same account signs in elsewhere, student messages on the
 * messages tab with an unread badge, a notification that opens the chat, and a conversation with
 * staff. ApiServer carries the chat traffic, addressed by names built by
 * DemoHXSDKHelper.calculateOurMD5UserId from a uid and a type letter, "t" for teachers and "s" for
 * students. Tab screens are opened from intents read off MainActivity, and screens the app starts
 * are opened through started(), which skips intents for other screens.
 */
package com.garrora.kaoyanpro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.garrora.huanxinchat.ChatActivity;
import com.garrora.huanxinchat.DemoHXSDKHelper;
import com.garrora.kaoyanpro.AppFlow;
import com.garrora.kaoyanpro.AppTestRunner;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.ApiServer;

@RunWith(AppTestRunner.class)
public class ChatTest {
	@Before
	public void server() {
		// Each test starts from the state freshServer leaves, before any chat traffic it sends.
		AppFlow.freshServer();
	}

	@Test
	public void chatSignsInAfterLoginAndAtStartAndWarnsWhenLoggedInElsewhere() throws Exception {
		AppFlow.login(AppFlow.TEACHER, AppFlow.PASSWORD);
		// Chat sign-in is not finished when login returns, so the test waits for the SDK's
		// logged-in flag.
		AppFlow.until("chat sign-in after login", () -> EMChat.getInstance().isLoggedIn());
		// ApiServer signs the same chat name in elsewhere; the app has to toast the warning and
		// end its own chat session.
		ApiServer.loginChatElsewhere(chatName("10001", "t"));
		AppFlow.until("the warning", () -> AppFlow.toasted("账号在别的地方登陆"));
		assertFalse(EMChat.getInstance().isLoggedIn());
		// A fresh application start must sign in to chat again without a new login.
		restart();
		AppFlow.until("chat sign-in at start", () -> EMChat.getInstance().isLoggedIn());
	}

	@Test
	public void messageFromStudentShowsOnMessagesTabWithUnreadBadge() throws Exception {
		MainActivity main = signedIn();
		// The student message carries the attributes a student's app adds, and the badge has to
		// show "1".
		ApiServer.sendChat(chatName("20001", "s"), chatName("10001", "t"), "老师好", student());
		TextView badge = (TextView) main.findViewById(R.id.activity_main_info_red);
		AppFlow.until("the unread badge", () -> badge.getVisibility() == View.VISIBLE
				&& "1".equals(badge.getText().toString()));

		Activity messages = tab(main, R.id.mainactivity_button_info_layout, "infoTab", "infoIntent");
		ListView list = (ListView) messages.findViewById(R.id.hx_conversation_listview);
		// The row is built straight from the adapter; position 0 is the only conversation.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("小明同学", text(row, R.id.hx_conversation_item_name));
		assertEquals("老师好", text(row, R.id.hx_conversation_item_message));
		assertEquals("1", text(row, R.id.hx_conversation_item_unread));

		list.performItemClick(row, 0, 0);
		ChatActivity chat = AppFlow.open(started(ChatActivity.class));
		assertEquals("小明同学", text(chat.getWindow().getDecorView(), R.id.hx_chat_title));
		// Opening the conversation reads it, so the badge on the main tabs goes away.
		AppFlow.until("the badge cleared", () -> badge.getVisibility() != View.VISIBLE);
	}

	@Test
	public void chatWithStaffSendsAndReceivesText() throws Exception {
		MainActivity main = signedIn();
		Activity me = tab(main, R.id.mainactivity_button_self_layout, "selfTab", "selfIntent");
		AppFlow.click(me.findViewById(R.id.activity_usercenter_myauth_relativelayout));
		Activity auth = AppFlow.open(started(MyAuthInfoActivity.class));
		// The title's right button on the certification-info screen opens a chat with staff.
		AppFlow.click(auth.findViewById(R.id.widget_myapptitle_right_layout));
		ChatActivity chat = AppFlow.open(started(ChatActivity.class));

		AppFlow.type(chat.findViewById(R.id.hx_chat_input), "认证要多久");
		AppFlow.click(chat.findViewById(R.id.hx_chat_send));
		// The staff account is uid "9720641" with type letter "a".
		String staff = chatName("9720641", "a");
		// Waits until ApiServer's inbox for the staff name holds a message whose body is the sent
		// text.
		AppFlow.until("the text at the staff", () -> ApiServer.inbox(staff).stream()
				.anyMatch(m -> "认证要多久".equals(m.get("body"))));

		ApiServer.sendChat(staff, chatName("10001", "t"), "三个工作日");
		ListView list = (ListView) chat.findViewById(R.id.hx_chat_listview);
		// Two rows: the teacher's sent text first, then the staff reply at position 1.
		AppFlow.until("the answer in the chat", () -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("小管", text(row, R.id.hx_chat_item_name));
		assertEquals("三个工作日", text(row, R.id.hx_chat_item_content));
	}

	@Test
	public void teacherWithoutChatIsRegisteredWhenOpeningIt() throws Exception {
		// The user "teacher2" has no chat account, so opening the chat has to register one before
		// the sign-in the wait looks for.
		MainActivity main = AppFlow.login("teacher2", AppFlow.PASSWORD);
		Activity me = tab(main, R.id.mainactivity_button_self_layout, "selfTab", "selfIntent");
		AppFlow.click(me.findViewById(R.id.activity_usercenter_myauth_relativelayout));
		Activity auth = AppFlow.open(started(MyAuthInfoActivity.class));
		AppFlow.click(auth.findViewById(R.id.widget_myapptitle_right_layout));
		AppFlow.open(started(ChatActivity.class));
		AppFlow.until("chat sign-in after registering", () -> EMChat.getInstance().isLoggedIn());
	}

	@Test
	public void notificationOfNewMessageOpensTheChat() throws Exception {
		signedIn();
		ApiServer.sendChat(chatName("20001", "s"), chatName("10001", "t"), "在吗", student());
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		AppFlow.until("the notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);

		// The notification's saved intent is opened first; that screen then starts ChatActivity,
		// taken through started.
		AppFlow.open(shadowOf(notification.contentIntent).getSavedIntent());
		ChatActivity chat = AppFlow.open(started(ChatActivity.class));
		assertEquals("小明同学", text(chat.getWindow().getDecorView(), R.id.hx_chat_title));
		ListView list = (ListView) chat.findViewById(R.id.hx_chat_listview);
		assertEquals("在吗", text(list.getAdapter().getView(0, null, list), R.id.hx_chat_item_content));
	}

	private static MainActivity signedIn() throws Exception {
		MainActivity main = AppFlow.login(AppFlow.TEACHER, AppFlow.PASSWORD);
		AppFlow.until("chat sign-in", () -> EMChat.getInstance().isLoggedIn());
		return main;
	}

	/**
	 * A tap on a tab button; then the tab's screen, started from the tab's intent as the TabHost does
	 * (Robolectric's LocalActivityManager starts none).
	 */
	private static Activity tab(MainActivity main, int button, String tag, String intentField) throws Exception {
		AppFlow.click(main.findViewById(button));
		assertEquals(tag, ((TabHost) main.findViewById(R.id.mainactivity_maintabhost)).getCurrentTabTag());
		// The tab's intent is read by reflection from MainActivity's field of that name and opened
		// by hand.
		return AppFlow.open((Intent) ReflectionHelpers.getField(main, intentField));
	}

	/** The app in a new process, with what the last one saved; the chat connection ended with the old one. */
	private static void restart() {
		// Ends the chat session as the old process would lose it, then builds a new
		// KYProApplication, attaches it by reflection to the running application's base context
		// and runs onCreate, so start-up sees only what was saved.
		EMChatManager.getInstance().logout();
		KYProApplication app = new KYProApplication();
		ReflectionHelpers.callInstanceMethod(Application.class, app, "attach", ReflectionHelpers.ClassParameter
				.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
		app.onCreate();
	}

	private static String chatName(String uid, String type) {
		// The same name calculation the app uses for chat accounts, so the addresses match the
		// ones the app signs in with.
		return ((DemoHXSDKHelper) DemoHXSDKHelper.getInstance()).calculateOurMD5UserId(uid, type);
	}

	/** The attributes a student's app puts on its messages. */
	private static Map<String, String> student() {
		Map<String, String> attrs = new HashMap<String, String>();
		attrs.put("headface", "20001");
		attrs.put("name", "小明同学");
		attrs.put("type", "s");
		return attrs;
	}

	/** The next intent the app started for that screen (earlier ones for other screens are passed). */
	private static Intent started(Class<?> screen) throws Exception {
		final Intent[] next = new Intent[1];
		// Each check takes one started intent; intents for other classes are dropped, and the wait
		// ends at the first whose component class name matches.
		AppFlow.until(screen.getSimpleName(), () -> (next[0] = AppFlow.nextStarted()) != null
				&& screen.getName().equals(next[0].getComponent().getClassName()));
		return next[0];
	}

	private static String text(View parent, int id) {
		TextView view = (TextView) parent.findViewById(id);
		// A missing view fails here with a clear assertion instead of a NullPointerException on
		// getText.
		assertNotNull(view);
		return view.getText().toString();
	}
}
