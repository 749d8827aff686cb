package com.garrora.kaoyanpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.daldaza.BaseHttpClient;
import com.garrora.kaoyanpro.app.LoginActivity;
import com.garrora.kaoyanpro.app.MainActivity;

import org.apache.http.cookie.Cookie;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.ApiServer;

/** What every request rests on: the KY-UKEY of a POST, and the session cookie. */
@RunWith(AppTestRunner.class)
public class HttpRulesTest {
	@Before
	public void server() {
		AppFlow.freshServer();
	}

	@Test
	public void postWithWrongKeyIsRefused() throws Exception {
		String key = System.getenv("KYB_ENCRYPT_KEY");
		ApiServer.setKey("not-" + key);
		Activity login = AppFlow.launch();
		AppFlow.type(login.findViewById(R.id.login_email_edittext), AppFlow.TEACHER);
		AppFlow.type(login.findViewById(R.id.login_password_edittext), AppFlow.PASSWORD);
		AppFlow.click(login.findViewById(R.id.login_login_btn));
		AppFlow.until("the refusal", () -> AppFlow.toasted("KY-UKEY refused"));
		assertNull(AppFlow.nextStarted());
	}

	@Test
	public void sessionCookieIsKeptAndSentBack() throws Exception {
		AppFlow.login(AppFlow.TEACHER, AppFlow.PASSWORD);
		boolean stored = false;
		for (Cookie cookie : BaseHttpClient.getCookies()) {
			stored |= Constant.COOKIE_NAME.equals(cookie.getName());
		}
		assertTrue(stored);
		// the next start reloads the user with that cookie and goes straight to the main tabs
		Activity next = AppFlow.launch();
		assertEquals(MainActivity.class, next.getClass());
		// a reload that answers an empty body still leaves the splash, for the login screen
		ApiServer.answer("/teacher/user/get", "");
		assertEquals(LoginActivity.class, AppFlow.launch().getClass());
	}
}
