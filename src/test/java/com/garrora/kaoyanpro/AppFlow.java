package com.garrora.kaoyanpro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.daldaza.BaseHttpClient;
import com.garrora.kaoyanpro.app.SplashActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.ApiServer;

/** How the tests drive the app: the launcher start, the intents the app sends, real input. */
public final class AppFlow {
	public static final String TEACHER = "teacher";
	public static final String PASSWORD = "123456";

	/** The screens the tests opened, until they finish. */
	private static final List<ActivityController<?>> OPENED = new ArrayList<>();

	private AppFlow() {
	}

	/** Destroys the screens that have finished, as Android does once they have left. */
	private static void closeFinished() {
		for (Iterator<ActivityController<?>> i = OPENED.iterator(); i.hasNext();) {
			ActivityController<?> screen = i.next();
			if (screen.get().isFinishing()) {
				i.remove();
				screen.pause().stop().destroy();
			}
		}
	}

	/** The stand-in server, started once for the JVM, back at its seed state. */
	public static void freshServer() {
		ApiServer.ensureStarted();
		ApiServer.reset();
	}

	/** Runs the main looper, where the app's HTTP answers arrive, until the condition holds. */
	public static void until(String what, Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 20_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			closeFinished();
			if (condition.call()) {
				return;
			}
			if (System.nanoTime() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Waits until every request the app has sent is answered and handled, as a user waits for a screen to load. */
	public static void settle() throws Exception {
		ThreadPoolExecutor requests = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(BaseHttpClient.class, "client"), "threadPool");
		int[] quiet = { 0 };
		until("the app's requests answered", () -> {
			boolean idle = ShadowAsyncHttpResponseHandler.KEPT.isEmpty() && requests.getActiveCount() == 0
					&& requests.getQueue().isEmpty();
			quiet[0] = idle ? quiet[0] + 1 : 0;
			return quiet[0] > 1;
		});
	}

	/** Lets the app's clock run on, for what the app posts with a delay. */
	public static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A user's click: the app's double-click guard reads the wall clock and drops one within 500 ms. */
	public static void click(View view) throws InterruptedException {
		assertNotNull(view);
		Thread.sleep(510);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		closeFinished();
	}

	public static void type(View edit, String text) {
		((EditText) edit).setText(text);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Whether the app showed that toast, even if another came after it. */
	public static boolean toasted(String text) {
		return ShadowToast.showedToast(text);
	}

	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity an intent names, as Android does. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		OPENED.add(screen);
		return screen.get();
	}

	/** Waits for the app to start its next screen, and starts it. */
	public static <T extends Activity> T follow(String what) throws Exception {
		final Intent[] next = new Intent[1];
		until(what, () -> (next[0] = nextStarted()) != null);
		return open(next[0]);
	}

	/** The launcher's start: SplashActivity, until it hands on to the next screen. */
	public static <T extends Activity> T launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(),
				SplashActivity.class);
		open(intent);
		return follow("the screen after the splash");
	}

	/** A new install's start, then the login screen's form: the main tabs of a logged-in user. */
	public static <T extends Activity> T login(String name, String password) throws Exception {
		Activity login = launch();
		type(login.findViewById(R.id.login_email_edittext), name);
		type(login.findViewById(R.id.login_password_edittext), password);
		click(login.findViewById(R.id.login_login_btn));
		return follow("the main tabs after logging in");
	}
}
