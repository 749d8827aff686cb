/*
 * Walks logged-in teachers through the three certification screens reached from the home tab, and
 * through the school and major pickers those screens open. Local helpers wrap the moves that
 * repeat: opening the first step, going on through the title's right button, round-tripping a
 * field through the text editor, choosing dialog items and picking from grouped, categorised or
 * searched lists. Photos are made by writing real JPEG files where the camera, gallery or crop
 * would leave them, then handing results back to the screen with shadowOf(...).receiveResult.
 * Progress is read from the application's current user, whose state field reads "2", "3" and "4"
 * as the steps are saved. ApiServer.setAuthState lets a test begin at a later step.
 */
package com.garrora.kaoyanpro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrora.kaoyanpro.AppFlow;
import com.garrora.kaoyanpro.AppTestRunner;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.MajorModel;
import com.garrora.kaoyanpro.model.UniversityModel;
import com.garrora.kaoyanpro.model.UserBasicInfoModel;
import com.garrora.kaoyanpro.widget.UserAuthSelectImgView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.ApiServer;

/** The three certification steps and the school and major pickers. */
@RunWith(AppTestRunner.class)
public class CertificationTest {
	/**
	 * External storage is marked mounted before each test, since the photo flows write files to
	 * the output paths the screens hand out.
	 */
	@Before
	public void server() {
		AppFlow.freshServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static UserBasicInfoModel me() {
		return KYProApplication.getInstance().getCurUserBasicInfo();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Home's apply prompt or rate: the first certification step. */
	private static Activity stepOne(String name) throws Exception {
		Activity main = AppFlow.login(name, AppFlow.PASSWORD);
		Activity home = ProfileTest.tab(main, "homeTab");
		ProfileTest.drain();
		// The user "teacher2" is sent in through the home screen's apply prompt and any other user
		// through the username; either tap starts step one.
		ProfileTest.tap(home.findViewById("teacher2".equals(name) ? R.id.activity_home_askfor_img : R.id.activity_home_username));
		return AppFlow.open(AppFlow.nextStarted());
	}

	/** The title's next (or submit) button, then the screen it goes on to. */
	private static Activity next(Activity step) throws Exception {
		ProfileTest.drain();
		ProfileTest.tap(step.findViewById(R.id.widget_myapptitle_right_layout));
		return AppFlow.follow("the next step");
	}

	/** A field that opens the text editor: type and save there, hand the result back. */
	private static void edit(Activity step, int field, String value) throws Exception {
		ProfileTest.drain();
		ProfileTest.tap(step.findViewById(field));
		// The editor is started for a result, so the test opens it, saves there, and passes its
		// result code and intent back to the step by hand.
		Intent intent = shadowOf(step).getNextStartedActivityForResult().intent;
		Activity editor = AppFlow.open(intent);
		AppFlow.type(editor.findViewById(R.id.edittext_once), value);
		ProfileTest.tap(editor.findViewById(R.id.widget_myapptitle_right_layout));
		shadowOf(step).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	private static void choose(Activity step, int field, int item, Callable<Boolean> saved) throws Exception {
		ProfileTest.tap(step.findViewById(field));
		// The field tap shows an AlertDialog list; clickOnItem picks by index, and the Callable
		// tells when the pick has reached the user model.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		AppFlow.until("the pick saved", saved);
	}

	private static String name(Object model) throws Exception {
		// Reads a public field called name reflectively, so MajorModel, UniversityModel or any
		// model with such a field works; null gives "".
		return model == null ? "" : String.valueOf(model.getClass().getField("name").get(model));
	}

	/** Picks a child of the grouped list (province or major group) by its name. */
	private static void pickInGroups(Activity picker, int listId, String name) throws Exception {
		ExpandableListView list = picker.findViewById(listId);
		AppFlow.until("the list", () -> list.getExpandableListAdapter().getGroupCount() > 0);
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			// Each group is expanded before its children are looked up, because
			// getFlatListPosition only places children of expanded groups.
			list.expandGroup(g);
			for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
				if (list.getExpandableListAdapter().getChild(g, c) != null && name(list.getExpandableListAdapter().getChild(g, c)).equals(name)) {
					// With no header views, child 0 of group 1 after an expanded group 0 holding 3
					// children sits at flat position 5: group 0, its three children, group 1, then
					// this child.
					int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					ProfileTest.tap(null);
					list.performItemClick(null, pos, 0);
					return;
				}
			}
		}
		// Reached only when no child of any group has that name.
		throw new AssertionError("no " + name);
	}

	/** The title's search: type a word, pick the first answer. */
	private static void searchAndPick(Activity picker, int listId, String word) throws Exception {
		// The title's right button opens the search box on picker screens.
		ProfileTest.tap(picker.findViewById(R.id.widget_myapptitle_right_layout));
		AppFlow.type(picker.findViewById(R.id.customsearchview_contentedittext), word);
		ListView list = ((PullToRefreshListView) picker.findViewById(listId)).getRefreshableView();
		// Goes on once the adapter holds at least two rows past its header views.
		AppFlow.until("the answers", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);
		int pos = list.getHeaderViewsCount();
		// Rows that are neither MajorModel nor UniversityModel are stepped over, so the first real
		// answer is the one clicked.
		while (!(list.getAdapter().getItem(pos) instanceof MajorModel || list.getAdapter().getItem(pos) instanceof UniversityModel)) {
			pos++;
		}
		list.performItemClick(null, pos, 0);
	}

	private static Activity opened(Activity from) throws Exception {
		// Some screens open their picker with a plain start and others for a result, so the plain
		// start is checked first.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(from).getNextStartedActivityForResult().intent;
		}
		return AppFlow.open(intent);
	}

