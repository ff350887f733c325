/*
 * Drives course 1's details screen against the test server. It logs in, taps the indicator tabs
 * and reads the rows each fragment fills. It then follows a lesson into the paged courseware
 * viewer and a catalog entry into PDFAct's download. Some tests edit the server data under its
 * lock before the screen asks for it, which shows that the UI follows the reply. Every helper
 * polls through waitFor, which idles the main looper, because fragments and replies arrive
 * asynchronously.
 */
package com.gallalio.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalio.ServerTest;
import com.gallalio.elication.CourseWareDetailActivity;
import com.gallalio.elication.R;
import com.gallalio.entity.CourseKe;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.pririlor.fragment.AnpaiFragment;
import com.pririlor.fragment.JianjieFragment;
import com.pririlor.fragment.LookCoursewareFragment;
import com.pririlor.fragment.MuluFragment;
import com.pririlor.fragment.TaskFragment;
import com.pririlor.fragment.TotalFragment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8, 9 and 10: a course's details and tabs, its courseware pages and its courseware files. */
public class CourseDetailsActivityTest extends ServerTest {

	/**
	 * Base of the file URLs the server returns; the page and file assertions build on it.
	 */
	private static final String FILES = "https://m.cloudclass.example/files/";

	/** Opens course 1 as the in-progress list's tap does. */
	private CourseDetailsActivity open() throws Exception {
		// Logging in first stores the token that the screen's requests carry.
		login("stu1", "12345678");
		Intent intent = new Intent(context, CourseDetailsActivity.class).putExtra("courseId", "1")
				.putExtra("courseName", "发动机的维修与保养").putExtra("pic", FILES + "cover.png").putExtra("type", "run");
		// setup() drives the activity through to resumed, so loading has already begun when this
		// returns.
		return Robolectric.buildActivity(CourseDetailsActivity.class, intent).setup().get();
	}

	/** Taps tab i of the indicator and returns that page's view once made. */
	private static View tab(final FragmentActivity activity, int i, final Class<? extends Fragment> cls) {
		// The indicator's first child holds one view per tab, so child i is tab i.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
		tabs.getChildAt(i).performClick();
		// Index 0 is enough here because each tab uses a different fragment class.
		return fragmentView(activity, cls, 0);
	}

