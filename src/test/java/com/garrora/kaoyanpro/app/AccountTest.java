/*
 * Drives the app under Robolectric from the launcher through the splash, login, registration,
 * password recovery, the main tabs and logout, with RealTabs' shadow classes registered for the
 * tab widgets. Each test starts from AppFlow.freshServer, then sets whatever ApiServer state it
 * needs, such as a version to offer or the version in reply envelopes. Screens are reached through
 * AppFlow's launch, follow and open. Results are read from toasts, the next started intent, shadow
 * dialogs and popups, and the application's current user. Every tap in this class goes through the
 * local click helper, which first waits on the wall clock.
 */
package com.garrora.kaoyanpro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.garrora.kaoyanpro.AppFlow;
import com.garrora.kaoyanpro.AppTestRunner;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.RealTabs;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.ApiServer;

/** Start-up and account, from the launcher. */
@RunWith(AppTestRunner.class)
@Config(shadows = { RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Sandbox.class })
public class AccountTest {
	// Runs before every test, so the ApiServer settings a test makes start from whatever
	// freshServer leaves.
	@Before
	public void server() {
		AppFlow.freshServer();
	}

	// a new install opens the login screen and asks the launcher for its shortcut once
	@Test
	public void newInstallOpensLoginAndAddsShortcutOnce() throws Exception {
		Activity next = AppFlow.launch();
		assertTrue(next instanceof LoginActivity);
		assertEquals(1, shortcutBroadcasts());
		// The same install is started a second time; the count staying at one shows the shortcut
		// request is not sent again.
		AppFlow.launch();
		assertEquals(1, shortcutBroadcasts());
	}

