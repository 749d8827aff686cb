package com.garrora.kaoyanpro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garrora.kaoyanpro.app.LoginActivity;
import com.garrora.kaoyanpro.app.MainActivity;
import com.garrora.kaoyanpro.app.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.ApiServer;

/**
 * The start (README): the stand-in server, then the app from its launcher as the manifest declares
 * it, following the screens it opens; the seeded teacher logs in. A PNG of each screen goes to
 * screens/ in the build dir.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class,
		RealTabs.Sandbox.class })
public class StartApp {
	private int mShots;

	@Test
	public void start() throws Exception {
		ApiServer.ensureStarted();
		Activity screen = AppFlow.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
		while (true) {
			// the screen's own requests answer, and it draws
			Thread.sleep(1000);
			AppFlow.pass(1000);
			shot(screen);
			if (screen instanceof MainActivity) {
				return;
			}
			if (screen instanceof LoginActivity) {
				AppFlow.type(screen.findViewById(R.id.login_email_edittext), AppFlow.TEACHER);
				AppFlow.type(screen.findViewById(R.id.login_password_edittext), AppFlow.PASSWORD);
				AppFlow.click(screen.findViewById(R.id.login_login_btn));
			}
			screen = AppFlow.follow("the next screen");
		}
	}

	private void shot(Activity screen) throws Exception {
		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// the build dir: test-classes/ holds robolectric.properties
		File dir = new File(new File(ClassLoader.getSystemResource("robolectric.properties").toURI())
				.getParentFile().getParentFile(), "screens");
		dir.mkdirs();
		String name = String.format("%02d-%s.png", ++mShots, screen.getClass().getSimpleName());
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
