/*
 * Runs a logged-in student through course 1's task and grade tabs. Objective and subjective papers
 * are answered, submitted, refused or timed out, and the result screens and stored submissions are
 * checked. course builds CourseDetailsActivity on a pager tab, tapTask finds a task row by name
 * and returns the intent its tap started, and start builds the next screen from that intent after
 * checking its class, so each test chains screens by hand. pager and page wait for a paper's
 * questions and for each page's view, choose taps option rows, and submission and answers read
 * what the server stored for stu1.
 */
package com.gallalio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalio.ServerTest;
import com.gallalio.elication.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 16, 17, 18, 19: the task tab of a course, answering papers, and the results. */
public class TaskTest extends ServerTest {

	/**
	 * Set by course; tapTask reads its task list, so course must run first.
	 */
	private CourseDetailsActivity course;

	@Before
	public void logIn() throws Exception {
		login("stu1", "12345678");
	}

	/** Course 1's details as the course list starts them, on tab 2 (tasks) or 4 (grades). */
	private CourseDetailsActivity course(int tab) {
		// The same extras the course list puts on its intent, with type run.
		Intent intent = new Intent(context, CourseDetailsActivity.class).putExtra("courseId", "1")
				.putExtra("courseName", "发动机的维修与保养").putExtra("type", "run");
		course = Robolectric.buildActivity(CourseDetailsActivity.class, intent).setup().get();
		((ViewPager) course.findViewById(R.id.vp_task)).setCurrentItem(tab);
		return course;
	}

	/** Taps the task row showing that name and returns the intent it starts. */
	private Intent tapTask(String name) {
		ListView lv = (ListView) course.findViewById(R.id.lv_task);
		// Task rows arrive from the server, so the list is awaited before it is searched.
		waitFor("task rows", () -> lv.getAdapter().getCount() > 0);
		return tapRow(course, lv, R.id.tv_task_name, name);
	}