	private static void pickSchool(Activity step, int field, String name) throws Exception {
		ProfileTest.drain();
		ProfileTest.tap(step.findViewById(field));
		pickInGroups(opened(step), R.id.activity_searchuniversity_explandablelistview, name);
	}

	private static void pickMajor(Activity step, int field, String category, String name) throws Exception {
		ProfileTest.drain();
		ProfileTest.tap(step.findViewById(field));
		Activity categories = opened(step);
		// Majors are picked in two screens: a category list first, then a grouped list inside the
		// chosen category.
		ListView list = ((PullToRefreshListView) categories.findViewById(R.id.activity_marjorsubject_listview)).getRefreshableView();
		// Waits until at least one row lies beyond the header and footer views.
		AppFlow.until("the categories", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			// The first category whose name matches is clicked, and the rows after it are not
			// looked at.
			if (name(list.getAdapter().getItem(i)).equals(category)) {
				list.performItemClick(null, i, 0);
				break;
			}
		}
		pickInGroups(opened(categories), R.id.activity_searchmajor_explandablelistview, name);
	}

	/** A picture file as the camera or gallery leaves it. */
	private static File picture(String path) throws Exception {
		// Creates the parent folders, then writes an 80x60 bitmap as JPEG at quality 90, so the
		// screen finds a real image file at that path.
		File f = new File(path);
		f.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	private static void popupButton(int id) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(id).performClick();
	}

	@Test
	public void stepOneFilledAndAvatarGoOnToStepTwo() throws Exception {
		Activity base = stepOne("teacher2");
		// With nothing filled in, submitting is refused with the real-name tip followed by the
		// empty-field tip, so the real name is the first field checked.
		ProfileTest.tap(base.findViewById(R.id.widget_myapptitle_right_layout));
		assertEquals(base.getString(R.string.activity_authbase_realname_tip_string)
				+ base.getString(R.string.activity_authbase_nulltip_string), AppFlow.toast());

		edit(base, R.id.activity_authinfobase_realname, "李雷");
		// Item 1 of the education dialog is saved on the user model as "2".
		choose(base, R.id.activity_authinfobase_record, 1, () -> "2".equals(me().education));
		pickSchool(base, R.id.activity_authinfobase_mschool, "北京大学");
		// The school picked by name is saved as maschid "1" in ApiServer's data.
		AppFlow.until("the school saved", () -> "1".equals(me().maschid));
		pickMajor(base, R.id.activity_authinfobase_mspec, "工学", "软件工程");
		AppFlow.until("the major saved", () -> "100802".equals(me().maspeid));
		// Any year pick moves mayear off "0", which the wait uses as its sign.
		choose(base, R.id.activity_authinfobase_myear, 0, () -> !"0".equals(me().mayear));
		pickSchool(base, R.id.activity_authinfobase_bschool, "复旦大学");
		AppFlow.until("the school saved", () -> "3".equals(me().bsschid));
		edit(base, R.id.activity_authinfobase_bspec, "数学");
		choose(base, R.id.activity_authinfobase_byear, 4, () -> !"0".equals(me().bsyear));

		ProfileTest.drain();
		// Here the avatar comes from the gallery: an ACTION_PICK result with a file URI under the
		// cache directory, then a crop result with a 300x300 bitmap in "data".
		ProfileTest.tap(base.findViewById(R.id.activity_authinfobase_userheader));
		popupButton(R.id.btn_pick_photo);
		Intent pick = shadowOf(base).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File chosen = picture(base.getCacheDir() + "/gallery/a.jpg");
		shadowOf(base).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
		Intent crop = shadowOf(base).getNextStartedActivityForResult().intent;
		shadowOf(base).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		AppFlow.until("the avatar uploaded", () -> AppFlow.toasted("头像上传成功"));

		// Once step one is saved, state is "2", and the typed, chosen and picked values are on the
		// user model, including the bachelor major typed in the editor.
		Activity target = next(base);
		assertTrue(target instanceof UserAuthTargetActivity);
		assertEquals("2", me().state);
		assertEquals("李雷", me().realname);
		assertEquals("2", me().education);
		assertEquals("数学", me().bsspename);
	}

