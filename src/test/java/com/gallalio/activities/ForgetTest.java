/*
 * Tests the phone and email recovery screens against the test server. A code is requested, the
 * test reads back the code the server sent through sentCode, enters it to reach the reset screen,
 * and resets the password, after which logging in with the new password must succeed. The refusal
 * tests change one field at a time in the order the screens check them. They also edit the
 * server's resetCodes entry under its lock to force a wrong, expired or missing code.
 */
package com.gallalio.activities;

import static com.gallalio.activities.LoginTest.toastAfterClick;
import static com.gallalio.activities.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.gallalio.ServerTest;
import com.gallalio.elication.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 4 and the rules of password recovery: send-code and check-code replies, the reset form. */
public class ForgetTest extends ServerTest {

	/** Asks for a code for the account and returns the dialog's message. */
	private static String requestCode(Activity forget, String account) {
		// The dialog that says where the code went appears only after the reply, so dialogOn waits
		// for an alert shown by this screen.
		type(forget, R.id.et_phone_number, account);
		forget.findViewById(R.id.tv_get).performClick();
		return shadowOf(dialogOn(forget)).getMessage().toString();
	}

	/** Types the code, taps OK and opens the reset screen it starts. */
	private static ResetPasswordActivity openReset(Activity forget, String code) {
		type(forget, R.id.et_yanzheng, code);
		forget.findViewById(R.id.tv_for_ok).performClick();
		// Checking the code takes a server round trip, so the test polls for the started activity.
		waitFor("reset screen", () -> shadowOf(forget).peekNextStartedActivity() != null);
		Intent intent = shadowOf(forget).getNextStartedActivity();
		// The reset screen is built from the exact intent, which carries the number and checkNum
		// extras.
		return Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
	}

	@Test
	public void job4_forgotPasswordByEmail() throws Exception {
		ForgetEmailActivity forget = Robolectric.buildActivity(ForgetEmailActivity.class).setup().get();
		assertEquals("邮箱号：stu1@mail.example", requestCode(forget, "stu1"));
		// sentCode gives the code the server generated for that address, and it is the only way
		// the test learns it.
		String code = server.sentCode("stu1@mail.example");
		ResetPasswordActivity reset = openReset(forget, code);
		assertEquals("stu1", reset.getIntent().getStringExtra("number"));
		assertEquals(code, reset.getIntent().getStringExtra("checkNum"));
		type(reset, R.id.et_reset_password, "abcd1234");
		type(reset, R.id.et_reset_enter_password, "abcd1234");
		assertEquals("修改成功", toastAfterClick(reset, R.id.tv_reset_ok));
		assertNotNull(login("stu1", "abcd1234"));
	}

	@Test
	public void sendCodeRefusals() {
		ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
		// Each refusal comes from a different case: an empty account, an unknown one, a disabled
		// one, and one with no phone bound; the email screen refuses the same account because no
		// email is bound.
		assertEquals("用户名不能为空", toastAfterClick(forget, R.id.tv_get));
		type(forget, R.id.et_phone_number, "nobody");
		assertEquals("该账户不存在", toastAfterClick(forget, R.id.tv_get));
		type(forget, R.id.et_phone_number, "stu3");
		assertEquals("账户已停用不能重置密码", toastAfterClick(forget, R.id.tv_get));
		type(forget, R.id.et_phone_number, "stu2");
		assertEquals("账户没有绑定手机号，请联系老师，前往院校空间绑定手机号码", toastAfterClick(forget, R.id.tv_get));
		ForgetEmailActivity byEmail = Robolectric.buildActivity(ForgetEmailActivity.class).setup().get();
		type(byEmail, R.id.et_phone_number, "stu2");
		assertEquals("账户没有绑定邮箱，请联系老师，前往院校空间绑定邮箱", toastAfterClick(byEmail, R.id.tv_get));
	}

