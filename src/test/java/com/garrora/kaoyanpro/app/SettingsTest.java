/*
 * Tests the settings screen and the screens it opens, each starting from the Me tab of a logged-in
 * teacher against a fresh server. The package-private helpers me, row and text are also used by
 * ScreensTest. me logs in and finds the Me tab's activity, row clicks a view and follows the
 * activity it starts, and text reads a TextView. The share tests chain shareMenu, pick, edit and
 * shared in that order. The platform popup must be showing before a platform is picked, and the
 * editor's result must be handed back before the share can finish. Paging of the recommended apps
 * is driven by calling the list's pull-up listener directly.
 */
package com.garrora.kaoyanpro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrora.kaoyanpro.AppFlow;
import com.garrora.kaoyanpro.AppTestRunner;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.util.AppSettings;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen and what it opens, from the Me tab of a logged-in teacher. */
@RunWith(AppTestRunner.class)
public class SettingsTest {
	@Before
	public void server() {
		AppFlow.freshServer();
	}

	/** The Me tab of the main screen after logging in. */
	static Activity me() throws Exception {
		MainActivity main = AppFlow.login(AppFlow.TEACHER, AppFlow.PASSWORD);
		AppFlow.click(main.findViewById(R.id.mainactivity_button_self_layout));
		// The tab's activity is looked up by its tag selfTab and may be null.
		Activity hosted = main.getLocalActivityManager().getActivity("selfTab");
		// the tab's own intent, while Robolectric's LocalActivityManager can't host it
		return hosted != null ? hosted : AppFlow.open((Intent) ReflectionHelpers.getField(main, "selfIntent"));
	}

	/** Clicks a row and starts the screen it asks for. */
	static <T extends Activity> T row(Activity screen, int id) throws Exception {
		// follow returns the started activity typed as the caller asks, so a wrong T fails only at
		// the caller's assignment.
		AppFlow.click(screen.findViewById(id));
		return AppFlow.follow("the screen behind the row");
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static Activity settings() throws Exception {
		return row(me(), R.id.activity_usercenter_setting);
	}

	@Test
	public void cacheSizeAndClear() throws Exception {
		// A 1 MB file in the app's cache directory gives the size label something to report, in
		// megabytes.
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.cache");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[1024 * 1024]);
		}
		Activity settings = settings();
		AppFlow.until("the cache size", () -> !text(settings, R.id.setting_cachesize_textview).isEmpty());
		// The label is a number followed by M, so stripping the M and parsing gives at least 1 for
		// the 1 MB written; other cached files may add more.
		assertTrue(Float.parseFloat(text(settings, R.id.setting_cachesize_textview).replace("M", "")) >= 1f);

		AppFlow.click(settings.findViewById(R.id.setting_clearcache_relativelayout));
		AppFlow.until("the cache cleared", () -> AppFlow.toasted("缓存已清除"));
		// After clearing, the label reads zero with two decimals and the written file is gone.
		assertEquals("0.00M", text(settings, R.id.setting_cachesize_textview));
		assertFalse(cached.exists());
	}

	@Test
	public void pushSoundSwitch() throws Exception {
		Activity settings = settings();
		CompoundButton sound = settings.findViewById(R.id.setting_pushsound_switch);
		// Push sound starts on, and one click turns it off and stores the setting right away.
		assertTrue(sound.isChecked());
		AppFlow.click(sound);
		assertFalse(AppSettings.getInstance(settings).getIsHavePushSound());
	}

	@Test
	public void aboutVersionAndNoUpdate() throws Exception {
		Activity about = row(settings(), R.id.setting_about_relativelayout);
		assertEquals("当前版本：1.0.6", text(about, R.id.about_us_version_text));
		Activity app = row(about, R.id.about_us_aboutapp_relativelayout);
		AppFlow.until("the about text", () -> text(app, R.id.activity_aboutus_textview).startsWith("考研帮老师版"));

		// Against the fresh server, the version check answers that no update is needed.
		AppFlow.click(about.findViewById(R.id.about_us_checkversion_relativelayout));
		AppFlow.until("the version answer", () -> AppFlow.toasted("当前版本不需要更新"));
	}