	@Test
	public void stepTwoChecksScoresThenSavesWhatICanTeach() throws Exception {
		// ApiServer puts user 10001 at state "2", so step one's next button goes straight on to
		// step two.
		ApiServer.setAuthState("10001", "2", null);
		Activity target = next(stepOne(AppFlow.TEACHER));
		// Emptying the master score makes submitting refuse with that field's name plus the
		// empty-field tip, and state stays "2".
		AppFlow.type(target.findViewById(R.id.activity_authinfotarget_masterscore), "");
		ProfileTest.tap(target.findViewById(R.id.widget_myapptitle_right_layout));
		assertEquals(target.getString(R.string.activity_authtarget_masterscore_string)
				+ target.getString(R.string.activity_authbase_nulltip_string), AppFlow.toast());
		assertEquals("2", me().state);

		AppFlow.type(target.findViewById(R.id.activity_authinfotarget_masterscore), "401");
		pickSchool(target, R.id.activity_authinfotarget_addshlayout, "复旦大学");
		Activity real = next(target);
		assertTrue(real instanceof UserAuthRealActivity);
		assertEquals("3", me().state);
		assertEquals("401", me().maexams);
		// Only the start of schid is checked, so ids after "1,2,3" do not fail the test.
		assertTrue(me().schid.startsWith("1,2,3"));
	}

	@Test
	public void stepThreeUploadsBothCardsAndSubmits() throws Exception {
		ApiServer.setAuthState("10001", "3", null);
		Activity real = next(next(stepOne(AppFlow.TEACHER)));
		// The same photo flow runs for the ID slot and the student-card slot: the add view opens a
		// popup, btn_reload then btn_take_photo, the test writes the camera's output file, and the
		// camera answers RESULT_OK with no intent.
		for (int slot : new int[] { R.id.activity_authreal_update_id_layout, R.id.activity_authreal_update_studentcard_layout }) {
			AppFlow.settle();
			ProfileTest.tap(null);
			ProfileTest.drain();
			real.findViewById(slot).findViewById(R.id.createthread_insertimg_add).performClick();
			popupButton(R.id.btn_reload);
			popupButton(R.id.btn_take_photo);
			Intent camera = shadowOf(real).getNextStartedActivityForResult().intent;
			Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			picture(out.getPath());
			shadowOf(real).receiveResult(camera, Activity.RESULT_OK, null);
		}
		// an upload answered with an empty body fails as a refused one does, and the next submit goes on
		ApiServer.answer("/teacher/user/addpic", "");
		ProfileTest.tap(real.findViewById(R.id.widget_myapptitle_right_layout));
		AppFlow.until("the failed upload", () -> AppFlow.toasted("上传失败"));
		// A null answer removes the empty-body override, so the next submit gets ApiServer's usual
		// reply.
		ApiServer.answer("/teacher/user/addpic", null);
		ProfileTest.tap(real.findViewById(R.id.widget_myapptitle_right_layout));
		AppFlow.until("the submission", () -> "4".equals(me().state));
		assertEquals(real.getString(R.string.activity_authreal_commit_success_string), AppFlow.toast());
		for (int slot : new int[] { R.id.activity_authreal_update_id_layout, R.id.activity_authreal_update_studentcard_layout }) {
			// the uploaded card, as the server serves it back
			UserAuthSelectImgView card = (UserAuthSelectImgView) ((LinearLayout) real.findViewById(slot)).getChildAt(0);
			AppFlow.until("the card from the server", () -> String.valueOf(card.getImageUrls()).startsWith("http://"));
		}
	}