	private static Intent tapRow(Activity activity, ListView lv, int id, String text) {
		// Builds each row through the adapter and compares the text under id; the first match is
		// clicked, with its index as both position and id.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (text.equals(text(row, id))) {
				lv.performItemClick(row, i, i);
				return shadowOf(activity).getNextStartedActivity();
			}
		}
		// fail throws, so the null return is never reached; it only meets Java's rule that the
		// method returns a value.
		fail("no row " + text);
		return null;
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Checking the target class first gives a clear failure when a tap opened a different
		// screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent started(Activity activity) {
		Intent[] next = new Intent[1];
		// The assignment inside the condition keeps the intent, because each
		// getNextStartedActivity call removes it from the queue.
		waitFor("a started activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		// Searches from the decor view, so any view in the window is found.
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The pager waiting for its questions, on page 0. */
	private static ViewPager pager(Activity activity, int id) {
		ViewPager vp = (ViewPager) activity.findViewById(id);
		// The adapter is set once the paper has loaded; for an exam past its time it stays null,
		// as a test below shows.
		waitFor("the paper", () -> vp.getAdapter() != null);
		return vp;
	}

	/** Turns to that page and returns its question's view. */
	private static View page(ViewPager vp, int i) {
		vp.setCurrentItem(i);
		// The fragment from getItem(i) must have a view before the page can be read, so the wait
		// follows the page turn.
		waitFor("page " + i, () -> ((FragmentPagerAdapter) vp.getAdapter()).getItem(i).getView() != null);
		return ((FragmentPagerAdapter) vp.getAdapter()).getItem(i).getView();
	}

	/** Taps option rows of a TestFragment page (0 = A). */
	private static void choose(View question, int... options) {
		ListView lv = (ListView) question.findViewById(R.id.lv_test_option);
		for (int o : options) {
			// Options are tapped in the order given, so choose(q, 2, 0) taps C then A, and the
			// stored answer for that question is AC.
			lv.performItemClick(lv.getAdapter().getView(o, null, lv), o, o);
		}
	}

	/** The latest alert dialog of that screen, once it shows one. */
	private static AlertDialog dialog(Activity screen, String message) {
		AlertDialog dialog = dialogOn(screen);
		// isShowing is checked as well, because a dialog that has been dismissed can still be the
		// latest one.
		assertTrue(dialog.isShowing());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private static int seconds(TextView timer) {
		String[] t = timer.getText().toString().split(":");
		// Reads h:mm:ss text as seconds, e.g. 00:29:58 gives 0*3600 + 29*60 + 58 = 1798.
		return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
	}

	/** Taps a dialog button and lets its message run. */
	private static void tap(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// idleFor(0) advances no time but runs what is already due on the looper.
		idleFor(0);
	}

	private JsonObject submission(int taskId) {
		// Matches on both account name and task id; null means stu1 has nothing stored for that
		// task, which tests use to show that nothing was sent.
		for (JsonElement e : server.data().getAsJsonArray("submissions")) {
			JsonObject s = e.getAsJsonObject();
			if ("stu1".equals(s.get("accountName").getAsString()) && s.get("taskId").getAsInt() == taskId) {
				return s;
			}
		}
		return null;
	}

	private String answers(int taskId) {
		StringBuilder b = new StringBuilder();
		// Each answer is followed by a bar, e.g. B, AC and B give B|AC|B|; a missing submission
		// throws here.
		for (JsonElement e : submission(taskId).getAsJsonArray("answers")) {
			b.append(e.getAsJsonObject().get("answer").getAsString()).append('|');
		}
		return b.toString();
	}

	/** Answers P1's questions by option rows and submits; returns the TestResultActivity. */
	private TestResultActivity answerP1(int[] q1, int[] q2, int[] q3) {
		// Starts from the task list each time, so course(2) must have run.
		TestActivity test = start(TestActivity.class, tapTask("单元练习一"));
		ViewPager vp = pager(test, R.id.vp_test);
		choose(page(vp, 0), q1);
		choose(page(vp, 1), q2);
		choose(page(vp, 2), q3);
		test.findViewById(R.id.tv_test_send).performClick();
		SelectActivity select = start(SelectActivity.class, started(test));
		// A submit finishes the paper and opens SelectActivity, whose button leads to the result
		// screen.
		assertTrue(test.isFinishing());
		assertEquals("查看结果", text(select, R.id.tv_select));
		select.findViewById(R.id.tv_select).performClick();
		return start(TestResultActivity.class, shadowOf(select).getNextStartedActivity());
	}

	@Test
	public void job16_objectivePaperPagedSubmittedAndGraded() {
		course(2);
		Intent intent = tapTask("单元练习一");
		assertEquals("1", intent.getStringExtra("taskId"));
		// nosend is the flag of an objective paper that has not been submitted.
		assertEquals("nosend", intent.getStringExtra("flag"));
		TestActivity test = start(TestActivity.class, intent);
		ViewPager vp = pager(test, R.id.vp_test);
		assertEquals("发动机基础练习", text(test, R.id.tv_test_name));
		// This practice paper hides the timer; the exam test below finds it shown.
		assertEquals(View.GONE, test.findViewById(R.id.tv_test_activity_time).getVisibility());
		View q1 = page(vp, 0);
		assertEquals("1/3", text(q1, R.id.tv_test_fragment_num));
		assertEquals("1,四冲程发动机一个工作循环曲轴转几圈？", text(q1, R.id.tv_test_content));
		// Option index 1 is B.
		choose(q1, 1);
		View q2 = page(vp, 1);
		// Question 2's content is HTML, so it goes to the WebView and the text view is hidden.
		assertEquals(View.GONE, q2.findViewById(R.id.tv_test_content).getVisibility());
		assertEquals("<p>下列属于<b>润滑系统</b>部件的有：</p>",
				shadowOf((WebView) q2.findViewById(R.id.wv_test_content)).getLastLoadDataWithBaseURL().data);
		choose(q2, 2, 0);
		// The submit button is still hidden on the second page; it shows on the third and last.
		assertEquals(View.GONE, test.findViewById(R.id.tv_test_send).getVisibility());
		View q3 = page(vp, 2);
		assertEquals("3,机油应在发动机热车状态下立即检查油位。", text(q3, R.id.tv_test_content));
		choose(q3, 1);
		assertEquals(View.VISIBLE, test.findViewById(R.id.tv_test_send).getVisibility());
		test.findViewById(R.id.tv_test_send).performClick();

		SelectActivity select = start(SelectActivity.class, started(test));
		select.findViewById(R.id.tv_select).performClick();
		assertTrue(select.isFinishing());
		TestResultActivity result = start(TestResultActivity.class, shadowOf(select).getNextStartedActivity());
		// All three answers are right, giving full marks.
		assertEquals("得分：100 / 满分：100", text(result, R.id.tv_result_score));
		assertEquals("答对：3 / 总题数：3", text(result, R.id.tv_result_num));
		assertEquals("03", submission(1).get("status").getAsString());
		assertEquals("B|AC|B|", answers(1));
	}

	@Test
	public void objectiveGrading_wrongAndRightAnswersGiveTheServersScore() {
		course(2);
		// Only question 1 differs, A instead of B, so 2 of 3 are right and the server scores 60.
		TestResultActivity result = answerP1(new int[] { 0 }, new int[] { 0, 2 }, new int[] { 1 });
		assertEquals("A|AC|B|", answers(1));
		assertEquals("得分：60 / 满分：100", text(result, R.id.tv_result_score));
		assertEquals("答对：2 / 总题数：3", text(result, R.id.tv_result_num));
	}

	@Test
	public void objectiveUnansweredQuestion_refusedWithDialog() {
		course(2);
		// Each case leaves one page blank: pages 0 and 1 leave the last one, pages 0 and 2 leave
		// the middle one.
		int[][] answered = { { 0, 1 }, { 0, 2 } };
		for (int[] pages : answered) {
			TestActivity test = start(TestActivity.class, tapTask("单元练习一"));
			ViewPager vp = pager(test, R.id.vp_test);
			for (int p : pages) {
				choose(page(vp, p), 0);
			}
			// The last page is turned to so that the submit button shows even though a question is
			// blank.
			page(vp, 2);
			test.findViewById(R.id.tv_test_send).performClick();
			// Closing the dialog with its negative button must not submit.
			tap(dialog(test, "还有未做完的题,情做完后再提交."), AlertDialog.BUTTON_NEGATIVE);
			// A second of looper time lets any late submit appear before the checks that none
			// happened.
			idleFor(1000);
			assertNull(shadowOf(test).getNextStartedActivity());
			assertNull(submission(1));
			assertFalse(test.isFinishing());
		}
	}

	/** A submit that can't reach the server says so and keeps the paper open. */
	@Test
	public void papersSentWithTheServerDown_failureToasted() {
		course(2);
		TestActivity test = start(TestActivity.class, tapTask("单元练习一"));
		ViewPager vp = pager(test, R.id.vp_test);
		for (int p = 0; p < 3; p++) {
			choose(page(vp, p), 0);
		}
		// Both papers are filled while the server is up, so only the submits meet it stopped.
		SubjectTestActivity paper = start(SubjectTestActivity.class, tapTask("简答作业一"));
		ViewPager sp = pager(paper, R.id.vp_subject);
		for (int p = 0; p < 2; p++) {
			((EditText) page(sp, p).findViewById(R.id.et_subject_answer)).setText("答案");
		}
		// With the server stopped, each submit fails to connect and must leave its paper open with
		// a failure toast.
		server.stop();
		for (Activity a : new Activity[] { test, paper }) {
			ShadowToast.reset();
			a.findViewById(a == test ? R.id.tv_test_send : R.id.tv_subject_send).performClick();
			waitFor("the failure", () -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(a.isFinishing());
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void examCountsDownAndSubmitsWithoutResultScreen() {
		course(2);
		Intent intent = tapTask("期中考试");
		assertEquals("1", intent.getStringExtra("examType"));
		TestActivity test = start(TestActivity.class, intent);
		ViewPager vp = pager(test, R.id.vp_test);
		TextView timer = (TextView) test.findViewById(R.id.tv_test_activity_time);
		assertEquals(View.VISIBLE, timer.getVisibility());
		int left = seconds(timer);
		// The timer starts at or just below 1800 s, thirty minutes, with up to 10 s allowed to
		// have passed before it is read.
		assertTrue(left > 1790 && left <= 1800);
		// Sixty seconds of looper time must take exactly 60 off the display, e.g. 1798 becomes
		// 1738.
		idleFor(60000);
		assertEquals(left - 60, seconds(timer));
		choose(page(vp, 0), 1);
		choose(page(vp, 1), 0);
		test.findViewById(R.id.tv_test_send).performClick();
		SelectActivity select = start(SelectActivity.class, started(test));
		assertEquals("提交成功", text(select, R.id.tv_select));
		select.findViewById(R.id.tv_select).performClick();
		assertTrue(select.isFinishing());
		// An exam's SelectActivity closes without opening a result screen.
		assertNull(shadowOf(select).getNextStartedActivity());
		assertEquals("03", submission(4).get("status").getAsString());
	}

	/** The stand-in answers -88 for an exam past its time: at submit, and when the paper is opened. */
	@Test
	public void examPastItsTime_minus88DialogClosesThePaper() {
		course(2);
		Intent intent = tapTask("期中考试");
		TestActivity test = start(TestActivity.class, intent);
		ViewPager vp = pager(test, R.id.vp_test);
		choose(page(vp, 0), 1);
		choose(page(vp, 1), 1);
		synchronized (server.data()) {
			// Task index 3 is this exam; moving its end time into the past makes the server refuse
			// the submit.
			server.data().getAsJsonArray("tasks").get(3).getAsJsonObject().addProperty("examEndTime", "2020-01-01 00:00");
		}
		test.findViewById(R.id.tv_test_send).performClick();
		tap(dialog(test, "考试时间已结束"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(test.isFinishing());
		assertNull(shadowOf(test).getNextStartedActivity());
		// The refused exam stores nothing and opens nothing.
		assertNull(submission(4));

		// Reopening with the same intent shows the same dialog before any question is shown, so
		// the pager gets no adapter.
		TestActivity again = start(TestActivity.class, intent);
		AlertDialog ended = dialog(again, "考试时间已结束");
		assertNull(((ViewPager) again.findViewById(R.id.vp_test)).getAdapter());
		tap(ended, AlertDialog.BUTTON_POSITIVE);
		assertTrue(again.isFinishing());
	}

	@Test
	public void job17_subjectivePaperTypedSubmittedAndViewed() {
		course(2);
		Intent intent = tapTask("简答作业一");
		// The subjective paper's flag is noSend, with a capital S, unlike the objective paper's
		// nosend.
		assertEquals("noSend", intent.getStringExtra("flag"));
		SubjectTestActivity paper = start(SubjectTestActivity.class, intent);
		ViewPager vp = pager(paper, R.id.vp_subject);
		assertEquals("保养简答题", text(paper, R.id.tv_subject_name));
		View q1 = page(vp, 0);
		assertEquals("1/2", text(q1, R.id.tv_subject_num));
		assertEquals("1,简述更换机油的主要步骤。", text(q1, R.id.tv_subject_content));
		((EditText) q1.findViewById(R.id.et_subject_answer)).setText("放出旧机油，更换滤清器，加注新机油。");
		View q2 = page(vp, 1);
		// Line breaks inside the question text are dropped before comparing.
		assertEquals("2,说明空气滤清器堵塞对发动机的影响。", text(q2, R.id.tv_subject_content).replace("\n", ""));
		View send = paper.findViewById(R.id.tv_subject_send);
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();
		// Only the first answer has been typed, so the submit is refused.
		AlertDialog first = dialog(paper, "您还有未完成的试题，请做完后再提交");
		tap(first, AlertDialog.BUTTON_POSITIVE);
		assertFalse(first.isShowing());
		send.performClick();
		// The second refused submit shows a new dialog instead of reshowing the first.
		assertNotSame(first, dialog(paper, "您还有未完成的试题，请做完后再提交"));
		idleFor(1000);
		assertNull(submission(5));

		((EditText) q2.findViewById(R.id.et_subject_answer)).setText("进气不足，功率下降。");
		send.performClick();
		waitFor("the submit", paper::isFinishing);
		assertEquals("02", submission(5).get("status").getAsString());
		assertEquals("放出旧机油，更换滤清器，加注新机油。|进气不足，功率下降。|", answers(5));
		// After the submit the task list reloads and the same task opens NoReadActivity; tapTask
		// is retried inside waitFor until that holds.
		waitFor("the reloaded list", () -> NoReadActivity.class.getName()
				.equals(tapTask("简答作业一").getComponent().getClassName()));

		intent = tapTask("简答作业三");
		// A paper with flag end shows the stored answer and its score, with no input box and no
		// submit button.
		assertEquals("end", intent.getStringExtra("flag"));
		SubjectTestActivity marked = start(SubjectTestActivity.class, intent);
		View m1 = page(pager(marked, R.id.vp_subject), 0);
		assertEquals("我的答案：放旧机油，加新机油。", text(m1, R.id.tv_subject_answer));
		assertEquals("得分：30", text(m1, R.id.tv_subject_score));
		assertEquals(View.GONE, m1.findViewById(R.id.et_subject_answer).getVisibility());
		assertEquals(View.GONE, marked.findViewById(R.id.tv_subject_send).getVisibility());
	}

	@Test
	public void job18_markedResultsChartAnswersAndQuestionDetail() {
		course(4);
		TextView total = (TextView) course.findViewById(R.id.tv_total_grade);
		// The course's total grade comes from the server and is awaited as it loads.
		waitFor("the total grade", () -> "65".equals(total.getText().toString()));
		course.findViewById(R.id.bt_grade_list).performClick();
		TaskGradeListActivity grades = start(TaskGradeListActivity.class, shadowOf(course).getNextStartedActivity());
		ListView list = (ListView) grades.findViewById(R.id.listView);
		waitFor("graded tasks", () -> list.getAdapter().getCount() > 0);
		assertEquals(3, list.getAdapter().getCount());
		// Expected task name and grade for each row, in list order.
		String[][] rows = { { "单元练习三", "70" }, { "简答作业三", "75" }, { "阶段测验", "50" } };
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i][0], text(row, R.id.tv_courseName));
			assertEquals(rows[i][1], text(row, R.id.tv_grade));
		}
		// The tap goes to the row's rl_quanju view rather than to the list item.
		list.getAdapter().getView(0, null, list).findViewById(R.id.rl_quanju).performClick();
		LookCommonActivity look = start(LookCommonActivity.class, shadowOf(grades).getNextStartedActivity());
		ListView answers = (ListView) look.findViewById(R.id.lv_result);
		waitFor("answers", () -> answers.getAdapter().getCount() == 3);
		// One chart view is added to ll_char.
		assertEquals(1, ((ViewGroup) look.findViewById(R.id.ll_char)).getChildCount());
		assertEquals("[100, 70, 3, 2]", Arrays.toString(look.tit));
		View wrong = answers.getAdapter().getView(1, null, answers);
		assertEquals("A", text(wrong, R.id.tv_answer));
		assertEquals("AC", text(wrong, R.id.tv_ok_answer));
		assertEquals(look.getResources().getColor(R.color.wro), ((TextView) wrong.findViewById(R.id.tv_answer)).getCurrentTextColor());
		// Tapping the wrong row opens that question's detail, question 2 of 3.
		answers.performItemClick(wrong, 1, 1);

		QuestionDetailActivity detail = start(QuestionDetailActivity.class, shadowOf(look).getNextStartedActivity());
		ListView options = (ListView) detail.findViewById(R.id.lv_test);
		waitFor("options", () -> options.getAdapter().getCount() == 4);
		assertEquals("2/3", text(detail, R.id.tv_test_num));
		assertEquals("多选题", text(detail, R.id.tv_test_type));
		assertEquals("<p>下列属于<b>润滑系统</b>部件的有：</p>",
				shadowOf((WebView) detail.findViewById(R.id.wv_test)).getLastLoadDataWithBaseURL().data);
		assertEquals("火花塞属于点火系统，节温器属于冷却系统。", text(detail, R.id.tv_question_content));
		// Expected background of each option row in order A to D, compared by the resource id the
		// drawable was created from.
		int[] marks = { R.drawable.xa3x, R.drawable.wb3x, R.drawable.xc3x, R.drawable.wd3x };
		String[] names = { "机油泵", "火花塞", "机油滤清器", "节温器" };
		for (int i = 0; i < marks.length; i++) {
			View row = options.getAdapter().getView(i, null, options);
			assertEquals(names[i], text(row, R.id.tv_test_item_name1));
			assertEquals(marks[i], shadowOf(((ViewGroup) row.findViewById(R.id.ll_item_select1)).getChildAt(0).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void job19_submittedPaperShowsItsFirstQuestion() {
		// Paper index 2's first question gets HTML content before anything loads; the second
		// NoReadActivity below shows it in the WebView.
		synchronized (server.data()) {
			server.data().getAsJsonArray("papers").get(2).getAsJsonObject().getAsJsonArray("questions").get(0)
					.getAsJsonObject().addProperty("content", "<p>简述更换<b>机油</b>的步骤。</p>");
		}
		course(2);
		Intent intent = tapTask("单元练习二");
		assertEquals("2", intent.getStringExtra("taskId"));
		NoReadActivity text = start(NoReadActivity.class, intent);
		// The paper name comes from the server, so an empty name means it has not loaded yet.
		waitFor("the paper", () -> text(text, R.id.tv_test_name).length() > 0);
		assertEquals("发动机基础练习", text(text, R.id.tv_test_name));
		assertEquals("1,四冲程发动机一个工作循环曲轴转几圈？", text(text, R.id.tv_title));
		// Plain text goes to tv_title with the WebView hidden; the HTML paper below is shown the
		// other way round.
		assertEquals(View.GONE, text.findViewById(R.id.wv_test).getVisibility());

		NoReadActivity html = start(NoReadActivity.class, tapTask("简答作业二"));
		waitFor("the paper", () -> text(html, R.id.tv_test_name).length() > 0);
		assertEquals("保养简答题", text(html, R.id.tv_test_name));
		assertEquals(View.GONE, html.findViewById(R.id.tv_title).getVisibility());
		assertEquals("<p>简述更换<b>机油</b>的步骤。</p>",
				shadowOf((WebView) html.findViewById(R.id.wv_test)).getLastLoadDataWithBaseURL().data);
	}
}