	@Test
	public void downloadQrCode() throws Exception {
		Activity about = row(settings(), R.id.setting_about_relativelayout);
		Activity qr = row(about, R.id.about_us_ecdown_relativelayout);
		ImageView img = qr.findViewById(R.id.download_erweima_img);
		String url = "http://mapi.studyportal.example/atth/qr/12.png";
		// The QR image counts as loaded only when the view holds a bitmap that the image loader's
		// memory cache keeps for this URL, so a placeholder drawable does not pass.
		AppFlow.until("the QR code", () -> img.getDrawable() instanceof BitmapDrawable
				&& MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache())
						.contains(((BitmapDrawable) img.getDrawable()).getBitmap()));
	}

	@Test
	public void followWeibo() throws Exception {
		Activity about = row(settings(), R.id.setting_about_relativelayout);
		AppFlow.click(about.findViewById(R.id.about_us_followwwibo_relativelayout));
		AppFlow.until("the follow answer", () -> AppFlow.toasted("操作成功"));
	}

	/** The share screen from Settings, its platform menu open. */
	private static ShareActivity shareMenu(Activity settings) throws Exception {
		ShareActivity share = row(settings, R.id.setting_share_relativelayout);
		// the platform popup opens once the window has the focus
		share.onWindowFocusChanged(true);
		// The most recently shown popup must be showing before pick reads its content view.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		return share;
	}

	private static void pick(int platform) throws Exception {
		// Clicks the platform's entry inside that popup.
		AppFlow.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(platform));
	}

	/** Types the text into the share editor the platform opened, hands its result back, and gives the editor's first text. */
	private static String edit(ShareActivity share, String text) throws Exception {
		// The platform asks for its editor through startActivityForResult, and the recorded intent
		// is opened by hand.
		Intent editIntent = shadowOf(share).getNextStartedActivityForResult().intent;
		ShareEditActivity edit = AppFlow.open(editIntent);
		// The editor's first text is read before typing replaces it.
		String given = text(edit, R.id.sharecontent_editcontent);
		AppFlow.type(edit.findViewById(R.id.sharecontent_editcontent), text);
		// The title's right button confirms the edit, which must finish the editor.
		AppFlow.click(edit.findViewById(R.id.widget_myapptitle_right_layout));
		assertTrue(edit.isFinishing());
		// Hands the editor's result code and intent back to ShareActivity as onActivityResult
		// would, which lets the share go on.
		shadowOf(share).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		return given;
	}

	private static void shared(ShareActivity share) throws Exception {
		// Done only when the success toast shows and ShareActivity has finished, checked together
		// on each poll.
		AppFlow.until("the share answer", () -> "操作成功".equals(AppFlow.toast()) && share.isFinishing());
	}

	@Test
	public void shareAppToSinaWithEditedText() throws Exception {
		ShareActivity share = shareMenu(settings());
		pick(R.id.share_select_sina);
		// This platform's editor starts with the app's recommendation text, and the edited text is
		// then sent.
		assertEquals("推荐一个考研辅导应用", edit(share, "一起来用"));
		shared(share);
	}

	@Test
	public void shareAppToWeChatAndRenren() throws Exception {
		Activity settings = settings();
		ShareActivity wechat = shareMenu(settings);
		// This platform shares without an editor, so shared follows the pick directly.
		pick(R.id.share_select_wechat);
		shared(wechat);

		// The same settings screen opens a second share after the first one has finished.
		ShareActivity renren = shareMenu(settings);
		pick(R.id.share_select_renren);
		// This platform's editor starts empty, and it is sent empty.
		assertEquals("", edit(renren, ""));
		shared(renren);
	}

	@Test
	public void recommendedAppsPagedAndOpened() throws Exception {
		Activity apps = row(settings(), R.id.setting_app_more_relativelayout);
		PullToRefreshListView list = apps.findViewById(R.id.activity_recommended_app_listview);
		ListView rows = list.getRefreshableView();
		// The first page shows 10 rows; the pull-up loads the rest, 12 in all.
		AppFlow.until("the first page", () -> shown(rows) == 10);
		pullUp(list);
		AppFlow.until("the next page", () -> shown(rows) == 12);

		// Clicking position 1 starts an ACTION_VIEW intent for that app's download address.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		Intent browser = AppFlow.nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://mapi.studyportal.example/misc/app/down?id=1", browser.getDataString());
	}

	private static int shown(ListView rows) {
		// Counts data rows only, with the adapter's headers and footers taken out.
		return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	/** The user's pull up at the end of the list ends in this call: Robolectric doesn't scroll the list there. */
	@SuppressWarnings("unchecked")
	private static void pullUp(PullToRefreshListView list) {
		((PullToRefreshBase.OnRefreshListener2<ListView>) ReflectionHelpers.getField(list, "mOnRefreshListener2"))
				.onPullUpToRefresh(list);
	}
}
