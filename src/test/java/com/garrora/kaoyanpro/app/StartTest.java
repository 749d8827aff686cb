package com.garrora.kaoyanpro.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garrora.kaoyanpro.AppFlow;
import com.garrora.kaoyanpro.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StartTest {
	@Before
	public void server() {
		AppFlow.freshServer();
	}

	@Test
	public void newInstallOpensLogin() throws Exception {
		Activity next = AppFlow.launch();
		assertTrue(next instanceof LoginActivity);
	}

	@Test
	public void loginOpensMainTabs() throws Exception {
		Activity main = AppFlow.login(AppFlow.TEACHER, AppFlow.PASSWORD);
		assertTrue(main instanceof MainActivity);
	}
}
