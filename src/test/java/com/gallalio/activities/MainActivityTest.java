/*
 * Drives the main screen under Robolectric after logging in as stu1 against the ServerTest server,
 * and checks its three tabs, the running and finished course lists, and the two schedule weeks.
 * start builds MainActivity through setup and keeps it in main, so tab and page only work after
 * start has run. tab reads the fragment in the fl_main container, page searches that tab's child
 * fragments for one of the wanted class whose view exists, and rows reads list texts through the
 * adapter rather than from on-screen children. Each test waits with waitFor on data the server
 * supplies before asserting on it.
 */
package com.gallalio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalio.ServerTest;
import com.gallalio.elication.R;
import com.pririlor.fragment.ClassSchedualFragment;
import com.pririlor.fragment.CourseFragment;
import com.pririlor.fragment.EndCourseFragment;
import com.pririlor.fragment.MsgFragment;
import com.pririlor.fragment.NextClassFragment;
import com.pririlor.fragment.RunCourseFragment;
import com.pririlor.fragment.ThisClassFragment;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 6, 7 and 11: the main screen's tabs, the course lists (search, paging, tap) and the week schedule. */
public class MainActivityTest extends ServerTest {

	/**
	 * Set by start; while null, tab and page throw a NullPointerException.
	 */
	private MainActivity main;

	/**
	 * Logs in before building, so the activity starts with a stored session; setup takes it
	 * through create, start and resume.
	 */
	private MainActivity start() throws Exception {
		login("stu1", "12345678");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return main;
	}

	/**
	 * The fragment the bottom tabs last put in fl_main; findFragmentById gives null if none is
	 * attached yet.
	 */
	private Fragment tab() {
		return main.getSupportFragmentManager().findFragmentById(R.id.fl_main);
	}

	/** The page of the given class inside the current tab, once its ViewPager has made it. */
	private View page(final Class<? extends Fragment> cls) {
		// A one-slot array lets the lambda, which may only capture effectively final locals, hand
		// the match back out.
		final Fragment[] found = new Fragment[1];
		waitFor(cls.getSimpleName(), () -> {
			for (Fragment f : tab().getChildFragmentManager().getFragments()) {
				// The class must match exactly, not by instanceof, and the view must exist,
				// because a ViewPager can hold a page fragment whose view is not yet created.
				if (f.getClass() == cls && f.getView() != null) {
					found[0] = f;
				}
			}
			return found[0] != null;
		});
		// Not null here, because waitFor returned only after the condition found a match.
		return found[0].getView();
	}

	/** The texts of view textId in every data row of the list (header and footer rows left out). */
	private static List<String> rows(ListView lv, int textId) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		// Reads positions from the header count up to the count less the footers, building each
		// row with a fresh getView so rows off screen are read too. Example: one header, 20
		// courses and one footer give 22 entries, and positions 1 to 20 are read. A null adapter
		// yields an empty list, so a waitFor can poll before the list is bound.
		for (int i = lv.getHeaderViewsCount(); a != null && i < a.getCount() - lv.getFooterViewsCount(); i++) {
			out.add(((TextView) a.getView(i, null, lv).findViewById(textId)).getText().toString());
		}
		return out;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private void search(View list, String name) {
		((EditText) list.findViewById(R.id.edt_class_name)).setText(name);
		list.findViewById(R.id.tv_query).performClick();
	}

	private void waitRows(final ListView lv, final int n) {
		// Waits for exactly n rows; more or fewer keeps it waiting.
		waitFor(n + " rows", () -> rows(lv, R.id.tv_item_course_name).size() == n);
	}