	// offline, the splash says so and goes to the login screen
	@Test
	public void offlineStartToastsThenLogin() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Every network the connectivity service reports is set to disconnected, so the splash
		// sees no connection from any of them.
		for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		Activity next = AppFlow.launch();
		assertEquals(app.getString(R.string.info_network_fail), AppFlow.toast());
		assertTrue(next instanceof LoginActivity);
	}

	// a newer version offered at start: the dialog's download fetches the APK and hands it to the installer
	@Test
	public void newVersionAtStartDownloadsApk() throws Exception {
		ApiServer.offerVersion(99, null);
		// The splash is opened directly with a MAIN intent, so the dialog can be caught before any
		// next screen is followed.
		AppFlow.open(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
		AppFlow.until("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，请下载更新。", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A one-element array lets the lambda keep the intent it found, because a lambda can
		// capture only effectively final locals.
		final Intent[] install = new Intent[1];
		// Takes the next started intent on each check until one appears; that first intent must be
		// the installer.
		AppFlow.until("the installer", () -> (install[0] = AppFlow.nextStarted()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// A non-empty file at the intent's data path shows the APK was written to disk before it
		// was handed over.
		assertTrue(new File(install[0].getData().getPath()).length() > 0);
	}

	// the update dialog at start closed with Back goes on as "later" does
	@Test
	public void updateDialogClosedWithBackGoesOnToLogin() throws Exception {
		ApiServer.offerVersion(99, null);
		AppFlow.open(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
		AppFlow.until("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Back is sent to the dialog itself, so it is the dialog's cancel path that lets the
		// splash go on.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		assertTrue(AppFlow.follow("the screen after the splash") instanceof LoginActivity);
	}

	// a reply that carries a higher version is held back, and the update dialog shows instead
	@Test
	public void replyWithHigherVersionOffersUpdate() throws Exception {
		Activity login = AppFlow.launch();
		// The offer and the envelope version are set only after the login screen is up, so the
		// login reply is the one that carries "99".
		ApiServer.offerVersion(99, null);
		ApiServer.setEnvelopeVersion("99");
		AppFlow.type(login.findViewById(R.id.login_email_edittext), AppFlow.TEACHER);
		AppFlow.type(login.findViewById(R.id.login_password_edittext), AppFlow.PASSWORD);
		click(login.findViewById(R.id.login_login_btn));
		AppFlow.until("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(login.getString(R.string.checkversion_updatetip_string),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// No activity was started, so the login result was held back rather than acted on.
		assertNull(AppFlow.nextStarted());
	}

	@Test
	public void loginOpensMainTabs() throws Exception {
		// The uid asserted below is the one ApiServer's data gives AppFlow.TEACHER.
		Activity main = AppFlow.login(AppFlow.TEACHER, AppFlow.PASSWORD);
		assertTrue(main instanceof MainActivity);
		assertEquals("10001", KYProApplication.getInstance().getCurUserBasicInfo().uid);
	}

	// an empty field is refused by the app, a wrong password by the server
	@Test
	public void loginChecks() throws Exception {
		Activity login = AppFlow.launch();
		AppFlow.type(login.findViewById(R.id.login_email_edittext), AppFlow.TEACHER);
		// The password field is still empty here, so the app refuses the login itself and shows
		// its own toast.
		click(login.findViewById(R.id.login_login_btn));
		assertEquals(login.getString(R.string.login_not_null), AppFlow.toast());
		// "654321" is non-empty but differs from AppFlow.PASSWORD, so the local check passes and
		// the refusal comes back from the server as a toast.
		AppFlow.type(login.findViewById(R.id.login_password_edittext), "654321");
		click(login.findViewById(R.id.login_login_btn));
		AppFlow.until("the server's message", () -> AppFlow.toasted("密码错误"));
		assertNull(AppFlow.nextStarted());
	}

	// register from the login screen, with an avatar taken by the camera, then the main tabs
	@Test
	public void registerWithAvatarOpensMainTabs() throws Exception {
		// External storage is marked mounted before launch, so the camera path has somewhere to
		// put the photo.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity login = AppFlow.launch();
		click(login.findViewById(R.id.login_register_text));
		Activity register = AppFlow.follow("the register screen");
		click(register.findViewById(R.id.activity_register_userheader));
		// The avatar tap shows a popup menu; the application shadow's latest popup window is that
		// menu.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.btn_take_photo).performClick();
		Intent camera = AppFlow.nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera's result carries an empty intent; the register screen then starts the crop
		// step, taken as the next started intent.
		shadowOf(register).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = AppFlow.nextStarted();
		// No crop activity runs, so the test writes the crop's output file itself: a 300x300 ARGB
		// bitmap saved as JPEG at quality 90.
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		// The same bitmap is also returned under the "data" extra, as a crop activity returns its
		// result inline.
		shadowOf(register).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		AppFlow.type(register.findViewById(R.id.activity_register_username_edittext), "newteacher");
		AppFlow.type(register.findViewById(R.id.activity_register_email_edittext), "new@example.com");
		AppFlow.type(register.findViewById(R.id.activity_register_password_edittext), "secret1");
		click(register.findViewById(R.id.activity_register_register_btn));
		Activity main = AppFlow.follow("the main tabs after registering");
		assertTrue(main instanceof MainActivity);
		assertEquals("newteacher", KYProApplication.getInstance().getCurUserBasicInfo().uname);
		AppFlow.until("the avatar upload", () -> AppFlow.toasted("头像上传成功"));
		// The register screen's own finish is waited for after the upload toast, so both are seen
		// before the test ends.
		AppFlow.until("the register screen closing", register::isFinishing);
	}

	// terms (agreed at first), name, email and password are checked in this order before anything is sent
	@Test
	public void registerChecks() throws Exception {
		Activity register = AppFlow.open(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
		// Each row holds username, email, password, a checkbox action and the expected string
		// resource name. A null username leaves the fields as they are, and a null action leaves
		// the box alone; "uncheck" and "check" both click the box, the word naming the state it
		// ends in, since the terms start agreed. For example, row three types "ab" with empty
		// email and password and expects the username-length message, so a two-letter name is
		// refused before the email is looked at.
		String[][] steps = { { null, null, null, "uncheck", "activity_register_uncheckarticle_tip_string" },
				{ "", "", "", "check", "activity_register_usernamenull_tip_string" },
				{ "ab", "", "", null, "activity_register_usernamelong_tip_string" },
				{ "newteacher", "new@", "", null, "activity_register_emailnull_tip_string" },
				{ "newteacher", "new@example.com", "12345", null, "activity_register_passwordnull_tip_string" },
				{ "newteacher", "new@example.com", "123 456", null, "activity_register_passwordcontainsnull_tip_string" } };
		for (String[] step : steps) {
			if (step[0] != null) {
				AppFlow.type(register.findViewById(R.id.activity_register_username_edittext), step[0]);
				AppFlow.type(register.findViewById(R.id.activity_register_email_edittext), step[1]);
				AppFlow.type(register.findViewById(R.id.activity_register_password_edittext), step[2]);
			}
			if (step[3] != null) {
				click(register.findViewById(R.id.activity_register_article_checkbox));
			}
			click(register.findViewById(R.id.activity_register_register_btn));
			// The resource name is resolved to its id at run time, so the expected text follows
			// the app's strings; the name also serves as the assertion message when a row fails.
			int id = register.getResources().getIdentifier(step[4], "string", register.getPackageName());
			assertEquals(step[4], register.getString(id), AppFlow.toast());
		}
		// No row got far enough to start another screen.
		assertNull(AppFlow.nextStarted());
	}

	@Test
	public void forgottenPasswordOpensBrowser() throws Exception {
		Activity login = AppFlow.launch();
		click(login.findViewById(R.id.login_findpassword_img));
		Activity browser = AppFlow.follow("the browser");
		assertTrue(browser instanceof BrowserActivity);
		WebView web = browser.findViewById(R.id.activity_browser_webview);
		// FIND_PASSWORD_URL is read through a Constant instance, so one is created here.
		assertEquals(new Constant().FIND_PASSWORD_URL, shadowOf(web).getLastLoadedUrl());
	}

	// the tabs switch, and back leaves only when pressed twice within two seconds
	@Test
	public void mainTabsAndBackTwiceToLeave() throws Exception {
		MainActivity main = AppFlow.login(AppFlow.TEACHER, AppFlow.PASSWORD);
		// Each tab button changes MainActivity's current activity, checked through
		// getCurrentActivity after every tap.
		click(main.findViewById(R.id.mainactivity_button_info_layout));
		assertTrue(main.getCurrentActivity() instanceof com.garrora.huanxinchat.ConversationActivity);
		click(main.findViewById(R.id.mainactivity_button_self_layout));
		assertTrue(main.getCurrentActivity() instanceof UserCenterActivity);
		click(main.findViewById(R.id.mainactivity_button_home_layout));
		assertTrue(main.getCurrentActivity() instanceof HomeActivity);
		main.onBackPressed();
		assertEquals(main.getString(R.string.info_system_close_string), AppFlow.toast());
		// 2100 ms is past the two-second window, so the next back only prompts again without
		// finishing, and the back right after it finishes.
		AppFlow.pass(2100);
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	// Me tab, Settings, log out: the server session, the chat and the local user end; the login screen opens
	@Test
	public void logoutFromSettingsOpensLogin() throws Exception {
		MainActivity main = AppFlow.login(AppFlow.TEACHER, AppFlow.PASSWORD);
		click(main.findViewById(R.id.mainactivity_button_self_layout));
		Activity me = main.getCurrentActivity();
		click(me.findViewById(R.id.activity_usercenter_setting));
		Activity settings = AppFlow.follow("the settings");
		click(settings.findViewById(R.id.setting_logout_layout));
		// The logout tap shows a confirm dialog; its positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity login = AppFlow.follow("the login screen after logging out");
		assertTrue(login instanceof LoginActivity);
		// After logout the uid may be null or empty, and nullToEmpty makes both read as "".
		assertEquals("", nullToEmpty(KYProApplication.getInstance().getCurUserBasicInfo().uid));
		assertTrue(main.isFinishing() && settings.isFinishing());
		// the next start finds no session
		assertTrue(AppFlow.launch() instanceof LoginActivity);
	}

	/** TimeUtil.isFastDoubleClick reads the wall clock here, which AppFlow.pass doesn't move. */
	private static void click(View view) throws InterruptedException {
		// A real 500 ms sleep before every tap keeps taps apart on the wall clock, so the
		// double-click guard does not drop one as too fast.
		Thread.sleep(500);
		AppFlow.click(view);
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	private static int shortcutBroadcasts() {
		int count = 0;
		// Counts only the broadcasts with the launcher's INSTALL_SHORTCUT action; every other
		// broadcast adds zero.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			count += "com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction()) ? 1 : 0;
		}
		return count;
	}
}
