/*
 * Walks the Me tab's secondary screens through the UI against a fresh test server. It covers
 * sending feedback and reading the reply, the FAQ list and an article in its WebView page, the
 * terms text, the in-app browser opened from push data, and the picture viewer. Screens are
 * reached with SettingsTest's me and row helpers, which click a view and follow the activity it
 * starts. Asynchronous loads are waited for with AppFlow.until rather than checked once. Two tests
 * share the firstArticle helper, which hands back the page's JavaScript bridge so the test can
 * call it the way the page would.
 */
package com.garrora.kaoyanpro.app;

import static com.garrora.kaoyanpro.app.SettingsTest.me;
import static com.garrora.kaoyanpro.app.SettingsTest.row;
import static com.garrora.kaoyanpro.app.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrora.kaoyanpro.AppFlow;
import com.garrora.kaoyanpro.AppTestRunner;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.PushDataModel;
import com.garrora.kaoyanpro.util.MCSqliteHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;

import standin.ApiServer;

/** Feedback, FAQ, terms, the in-app browser and the picture viewer. */
@RunWith(AppTestRunner.class)
public class ScreensTest {
	/**
	 * The same address serves as the only entry of the image list and as the tapped image; its
	 * file name is what the saved file is looked up by.
	 */
	private static final String ARTICLE_PICTURE = "http://bang.studyportal.example/style/img/bang/icon_192.png";

	@Before
	public void server() {
		AppFlow.freshServer();
	}

	/** The text a list row shows, as the list's adapter builds it. */
	private static String rowText(ListView list, int index, int id) {
		// Header views come before the data rows in the adapter, so index 0 means the first data
		// row; a null convertView makes the adapter inflate a fresh row.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void feedbackWithoutContactIsNotSent() throws Exception {
		Activity faq = row(me(), R.id.activity_usercenter_commonquestion_relativelayout);
		Activity form = row(faq, R.id.llRelease);
		AppFlow.type(form.findViewById(R.id.suggection_say_edittext), "课表页面打不开");
		AppFlow.click(form.findViewById(R.id.suggection_commit_textview));
		assertEquals("请留下一个联系方式吧", AppFlow.toast());
		// Gives the app time to act before the check that nothing was stored locally and the form
		// is still open.
		AppFlow.pass(1000);
		assertTrue(MCSqliteHelper.getSuggestionItem(20).isEmpty());
		assertFalse(form.isFinishing());
	}