	/** The view of the n-th fragment of this class in the activity, once made. */
	private static View fragmentView(final FragmentActivity activity, final Class<? extends Fragment> cls, final int n) {
		// The one-element array lets the lambda pass its match out, since a lambda can capture
		// only effectively final locals.
		final View[] found = new View[1];
		waitFor(cls.getSimpleName(), () -> {
			List<View> views = new ArrayList<View>();
			for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
				// The class must match exactly, not through instanceof, and only fragments that
				// already have a view count; the list is rebuilt on each poll because pages can
				// appear between polls.
				if (f.getClass() == cls && f.getView() != null) {
					views.add(f.getView());
				}
			}
			// With n = 2 this waits until at least three such fragments have views, and takes the
			// third in fragment manager order.
			found[0] = views.size() > n ? views.get(n) : null;
			return found[0] != null;
		});
		return found[0];
	}

	private static List<String> rows(ListView lv, int textId) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		// Visits only data rows, starting after the header views and stopping before the footer
		// views; a null adapter gives an empty list.
		for (int i = lv.getHeaderViewsCount(); a != null && i < a.getCount() - lv.getFooterViewsCount(); i++) {
			// Each row is inflated fresh with no recycled view, so its text comes from the
			// adapter's current data.
			TextView tv = (TextView) a.getView(i, null, lv).findViewById(textId);
			// Hidden text views are skipped, which lets one adapter serve both chapter rows and
			// courseware rows; the catalog's 2 chapters plus 3 coursewares make its 5 rows.
			if (tv.getVisibility() == View.VISIBLE) {
				out.add(tv.getText().toString());
			}
		}
		return out;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void job8_headerAndFiveTabsFilledFromServer() throws Exception {
		// Edits are made under the data object's lock because the server can read it while the
		// test runs.
		synchronized (server.data()) {
			// Renaming course 1 before opening it proves that the header and intro come from the
			// reply and not from the intent's courseName extra.
			server.data().getAsJsonArray("courses").get(0).getAsJsonObject().addProperty("courseName", "发动机维修(新版)");
		}
		CourseDetailsActivity activity = open();
		// The title changes only after the reply arrives, so the test polls instead of asserting
		// at once.
		waitFor("header", () -> text(activity.getWindow().getDecorView(), R.id.tv_title).equals("发动机维修(新版)"));

		final View intro = tab(activity, 0, JianjieFragment.class);
		// The lesson count is taken as the sign that the intro reply has been applied before the
		// other fields are read.
		waitFor("intro", () -> text(intro, R.id.tv_courseNum).equals("3个课次"));
		assertEquals("发动机维修(新版)", text(intro, R.id.tv_courseName));
		assertEquals("李华", text(intro, R.id.tv_courseTeacher));
		assertEquals("考试", text(intro, R.id.tv_examTypeName));

		final ListView catalog = (ListView) tab(activity, 1, MuluFragment.class).findViewById(R.id.lv_mulu);
		waitFor("catalog", () -> rows(catalog, R.id.tv_mulu_chapter).size() == 2);
		assertEquals(Arrays.asList("第一章 发动机概述", "第二章 日常保养"), rows(catalog, R.id.tv_mulu_chapter));
		assertEquals(Arrays.asList("发动机概述讲义", "保养要点", "保养流程讲义"), rows(catalog, R.id.tv_mulu_courseware));

		final ListView tasks = (ListView) tab(activity, 2, TaskFragment.class).findViewById(R.id.lv_task);
		// Eight task rows; rows 0 and 3 spot-check their order.
		waitFor("tasks", () -> rows(tasks, R.id.tv_task_name).size() == 8);
		assertEquals("单元练习一", rows(tasks, R.id.tv_task_name).get(0));
		assertEquals("期中考试", rows(tasks, R.id.tv_task_name).get(3));

		final ListView lessons = (ListView) tab(activity, 3, AnpaiFragment.class).findViewById(R.id.lv_anpai);
		waitFor("arrangement", () -> rows(lessons, R.id.class_name).size() == 3);
		assertEquals(Arrays.asList("本学期第1节课", "本学期第2节课", "本学期第3节课"), rows(lessons, R.id.class_name));
		// Each arrangement row shows the date and the start and end times in one string.
		assertEquals("2026-09-07 08:00-09:40", rows(lessons, R.id.class_time).get(0));
		assertEquals("5号楼7301教室", rows(lessons, R.id.tv_address).get(0));

		final View grades = tab(activity, 4, TotalFragment.class);
		waitFor("grade", () -> text(grades, R.id.tv_total_grade).equals("65"));
	}

	/** Taps arrangement row i of course 1 and returns the intent it starts. */
	private Intent tapLesson(int i) throws Exception {
		// Each call opens a new details screen, logging in again first.
		CourseDetailsActivity activity = open();
		final ListView lessons = (ListView) tab(activity, 3, AnpaiFragment.class).findViewById(R.id.lv_anpai);
		waitFor("arrangement", () -> rows(lessons, R.id.class_name).size() == 3);
		// The click goes to the inner view of a freshly built row rather than through
		// performItemClick, so it depends on the listener the adapter attaches to that view.
		lessons.getAdapter().getView(lessons.getHeaderViewsCount() + i, null, lessons).findViewById(R.id.ll).performClick();
		// getNextStartedActivity also takes the intent off the queue, so a second call would
		// return the next one.
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * page is a zero-based fragment index; waits until that page's WebView has been given a URL,
	 * then returns the URL.
	 */
	private static String loaded(CourseWareDetailActivity activity, final int page) {
		final WebView web = (WebView) fragmentView(activity, LookCoursewareFragment.class, page).findViewById(R.id.webView);
		waitFor("page " + (page + 1), () -> shadowOf(web).getLastLoadedUrl() != null);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void job9_lessonOpensEachCoursewarePage() throws Exception {
		Intent intent = tapLesson(0);
		assertEquals(CourseWareDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("发动机的维修与保养", intent.getStringExtra("courseName"));
		// Lesson 0 carries its courseware, pid 101 with 3 pages, as a Serializable extra.
		CourseKe.HashMapList course = (CourseKe.HashMapList) intent.getSerializableExtra("course");
		assertEquals(101, course.getPid());
		assertEquals(3, course.getPageCount());

		// The viewer is built from the very intent the tap started, and takes its title from the
		// courseName extra.
		CourseWareDetailActivity pages = Robolectric.buildActivity(CourseWareDetailActivity.class, intent).setup().get();
		assertEquals("发动机的维修与保养", text(pages.getWindow().getDecorView(), R.id.tv_courseware_title));
		assertEquals(FILES + "page1.png", loaded(pages, 0));
		// Page 2 loads without the pager moving, but page 3 needs setCurrentItem(2) first, because
		// the pager makes views only for the current page and the pages next to it.
		assertEquals(FILES + "page2.png", loaded(pages, 1));
		((ViewPager) pages.findViewById(R.id.vp_courseware)).setCurrentItem(2);
		assertEquals(FILES + "page3.png", loaded(pages, 2));
	}

	@Test
	public void courseware_pageGoneFromServerToastsItsMessage() throws Exception {
		// Lesson 1 opens courseware pid 102, and its second server page is removed after the
		// intent is taken but before the viewer opens.
		Intent intent = tapLesson(1);
		synchronized (server.data()) {
			for (JsonElement e : server.data().getAsJsonArray("coursewares")) {
				if (e.getAsJsonObject().get("pid").getAsInt() == 102) {
					e.getAsJsonObject().getAsJsonArray("pages").remove(1);
				}
			}
		}
		CourseWareDetailActivity pages = Robolectric.buildActivity(CourseWareDetailActivity.class, intent).setup().get();
		assertEquals(FILES + "page2.png", loaded(pages, 0));
		// The missing page is reported by a toast that gives its 1-based number, and its WebView
		// never receives a URL.
		waitFor("toast", () -> "该课件没有第2页".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf((WebView) fragmentView(pages, LookCoursewareFragment.class, 1).findViewById(R.id.webView))
				.getLastLoadedUrl());
	}

	/** Taps catalog row i of course 1 and starts the PDFAct it asks for. */
	private PDFAct openFile(int i) throws Exception {
		CourseDetailsActivity activity = open();
		final ListView catalog = (ListView) tab(activity, 1, MuluFragment.class).findViewById(R.id.lv_mulu);
		// Five rows in total: two chapters and three coursewares, so row positions mix both kinds.
		waitFor("catalog", () -> catalog.getAdapter().getCount() == 5);
		// In this data position 1 gives the pdf and position 3 gives the text file, as the tests
		// below rely on.
		catalog.performItemClick(null, i, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PDFAct.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PDFAct.class, intent).setup().get();
	}

	@Test
	public void job10_coursewareFileDownloadedThenShownOrHandedOn() throws Exception {
		final PDFAct pdf = openFile(1);
		final View view = pdf.findViewById(R.id.pdf);
		// PDFAct sets the pdf view's content description to the file name once it shows the file.
		waitFor("pdf shown", () -> "engine-intro.pdf".equals(view.getContentDescription()));
		File saved = new File(Environment.getExternalStorageDirectory(), "engine-intro.pdf");
		// The copy is saved in the root of external storage under the file's own name, and must
		// match the served bytes exactly.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/engine-intro.pdf")), Files.readAllBytes(saved.toPath()));
		// SDK 35: no CheckDataActivity
		assertNull(shadowOf(pdf).getNextStartedActivity());

		final PDFAct txt = openFile(3);
		// A file that is not a pdf is downloaded and then handed on with a view intent that
		// carries a FileProvider content URI and the MIME type from its extension.
		waitFor("view intent", () -> shadowOf(txt).peekNextStartedActivity() != null);
		Intent view2 = shadowOf(txt).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view2.getAction());
		assertEquals("text/plain", view2.getType());
		assertEquals("content://com.gallalio.elication.fileprovider/external/engine-notes.txt", view2.getData().toString());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/engine-notes.txt")),
				Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "engine-notes.txt").toPath()));

		// The type comes from the file name's last dot, before any query.
		synchronized (server.data()) {
			// Catalog entry 0 of chapter 0 is the row at position 1, and the query string added to
			// its name must still give the pdf view and the bare file name.
			server.data().getAsJsonArray("catalogs").get(0).getAsJsonObject().getAsJsonArray("coursewares")
					.get(0).getAsJsonObject().addProperty("file", "engine-intro.pdf?v=2");
		}
		final View query = openFile(1).findViewById(R.id.pdf);
		waitFor("pdf behind a query shown", () -> "engine-intro.pdf".equals(query.getContentDescription()));
	}

	@Test
	public void coursewareFile_missingOnServerOrNoLinkToasts() throws Exception {
		synchronized (server.data()) {
			JsonArray wares = server.data().getAsJsonArray("catalogs").get(0).getAsJsonObject().getAsJsonArray("coursewares");
			// The first courseware now points at a file the server lacks, so the download fails.
			wares.get(0).getAsJsonObject().addProperty("file", "gone.pdf");
		}
		openFile(1);
		waitFor("failure toast", () -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast()));

		// With no URL extra at all, PDFAct toasts during setup, so the check needs no wait.
		Robolectric.buildActivity(PDFAct.class, new Intent(context, PDFAct.class)).setup();
		assertEquals("文件链接有问题", ShadowToast.getTextOfLatestToast());
	}

	/** CheckDataActivity (old Android): a failed download says so; a screen left before the reply shows nothing. */
	@Test
	public void checkData_failureToasts_leftScreenShowsNothing() throws Exception {
		// Opened directly with the URL of a file the server lacks.
		Robolectric.buildActivity(CheckDataActivity.class, new Intent().putExtra("url", FILES + "gone.pdf")).setup();
		waitFor("failure toast", () -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast()));

		// Reset so the count below sees only toasts from the second screen.
		ShadowToast.reset();
		// Created only, then left at once through its back button, so the download is still
		// running while the screen finishes.
		CheckDataActivity left = Robolectric.buildActivity(CheckDataActivity.class,
				new Intent().putExtra("url", FILES + "engine-notes.txt")).create().get();
		left.findViewById(R.id.iv_back).performClick();
		long size = Files.size(Paths.get("stubs/server/files/engine-notes.txt"));
		File saved = new File(Environment.getExternalStorageDirectory(), "engine-notes.txt");
		// The saved file reaching the served size shows that the download completed even though
		// the screen was left.
		waitFor("the download", () -> saved.length() == size);
		// A further second of looper polling lets any completion message arrive before the test
		// asserts that no toast or dialog appeared.
		long end = System.currentTimeMillis() + 1000;
		waitFor("its messages", () -> System.currentTimeMillis() > end);
		assertEquals(0, ShadowToast.shownToastCount());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