	@Test
	public void job6_threeTabsShowTheirFragments() throws Exception {
		start();
		assertTrue(tab() instanceof CourseFragment);
		final View run = page(RunCourseFragment.class);
		// The running list fills only after the server answers, so its row count is awaited.
		waitFor("course list", () -> rows((ListView) run.findViewById(R.id.lv_fr_run), R.id.tv_item_course_name).size() > 0);

		// The radio button swaps tabs, and the new fragment appears later, hence the waitFor on
		// the tab's type.
		main.findViewById(R.id.rb_main_schedule).performClick();
		waitFor("schedule", () -> tab() instanceof ClassSchedualFragment);
		final View week = page(ThisClassFragment.class);
		// The first date label must read this week's Monday in LocalDate's yyyy-MM-dd form.
		waitFor("dates", () -> text(week, R.id.tv_monday_time).equals(LocalDate.now().with(DayOfWeek.MONDAY).toString()));

		main.findViewById(R.id.rb_main_me).performClick();
		waitFor("me", () -> tab() instanceof MsgFragment);
		// The profile fields come from the server; tv_class is read directly once the name has
		// appeared.
		waitFor("name", () -> text(tab().getView(), R.id.user_name).equals("张晓明"));
		assertEquals("汽修2301班", text(tab().getView(), R.id.tv_class));
	}

