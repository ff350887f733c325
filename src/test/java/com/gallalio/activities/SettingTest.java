/*
 * Tests the settings screen and the screens its rows open: the password change, the push toggles,
 * the about page, and the order of Modify_Pwd's input checks. open builds SettingActivity once per
 * test, taps a row, checks which activity the tap started and builds that activity from the same
 * intent. password reads stu1's stored password from the server under the data lock.
 */
package com.gallalio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.gallalio.ServerTest;
import com.gallalio.elication.R;
import com.pririlor.utils.MD5Util;
import com.pririlor.utils.SharedPrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 15: SettingActivity and the screens it opens; Modify_Pwd's rules. */
public class SettingTest extends ServerTest {

	/**
	 * Built by the first open call and reused, so later rows are tapped on the same settings
	 * screen.
	 */
	private SettingActivity settings;

	/** Taps a row of the settings screen and starts what it opened. */
	private <T extends Activity> T open(int row, Class<T> type) {
		if (settings == null) {
			settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		}
		settings.findViewById(row).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private String password() {
		synchronized (server.data()) {
			return server.data().getAsJsonArray("accounts").get(0).getAsJsonObject().get("password").getAsString();
		}
	}

	private static void fill(Activity a, String old, String pwd, String confirm) {
		((EditText) a.findViewById(R.id.et_old)).setText(old);
		((EditText) a.findViewById(R.id.et_new)).setText(pwd);
		((EditText) a.findViewById(R.id.et_confirmPwd)).setText(confirm);
		a.findViewById(R.id.bn_confirm).performClick();
	}

	@Test
	public void job15_rightOldPasswordChangesItOnTheServer() throws Exception {
		login("stu1", "12345678");
		final Modify_Pwd change = open(R.id.rl_modify_pwd, Modify_Pwd.class);
		fill(change, "12345678", "abcd1234", "abcd1234");
		waitFor("password changed", change::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The server stores the new password as the lowercase MD5 hex of the plain text.
		assertEquals(MD5Util.MD5("abcd1234").toLowerCase(), password());
	}

	@Test
	public void job15_pushTogglesPersistAndAboutLoads() throws Exception {
		SysPush_Activity push = open(R.id.rl_push, SysPush_Activity.class);
		push.findViewById(R.id.bt_push).performClick();
		push.findViewById(R.id.bt_upload).performClick();
		// A new screen starts from the stored states, so one tap on each flips every stored value.
		push = open(R.id.rl_push, SysPush_Activity.class);
		push.findViewById(R.id.bt_push).performClick();
		push.findViewById(R.id.bt_play).performClick();
		push.findViewById(R.id.bt_upload).performClick();
		// Push and upload are each tapped twice across the two screens and play once. Each default
		// is the opposite of the expected value, so an assertion fails if its key was never
		// written.
		assertFalse(SharedPrefsUtil.getValue(context, "bt_push", true));
		assertEquals(true, SharedPrefsUtil.getValue(context, "bt_play", false));
		assertFalse(SharedPrefsUtil.getValue(context, "bt_upload", true));

		AboutActivity about = open(R.id.rl_about, AboutActivity.class);
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.tv_title)).getText().toString());
		// The about screen loads a fixed page URL into its WebView.
		assertEquals("https://m.cloudclass.example/html/student/about.html",
				shadowOf((WebView) about.findViewById(R.id.wv_about)).getLastLoadedUrl());
	}

	/** Each rule's toast in the order Modify_Pwd checks them. */
	@Test
	public void modifyPwd_validationToastsInOrder() throws Exception {
		login("stu1", "12345678");
		Modify_Pwd change = open(R.id.rl_modify_pwd, Modify_Pwd.class);
		// Columns are old password, new, confirm and the expected toast. Each row passes the rules
		// before its own and breaks the next one, e.g. row 2's new password has 4 characters,
		// below 8, and row 3's has 17, one over 16.
		String[][] cases = {
				{ "1234567", "abcd", "abc", "原密码错误" },
				{ "12345678", "abcd", "abc", "新密码长度应为8-16位" },
				{ "12345678", "abcd12345678abcd1", "abc", "新密码长度应为8-16位" },
				{ "12345678", "abcd1234", "abc", "确认密码长度应为8-16位" },
				{ "12345678", "abcd_1234", "abcd.1234", "新密码只能由字母、数字或汉字组成" },
				{ "12345678", "abcd1234", "abcd.1234", "确认密码只能由字母、数字或汉字组成" },
				{ "12345678", "abcd1234", "abcd12345", "两次输入的新密码不一致" } };
		// The same screen is reused, since each refused check leaves it open, as the last
		// assertion confirms.
		for (String[] c : cases) {
			fill(change, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(change.isFinishing());
	}
}