	@Test
	public void feedbackSentThenReplied() throws Exception {
		Activity faq = row(me(), R.id.activity_usercenter_commonquestion_relativelayout);
		Activity form = row(faq, R.id.llRelease);
		AppFlow.type(form.findViewById(R.id.suggection_say_edittext), "课表页面打不开");
		AppFlow.type(form.findViewById(R.id.suggection_contact_edittext), "13800000000");
		AppFlow.click(form.findViewById(R.id.suggection_commit_textview));
		// With both fields filled, sending opens the user's own feedback list, which is followed
		// here.
		Activity mine = AppFlow.follow("my feedback after sending");
		assertEquals("反馈已提交，谢谢", AppFlow.toast());
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.activity_suggestion_replay_listview)).getRefreshableView();
		// The adapter count includes headers and footers, so data rows exist only once the count
		// exceeds their sum.
		AppFlow.until("my feedback", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		assertEquals("课表页面打不开", rowText(list, 0, R.id.suggestion_item_content));

		// The stored item is answered on the server side, and the list is then opened anew from
		// the FAQ screen so it fetches the reply.
		ApiServer.replyFeedback(MCSqliteHelper.getSuggestionItem(20).get(0), "已修复，请更新后再试");
		Activity again = row(faq, R.id.llMyproblem);
		ListView replies = ((PullToRefreshListView) again.findViewById(R.id.activity_suggestion_replay_listview)).getRefreshableView();
		AppFlow.until("the reply", () -> replies.getAdapter().getCount() > replies.getHeaderViewsCount() + replies.getFooterViewsCount());
		// endsWith allows for text the row puts in front of the reply.
		assertTrue(rowText(replies, 0, R.id.suggestion_item_replay_text).endsWith("已修复，请更新后再试"));
	}

	/** The FAQ, its first article loaded into the page template, and the page's bridge. */
	private static AskedQuestionsDetailActivity.JavascriptInterface firstArticle() throws Exception {
		Activity faq = row(me(), R.id.activity_usercenter_commonquestion_relativelayout);
		ListView list = faq.findViewById(R.id.lvList);
		// Waits until the adapter is set and holds exactly the three questions the fresh server
		// provides.
		AppFlow.until("the questions", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("如何成为认证老师？", rowText(list, 0, R.id.tvTitle));
		// Clicking position 0 opens the first question's article.
		list.performItemClick(null, 0, 0);
		Activity article = AppFlow.follow("the article");
		WebView web = article.findViewById(R.id.fragment_newsdetail_webview);
		String page = "file:///android_asset/newsdetail/askedquestionsdetail.html";
		// The article loads a bundled HTML template, and the loaded URL is polled until it is that
		// asset.
		AppFlow.until("the article page", () -> page.equals(shadowOf(web).getLastLoadedUrl()));
		// Reads the whole template, using the \A delimiter, to confirm it pulls its content
		// through java2js.getNewsDetail. Robolectric runs no page script, so the tests call that
		// bridge method themselves.
		try (Scanner html = new Scanner(article.getAssets().open("newsdetail/askedquestionsdetail.html"), "UTF-8")) {
			assertTrue(html.useDelimiter("\\A").next().contains("java2js.getNewsDetail()"));
		}
		// The object registered under the name java2js is the app's bridge; the cast fixes its
		// type.
		return (AskedQuestionsDetailActivity.JavascriptInterface) shadowOf(web).getJavascriptInterface("java2js");
	}

	@Test
	public void faqListAndArticle() throws Exception {
		// The article comes back as JSON text, so its fields are matched as substrings.
		String news = firstArticle().getNewsDetail();
		assertTrue(news.contains("\"title\":\"如何成为认证老师？\""));
		assertTrue(news.contains("三步"));
	}

	@Test
	public void termsOfService() throws Exception {
		Activity terms = row(me(), R.id.activity_usercenter_teacherterm_relativelayout);
		AppFlow.until("the terms", () -> text(terms, R.id.activity_term_textview).startsWith("服务条款"));
	}

	@Test
	public void browserReadShareBookmark() throws Exception {
		Activity main = AppFlow.login(AppFlow.TEACHER, AppFlow.PASSWORD);
		String page = "http://bang.studyportal.example/";
		PushDataModel push = new PushDataModel();
		push.type = PushDataModel.PushDataTypeEnum.APP_URL.getValue();
		push.id = page;
		// the intent of a type 4 push notification, tapped
		AppFlow.open(new Intent(main, MainActivity.class).putExtra("PUSH_DATA_MODEL", push)
				.putExtra(Constant.IS_TURN_FROM_PUSH, true));
		Activity browser = AppFlow.follow("the pushed page");
		WebView web = browser.findViewById(R.id.activity_browser_webview);
		// The browser loads the pushed id as its URL.
		assertEquals(page, shadowOf(web).getLastLoadedUrl());

		AppFlow.click(browser.findViewById(R.id.activity_browser_collection));
		// The bookmark answer arrives asynchronously, so the test waits for any toast before
		// checking its text.
		AppFlow.until("the bookmark answer", () -> AppFlow.toast() != null);
		assertEquals("收藏成功", AppFlow.toast());

		AppFlow.click(browser.findViewById(R.id.activity_browser_share));
		// The share intent is checked as started, with the page as SHARE_URL, without opening
		// ShareActivity.
		Intent share = AppFlow.nextStarted();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(page, share.getStringExtra(ShareActivity.SHARE_URL));
	}

	@Test
	public void articlePictureViewedAndSaved() throws Exception {
		// the reader taps the picture in the article
		firstArticle().openImage(new String[] { ARTICLE_PICTURE }, ARTICLE_PICTURE);
		Activity viewer = AppFlow.follow("the picture viewer");
		// The progress bar is looked up anew on each poll, because it may not exist yet; once it
		// is GONE, the picture has finished loading.
		AppFlow.until("the picture", () -> viewer.findViewById(R.id.showimageview_progressbar) != null
				&& viewer.findViewById(R.id.showimageview_progressbar).getVisibility() == View.GONE);
		// The tip layout must stay hidden once the picture is shown.
		assertEquals(View.GONE, viewer.findViewById(R.id.showimageview_tipclick_layout).getVisibility());

		// External storage is marked mounted before the click, so the save has somewhere to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppFlow.click(viewer.findViewById(R.id.showimageactivity_savebutton));
		AppFlow.until("the picture saved", () -> AppFlow.toasted("图片已保存"));
		// The saved file keeps the picture's own name inside the pic folder on external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "muchong/pic/icon_192.png").exists());
	}
}
