/*
 * Drives MainActivity's Me tab and the screens it opens under Robolectric, against the server data
 * inherited from ServerTest, which the tests both read and edit. Every test starts with openMeTab,
 * which logs stu1 in, keeps the MainActivity controller in main and returns the tab's view. Later
 * steps pause and resume a controller, then wait for the view to show the changed data.
 * Robolectric does not run activities that a click starts, so open takes the started Intent,
 * checks its target and builds that activity itself. Reads and edits of server.data() happen
 * inside synchronized blocks on that object.
 */
package com.pririlor.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalio.ServerTest;
import com.gallalio.activities.ChangeDataActivity;
import com.gallalio.activities.MainActivity;
import com.gallalio.activities.MessageDetailActivity;
import com.gallalio.activities.MessageMoreActivity;
import com.gallalio.activities.PersonalInfo_Activity;
import com.gallalio.elication.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12-14, started from the Me tab (MsgFragment) of MainActivity. */
public class MsgFragmentTest extends ServerTest {

	/**
	 * Assigned only by openMeTab, so a test must call it before pausing, resuming or reading main.
	 */
	private ActivityController<MainActivity> main;

	/** Logs stu1 in, opens MainActivity's Me tab and waits for the profile; returns the tab's view. */
	private View openMeTab() throws Exception {
		login("stu1", "12345678");
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.rb_main_me).performClick();
		// Reads the fragment in fl_main only once it is a MsgFragment, because right after the
		// click it may still be another tab's fragment.
		waitFor("me tab", () -> main.get().getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof MsgFragment);
		final View tab = main.get().getSupportFragmentManager().findFragmentById(R.id.fl_main).getView();
		// Starts every test from the seeded state of two unread system messages; job13 relies on
		// that count dropping from 2 to 1.
		waitFor("profile and counts", () -> text(tab, R.id.user_name).equals("张晓明")
				&& text(tab, R.id.tv_system_total).equals("2"));
		return tab;
	}

	/**
	 * Works for any TextView subclass, EditText included; a view of another type fails with
	 * ClassCastException.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the next Intent queued on from and builds the named activity through setup() with it;
	 * if the click started nothing, next is null and the test fails on getComponent.
	 */
	private static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private JsonObject account(int index) {
		return server.data().getAsJsonArray("accounts").get(index).getAsJsonObject();
	}

	@Test
	public void job12_meTabShowsProfileAndUnreadCounts() throws Exception {
		View tab = openMeTab();
		assertEquals("汽修2301班", text(tab, R.id.tv_class));
		assertEquals("1/3", text(tab, R.id.tv_classPerson));
		assertEquals("1", text(tab, R.id.tv_course_total));
		assertEquals("1", text(tab, R.id.tv_test_total));
		assertEquals(View.GONE, tab.findViewById(R.id.rl_other_total).getVisibility());

		// Fewer message types than rows: the missing ones are hidden.
		synchronized (server.data()) {
			// Index 3 is removed first so that index 2 still names the original third entry; from
			// four entries this leaves the first two.
			server.data().getAsJsonArray("messageTypes").remove(3);
			server.data().getAsJsonArray("messageTypes").remove(2);
		}
		// The shortened type list is expected to appear only after this resume, and the wait below
		// polls for it.
		main.pause().resume();
		// With two types left, the test and other rows are expected to be hidden and the system
		// row shown.
		waitFor("two message types", () -> tab.findViewById(R.id.rl_testMsg).getVisibility() == View.GONE);
		assertEquals(View.GONE, tab.findViewById(R.id.rl_otherMsg).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_systemMsg).getVisibility());
	}

	@Test
	public void job13_readingAMessageDropsItsUnreadCount() throws Exception {
		View tab = openMeTab();
		tab.findViewById(R.id.rl_systemMsg).performClick();
		MessageDetailActivity list = open(main.get(), MessageDetailActivity.class);
		assertEquals("系统消息", text(list.getWindow().getDecorView(), R.id.tv_message_title));
		final ListView lv = (ListView) list.findViewById(R.id.lv_message);
		// The list fills after setup, so the count of 2 is waited for rather than asserted at
		// once.
		waitFor("message list", () -> lv.getAdapter().getCount() == 2);
		// Builds row 0 through the adapter instead of reading a laid-out child, and hands that
		// same view to performItemClick below.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("系统维护通知", text(row, R.id.tv_message_item_title));
		assertEquals("2026-12-05 10:00", text(row, R.id.tv_message_item_time));

		lv.performItemClick(row, 0, 0);
		final MessageMoreActivity more = open(list, MessageMoreActivity.class);
		// The detail reply replaces the texts filled from the list item ("时间:…") with the server's.
		waitFor("message detail", () -> text(more.getWindow().getDecorView(), R.id.tv_msg_more_date).equals("2026-12-05"));
		assertEquals("系统维护通知", text(more.getWindow().getDecorView(), R.id.tv_msg_more_name));
		synchronized (server.data()) {
			// The server is expected to have marked entry 2 of messages, the one just opened, as
			// read by stu1.
			assertEquals("stu1", server.data().getAsJsonArray("messages").get(2).getAsJsonObject()
					.getAsJsonArray("readBy").get(0).getAsString());
		}

		main.pause().resume();
		// After the read, the unread system count falls from 2 to 1.
		waitFor("system count drops", () -> text(tab, R.id.tv_system_total).equals("1"));
	}

	@Test
	public void job14_avatarOpensProfileWherePhoneAndEmailChange() throws Exception {
		View tab = openMeTab();
		tab.findViewById(R.id.iv_msg).performClick();
		Intent profileIntent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(PersonalInfo_Activity.class.getName(), profileIntent.getComponent().getClassName());
		// Built here rather than through open so that the controller is kept for the pause and
		// resume at the end.
		ActivityController<PersonalInfo_Activity> profile = Robolectric.buildActivity(PersonalInfo_Activity.class,
				profileIntent).setup();
		final View info = profile.get().getWindow().getDecorView();
		// Profile fields fill after setup; the phone number in unfinish is awaited before the
		// other fields are asserted.
		waitFor("profile", () -> text(info, R.id.unfinish).equals("13800000001"));
		assertEquals("张晓明", text(info, R.id.tv_Myname));
		assertEquals("男", text(info, R.id.tv_Woman));
		assertEquals("2004-03-15", text(info, R.id.tv_YMD));
		assertEquals("示范职业技术学院", text(info, R.id.tv_Soft));
		assertEquals("汽修2301班", text(info, R.id.tv_class));
		assertEquals("stu1@mail.example", text(info, R.id.tv_email_no));

		// Each change opens a fresh ChangeDataActivity from the same profile, and the editor's
		// prefill must equal the old value exactly.
		change(profile.get(), R.id.row_contact_No, "13800000001", "13900000001");
		change(profile.get(), R.id.rl_email, "stu1@mail.example", "zxm@mail.example");
		synchronized (server.data()) {
			assertEquals("13900000001", account(0).get("phone").getAsString());
			assertEquals("zxm@mail.example", account(0).get("email").getAsString());
		}
		// The new phone and email are expected on the profile only after it resumes.
		profile.pause().resume();
		waitFor("new contacts shown", () -> text(info, R.id.unfinish).equals("13900000001")
				&& text(info, R.id.tv_email_no).equals("zxm@mail.example"));
	}

	/** Taps the profile row, checks the editor's prefill, saves the new value. */
	private void change(Activity profile, int row, String old, String value) {
		profile.findViewById(row).performClick();
		final ChangeDataActivity edit = open(profile, ChangeDataActivity.class);
		EditText field = (EditText) edit.findViewById(R.id.et_change);
		assertEquals(old, field.getText().toString());
		field.setText(value);
		edit.findViewById(R.id.tv_save).performClick();
		// The editor is expected to finish once the save succeeds, so the toast is checked only
		// after that.
		waitFor("saved " + value, edit::isFinishing);
		assertEquals("修改信息成功", ShadowToast.getTextOfLatestToast());
	}
}