	/** The screen made again while the camera was in front (Android let it go), then the camera's answer to it. */
	private static <T extends Activity> T photoAfterRecreation(ActivityController<T> screen) throws Exception {
		// The camera intent is taken before recreate, and its output file is written first, so the
		// new instance has to find the photo on its own.
		Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		picture(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		screen.recreate();
		AppFlow.settle();
		// The request code comes from the screen class's static TAKE_PICTURE, and onActivityResult
		// is called by reflection on the new instance with a null intent, as the camera would
		// answer the recreated screen.
		int takePicture = ReflectionHelpers.getStaticField(screen.get().getClass(), "TAKE_PICTURE");
		ReflectionHelpers.callInstanceMethod(screen.get(), "onActivityResult", ClassParameter.from(int.class, takePicture),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
		return screen.get();
	}

	// a photo taken while the screen was made again behind the camera still reaches the avatar's crop and the card
	@Test
	public void photoKeptWhenScreenRecreatedBehindCamera() throws Exception {
		ApiServer.setAuthState("10001", "3", null);
		Activity base = stepOne(AppFlow.TEACHER);
		// A second instance of step one is built from the same intent, through a controller so the
		// test can drive recreate.
		ActivityController<UserAuthBaseActivity> one = Robolectric.buildActivity(UserAuthBaseActivity.class, base.getIntent()).setup();
		AppFlow.settle();
		ProfileTest.drain();
		ProfileTest.tap(one.get().findViewById(R.id.activity_authinfobase_userheader));
		popupButton(R.id.btn_take_photo);
		Intent crop = shadowOf(photoAfterRecreation(one)).getNextStartedActivityForResult().intent;
		// The crop must start on the photo file, which is non-empty.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertTrue(new File(crop.getData().getPath()).length() > 0);

		ActivityController<UserAuthRealActivity> screen = Robolectric.buildActivity(UserAuthRealActivity.class,
				next(next(base)).getIntent()).setup();
		AppFlow.settle();
		ProfileTest.tap(null);
		ProfileTest.drain();
		screen.get().findViewById(R.id.activity_authreal_update_studentcard_layout).findViewById(R.id.createthread_insertimg_add).performClick();
		popupButton(R.id.btn_reload);
		popupButton(R.id.btn_take_photo);
		// peek leaves the camera intent queued for photoAfterRecreation; the output path is kept
		// to compare with the card afterwards.
		String photo = ((Uri) shadowOf(screen.get()).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		photoAfterRecreation(screen);
		UserAuthSelectImgView card = (UserAuthSelectImgView) ((LinearLayout) screen.get()
				.findViewById(R.id.activity_authreal_update_studentcard_layout)).getChildAt(0);
		// After recreation the student card shows the local photo path that was taken before it.
		assertEquals(photo, card.getImageUrls());
	}

	@Test
	public void universityFoundBySearch() throws Exception {
		Activity base = stepOne("teacher2");
		ProfileTest.drain();
		ProfileTest.tap(base.findViewById(R.id.activity_authinfobase_bschool));
		// The first answer for "南京" is saved as bsschid "5", and its name is shown on the field.
		searchAndPick(opened(base), R.id.activity_searchuniversity_listview, "南京");
		AppFlow.until("the school saved", () -> "5".equals(me().bsschid));
		assertEquals("南京大学", text(base, R.id.activity_authinfobase_bschool));

		// the bachelor's search left without a choice: the master's school chosen next is the master's alone
		ProfileTest.drain();
		ProfileTest.tap(base.findViewById(R.id.activity_authinfobase_bschool));
		// The bachelor's picker is closed without a choice; the master's school picked next must
		// not land on the bachelor field.
		opened(base).finish();
		pickSchool(base, R.id.activity_authinfobase_mschool, "北京大学");
		AppFlow.until("the school saved", () -> "1".equals(me().maschid));
		assertEquals("5", me().bsschid);
		assertEquals("南京大学", text(base, R.id.activity_authinfobase_bschool));
	}

	@Test
	public void majorFoundBySearch() throws Exception {
		Activity base = stepOne("teacher2");
		ProfileTest.drain();
		ProfileTest.tap(base.findViewById(R.id.activity_authinfobase_mspec));
		searchAndPick(opened(base), R.id.activity_searchmajor_listview, "金融");
		AppFlow.until("the major saved", () -> "100202".equals(me().maspeid));
		assertEquals("金融学", text(base, R.id.activity_authinfobase_mspec));
	}
}