	@Test
	public void job7_coursesListedPagedSearchedAndOpened() throws Exception {
		start();
		View run = page(RunCourseFragment.class);
		ListView lv = (ListView) run.findViewById(R.id.lv_fr_run);
		// The first page holds 20 courses.
		waitRows(lv, 20);
		assertEquals("发动机的维修与保养", rows(lv, R.id.tv_item_course_name).get(0));
		assertEquals("李华", rows(lv, R.id.tv_item_course_teacher).get(0));
		// The finished courses sit on another page of the same pager and reuse the list id
		// lv_fr_run.
		ListView ended = (ListView) page(EndCourseFragment.class).findViewById(R.id.lv_fr_run);
		waitRows(ended, 3);
		assertEquals(Arrays.asList("高等数学", "大学英语", "汽车机械基础"), rows(ended, R.id.tv_item_course_name));

		// load more: the footer's tap, then the 2 s delay, fetches page 2
		lv.findViewById(R.id.xlistview_footer_hint_textview).performClick();
		// Advancing the looper clock by 2000 ms lets the delayed page-2 request go out; page 2
		// adds two rows, taking 20 to 22.
		idleFor(2000);
		waitRows(lv, 22);
		assertEquals("职业素养", rows(lv, R.id.tv_item_course_name).get(21));

		// the header row makes positions one ahead
		lv.performItemClick(null, 1, 0);
		// Position 1 is therefore the first course, and the intent carries its id, name, list type
		// and cover URL as string extras.
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(CourseDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1", details.getStringExtra("courseId"));
		assertEquals("发动机的维修与保养", details.getStringExtra("courseName"));
		assertEquals("run", details.getStringExtra("type"));
		assertEquals("https://m.cloudclass.example/files/cover.png", details.getStringExtra("pic"));

		// A search replaces the rows instead of appending them: 22 rows become the 3 matches.
		search(run, "发动机");
		waitRows(lv, 3);
		assertEquals(Arrays.asList("发动机的维修与保养", "发动机电控技术", "发动机拆装实训"), rows(lv, R.id.tv_item_course_name));
	}
	@Test
	public void courseList_lastPageEndsLoadMore_searchFiltersFromPageOne() throws Exception {
		start();
		View run = page(RunCourseFragment.class);
		ListView lv = (ListView) run.findViewById(R.id.lv_fr_run);
		View footer = lv.findViewById(R.id.xlistview_footer_hint_textview);
		waitRows(lv, 20);
		// While more pages remain the footer hint is visible; after page 2 it is GONE, so loading
		// more is off.
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		idleFor(2000);
		waitRows(lv, 22);
		assertEquals(View.GONE, footer.getVisibility());

		// A three-row search result keeps the footer hidden.
		search(run, "发动机");
		waitRows(lv, 3);
		assertEquals(View.GONE, footer.getVisibility());
		search(run, "无此课程");
		// A search with no match hides the list and shows the reminder image instead.
		waitFor("no-result reminder", () -> run.findViewById(R.id.iv_remind_re).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, lv.getVisibility());
		// An empty search brings back page one: 20 rows, the list shown, the reminder hidden and
		// the footer back, so loading more is on again.
		search(run, "");
		waitRows(lv, 20);
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(View.GONE, run.findViewById(R.id.iv_remind_re).getVisibility());
		assertEquals(View.VISIBLE, footer.getVisibility());
	}

	@Test
	public void courseTap_finishedListPassesEnd_noCoverPassesDefault() throws Exception {
		start();
		ListView ended = (ListView) page(EndCourseFragment.class).findViewById(R.id.lv_fr_run);
		ListView lv = (ListView) page(RunCourseFragment.class).findViewById(R.id.lv_fr_run);
		waitRows(ended, 3);
		waitRows(lv, 20);
		// Position 1 of the finished list is its first course, id 23, and its type extra is end
		// instead of run.
		ended.performItemClick(null, 1, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("23", intent.getStringExtra("courseId"));
		assertEquals("end", intent.getStringExtra("type"));
		// Position 3 is the third running course, which has no cover, so pic carries a fixed
		// default image URL.
		lv.performItemClick(null, 3, 0);
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals("汽车底盘构造", intent.getStringExtra("courseName"));
		assertEquals("http://static.courseapp.example/img/fengmian.png", intent.getStringExtra("pic"));
	}

	@Test
	public void job11_weekScheduleShowsEachDayThisWeekAndNext() throws Exception {
		start();
		// The server data is locked while it is changed, as every helper does when reading it;
		// slot 1's room is cleared before the schedule tab asks for it.
		synchronized (server.data()) {
			server.data().getAsJsonArray("slots").get(1).getAsJsonObject().addProperty("courseAddress", "");
		}
		main.findViewById(R.id.rb_main_schedule).performClick();
		waitFor("schedule", () -> tab() instanceof ClassSchedualFragment);
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
		final View week = page(ThisClassFragment.class);
		waitFor("this week", () -> text(week, R.id.tv_monday_time).equals(monday.toString()));
		// Label ids run Monday to Sunday, so index d matches monday.plusDays(d) for d from 0 to 6.
		int[] dates = { R.id.tv_monday_time, R.id.tv_tuesday_time, R.id.tv_wednesday_time, R.id.tv_thursday_time,
				R.id.tv_friday_time, R.id.tv_saturday_time, R.id.tv_sunday_time };
		for (int d = 0; d < 7; d++) {
			assertEquals(monday.plusDays(d).toString(), text(week, dates[d]));
		}
		ListView mon = (ListView) week.findViewById(R.id.list_monday);
		assertEquals(Arrays.asList("发动机的维修与保养", "汽车电工电子基础"), rows(mon, R.id.tv_anpai_item_name));
		assertEquals("08:00-09:40", rows(mon, R.id.tv_anpai_item_time).get(0));
		assertEquals("5号楼7301教室", rows(mon, R.id.tv_anpai_item_room1).get(0));
		assertEquals("李华", rows(mon, R.id.tv_anpai_item_teacher).get(0));
		// a row re-bound to a course without a room shows none
		View row = mon.getAdapter().getView(0, null, mon);
		// Passing row 0's view back in as the recycled view for position 1 checks that binding
		// clears the room text instead of keeping the old one.
		mon.getAdapter().getView(1, row, mon);
		assertEquals("", text(row, R.id.tv_anpai_item_room1));
		ListView thu = (ListView) week.findViewById(R.id.list_thursday);
		assertEquals(Arrays.asList("10:00-11:40"), rows(thu, R.id.tv_anpai_item_time));
		// a day without courses keeps one blank row
		assertEquals(Arrays.asList(""), rows((ListView) week.findViewById(R.id.list_saturday), R.id.tv_anpai_item_name));

		// rb_next turns the schedule pager to next week.
		main.findViewById(R.id.rb_next).performClick();
		final View next = page(NextClassFragment.class);
		// Next week's Sunday is this Monday plus 13 days: 7 to reach next Monday, then 6 more.
		waitFor("next week", () -> text(next, R.id.tv_sunday_time).equals(monday.plusDays(13).toString()));
		assertEquals(monday.plusDays(7).toString(), text(next, R.id.tv_monday_time));
		assertEquals(Arrays.asList("汽车文化"), rows((ListView) next.findViewById(R.id.list_friday), R.id.tv_anpai_item_name));
	}
}