	/** A code reply that comes after the screen was left shows no dialog on the closed screen. */
	@Test
	public void codeReplyAfterLeavingShowsNoDialog() {
		// Both screens request a code for the same account and are left through their back button
		// before any reply arrives.
		Activity[] screens = { Robolectric.buildActivity(ForgetActivity.class).setup().get(),
				Robolectric.buildActivity(ForgetEmailActivity.class).setup().get() };
		for (Activity forget : screens) {
			type(forget, R.id.et_phone_number, "stu1");
			forget.findViewById(R.id.tv_get).performClick();
			forget.findViewById(R.id.iv_for_bt).performClick();
		}
		// Both codes being recorded shows that both requests reached the server.
		waitFor("both codes", () -> server.sentCode("13800000001") != null && server.sentCode("stu1@mail.example") != null);
		// One more second of polling lets the replies be handled, and no alert dialog may appear
		// on the closed screens.
		long end = System.currentTimeMillis() + 1000;
		waitFor("the replies", () -> System.currentTimeMillis() > end);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void checkCodeRefusals() {
		ForgetEmailActivity forget = Robolectric.buildActivity(ForgetEmailActivity.class).setup().get();
		type(forget, R.id.et_phone_number, "stu2");
		// No email is bound, so no code is kept, and checking any code reports the operation as no
		// longer valid.
		toastAfterClick(forget, R.id.tv_get); // nothing bound: no code kept
		type(forget, R.id.et_yanzheng, "123456");
		assertEquals("操作已失效，请重新获取验证码", toastAfterClick(forget, R.id.tv_for_ok));
		requestCode(forget, "stu1");
		String code = server.sentCode("stu1@mail.example");
		// Chooses a code that is certain to differ from the real one.
		type(forget, R.id.et_yanzheng, code.equals("123456") ? "654321" : "123456");
		assertEquals("验证码不正确", toastAfterClick(forget, R.id.tv_for_ok));
		// Expiring the stored code makes the correct code fail with the expired message.
		expire("stu1");
		type(forget, R.id.et_yanzheng, code);
		assertEquals("验证码已过期", toastAfterClick(forget, R.id.tv_for_ok));
		type(forget, R.id.et_yanzheng, "");
		assertEquals("验证码不能为空", toastAfterClick(forget, R.id.tv_for_ok));
	}

	@Test
	public void resetChecksInOrderThenCodeRefusals() throws Exception {
		ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
		requestCode(forget, "stu1");
		ResetPasswordActivity reset = openReset(forget, server.sentCode("13800000001"));
		// With both fields still empty, the screen answers with the mismatch message.
		assertEquals("两次输入的新密码不一致", toastAfterClick(reset, R.id.tv_reset_ok));
		// 7 characters is one below the minimum of 8, 17 is one above the maximum of 16, and the
		// third pair differs only in its last digit.
		String[][] refused = { { "1234567", "1234567", "密码不能少于8位" },
				{ "12345678901234567", "12345678901234567", "密码不能超过16位" },
				{ "abcd1234", "abcd1235", "两次输入的新密码不一致" } };
		for (String[] r : refused) {
			type(reset, R.id.et_reset_password, r[0]);
			type(reset, R.id.et_reset_enter_password, r[1]);
			// The typed password labels the assertion, so a failure names its case.
			assertEquals(r[0], r[2], toastAfterClick(reset, R.id.tv_reset_ok));
		}
		// Only the confirm field changes, which leaves both fields at abcd1234 and passes every
		// local check, so the refusals that follow come from the server.
		type(reset, R.id.et_reset_enter_password, "abcd1234");
		JsonObject codes = server.data().getAsJsonObject("resetCodes");
		JsonObject entry = codes.getAsJsonObject("stu1");
		String code = entry.get("code").getAsString();
		synchronized (server.data()) {
			// Replacing the stored code makes the server refuse the reset; the first argument
			// below only labels the case, since the toast is the same for each.
			entry.addProperty("code", code.equals("123456") ? "654321" : "123456");
		}
		assertEquals("-22", "操作失败", toastAfterClick(reset, R.id.tv_reset_ok));
		synchronized (server.data()) {
			// Restoring the real code leaves expiry as the only cause in the next case.
			entry.addProperty("code", code);
		}
		expire("stu1");
		assertEquals("-23", "操作失败", toastAfterClick(reset, R.id.tv_reset_ok));
		synchronized (server.data()) {
			// Removing the entry tests a reset with no code on record.
			codes.remove("stu1");
		}
		assertEquals("-27", "操作失败", toastAfterClick(reset, R.id.tv_reset_ok));
		// None of the refused resets changed the password.
		assertNotNull(login("stu1", "12345678"));
	}

	private void expire(String account) {
		synchronized (server.data()) {
			// Setting expires to 0 makes the account's stored code expired for both the code check
			// and the reset.
			server.data().getAsJsonObject("resetCodes").getAsJsonObject(account).addProperty("expires", 0);
		}
	}
}
