/*
 * Drives the login screen and the screens it opens. A login with the agreement ticked stores the
 * token, account and password and starts MainActivity with an alias extra. The tests also cover
 * the remember-password refill, registration whose result code 2000 clears the login fields, phone
 * recovery through the forgot popup, and the about and privacy pages. Refusal tests fill one field
 * at a time to show the order of the checks. ForgetTest reuses the static type and toastAfterClick
 * helpers.
 */
package com.gallalio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.gallalio.ServerTest;
import com.gallalio.elication.R;
import com.google.gson.JsonObject;
import com.pririlor.utils.Normally;
import com.pririlor.utils.SharedPrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 1, 2, 3 and 5 (they start at LoginActivity) and the rules of login and register. */
public class LoginTest extends ServerTest {

	/**
	 * The latest login screen; openLogin replaces it, and fillLogin and the later asserts act on
	 * it.
	 */
	private LoginActivity login;

	private LoginActivity openLogin() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		return login;
	}

	/**
	 * Sets the text directly, which runs the field's text watchers but sends no key events.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the view and returns the next toast shown (waiting for a server reply if needed). */
	static String toastAfterClick(Activity a, int id) {
		// Resetting first starts the count at zero, so an earlier toast cannot satisfy the wait.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor("a toast", () -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	private void fillLogin(String account, String password) {
		type(login, R.id.user_name, account);
		type(login, R.id.pwd, password);
	}

	@Test
	public void job1_logInOpensMain() {
		openLogin();
		fillLogin("stu1", "12345678");
		// Ticks the agreement box, without which login is refused.
		login.findViewById(R.id.cb_xy).performClick();
		login.findViewById(R.id.bn_login).performClick();
		ShadowActivity shadow = shadowOf(login);
		// Login waits for a server reply, so the main screen starts asynchronously.
		waitFor("MainActivity", () -> shadow.peekNextStartedActivity() != null);
		Intent main = shadow.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		String token = SharedPrefsUtil.getValue(context, "token", "");
		// The alias is the account, an underscore and the first 8 token characters; token
		// abcdef1234 gives stu1_abcdef12.
		assertEquals("stu1_" + token.substring(0, 8), main.getStringExtra(Normally.ALIS));
		JsonObject session = server.data().getAsJsonObject("tokens").getAsJsonObject(token);
		// The server's session record for the token must hold the same alias.
		assertEquals(main.getStringExtra(Normally.ALIS), session.get("alias").getAsString());
		assertEquals("stu1", SharedPrefsUtil.getValue(context, "loginAccount", ""));
		assertEquals("12345678", SharedPrefsUtil.getValue(context, "PWD", ""));
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginRefusalsInCheckOrderThenServerMessage() {
		openLogin();
		// The checks run in this order: account, password, agreement, then the server.
		assertEquals("账号或手机号码不能为空", toastAfterClick(login, R.id.bn_login));
		type(login, R.id.user_name, "stu1");
		assertEquals("密码不能为空", toastAfterClick(login, R.id.bn_login));
		type(login, R.id.pwd, "12345678");
		assertEquals("请阅读《用户协议以及隐私政策》后勾选同意", toastAfterClick(login, R.id.bn_login));
		login.findViewById(R.id.cb_xy).performClick();
		type(login, R.id.pwd, "87654321");
		// Every local check passes here, so the server refuses the wrong password, and nothing is
		// stored or started.
		assertEquals("账号或密码错误", toastAfterClick(login, R.id.bn_login));
		assertEquals("", SharedPrefsUtil.getValue(context, "token", ""));
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void rememberPasswordRefillsTheFields() {
		openLogin();
		fillLogin("stu1", "12345678");
		// Ticking remember before a successful login makes the next login screen refill both
		// fields.
		login.findViewById(R.id.cb_remember).performClick();
		login.findViewById(R.id.cb_xy).performClick();
		login.findViewById(R.id.bn_login).performClick();
		waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null);

		openLogin();
		assertEquals("stu1", text(login, R.id.user_name));
		assertEquals("12345678", text(login, R.id.pwd));
		// unticking forgets the password: the next start shows the account only
		login.findViewById(R.id.cb_remember).performClick();
		// The third screen reads what the second stored after the untick, so it shows the account
		// with an empty password.
		openLogin();
		assertEquals("stu1", text(login, R.id.user_name));
		assertEquals("", text(login, R.id.pwd));
	}

	/** Opens RegistAct with the intent LoginActivity starts for a result. */
	private RegistAct openRegister() {
		openLogin();
		login.findViewById(R.id.tv_register).performClick();
		// LoginActivity starts RegistAct for a result with request code 1000, and the same intent
		// builds the screen.
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(1000, started.requestCode);
		return Robolectric.buildActivity(RegistAct.class, started.intent).setup().get();
	}

	@Test
	public void job2_registerReturns2000AndClearsLogin() {
		String tel = "13700000011";
		RegistAct reg = openRegister();
		// The login fields are filled first so the test can see the 2000 result clear them.
		fillLogin("stu1", "12345678");
		type(reg, R.id.user_name, "赵六");
		type(reg, R.id.et_phone_number, tel);
		assertEquals("发送验证码成功", toastAfterClick(reg, R.id.tv_code));
		assertNotNull(server.sentCode(tel));
		// Ticking boy and then girl stores the girl's sex, so the last box ticked wins.
		reg.findViewById(R.id.cb_boy).performClick();
		reg.findViewById(R.id.cb_girl).performClick();
		type(reg, R.id.et_code, server.sentCode(tel));
		assertEquals("注册成功，账号和初始密码已发送到您的手机", toastAfterClick(reg, R.id.bn_ok));
		assertTrue(reg.isFinishing());
		assertEquals(2000, shadowOf(reg).getResultCode());
		assertNotNull(server.sentPassword(tel));
		// Index 3 is the account that registration appended after the three already in the server
		// data.
		JsonObject added = server.data().getAsJsonArray("accounts").get(3).getAsJsonObject();
		assertEquals(tel, added.get("phone").getAsString());
		assertEquals("女", added.get("sex").getAsString());
		// Delivers result code 2000 to the login screen, which then empties both fields.
		shadowOf(login).receiveResult(reg.getIntent(), 2000, null);
		assertEquals("", text(login, R.id.user_name));
		assertEquals("", text(login, R.id.pwd));
	}

	@Test
	public void registerChecksInOrderThenWrongCode() {
		RegistAct reg = openRegister();
		// Getting a code checks only the phone, while OK checks the nickname, sex, phone and code
		// in that order.
		assertEquals("请输入手机号码", toastAfterClick(reg, R.id.tv_code));
		assertEquals("请输入昵称", toastAfterClick(reg, R.id.bn_ok));
		type(reg, R.id.user_name, "赵六");
		assertEquals("请选择性别", toastAfterClick(reg, R.id.bn_ok));
		reg.findViewById(R.id.cb_boy).performClick();
		assertEquals("请输入手机号码", toastAfterClick(reg, R.id.bn_ok));
		type(reg, R.id.et_phone_number, "13700000012");
		assertEquals("请输入验证码", toastAfterClick(reg, R.id.bn_ok));
		toastAfterClick(reg, R.id.tv_code);
		// Chooses a code that cannot match the one sent.
		String wrong = "000000".equals(server.sentCode("13700000012")) ? "111111" : "000000";
		type(reg, R.id.et_code, wrong);
		assertEquals("验证码错误", toastAfterClick(reg, R.id.bn_ok));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void job3_forgotPasswordByPhone() throws Exception {
		openLogin();
		login.findViewById(R.id.tv_forget).performClick();
		// Forgot opens a popup, and its first item leads to phone recovery.
		shadowOf(login.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.first).performClick();
		Intent started = shadowOf(login).getNextStartedActivity();
		ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class, started).setup().get();
		type(forget, R.id.et_phone_number, "stu1");
		forget.findViewById(R.id.tv_get).performClick();
		AlertDialog dialog = dialogOn(forget);
		assertEquals("手机号：13800000001", shadowOf(dialog).getMessage().toString());
		type(forget, R.id.et_yanzheng, server.sentCode("13800000001"));
		forget.findViewById(R.id.tv_for_ok).performClick();
		waitFor("reset screen", () -> shadowOf(forget).peekNextStartedActivity() != null);
		ResetPasswordActivity reset = Robolectric
				.buildActivity(ResetPasswordActivity.class, shadowOf(forget).getNextStartedActivity()).setup().get();
		type(reset, R.id.et_reset_password, "abcd1234");
		type(reset, R.id.et_reset_enter_password, "abcd1234");
		assertEquals("修改成功", toastAfterClick(reset, R.id.tv_reset_ok));
		// A successful reset goes back to the login screen.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
		assertNotNull(login("stu1", "abcd1234"));
	}

	@Test
	public void job5_aboutAndPrivacyPages() {
		openLogin();
		// The agreement link opens AboutActivity on the privacy page, while an intent with flag 0,
		// used below, shows the about page.
		login.findViewById(R.id.tv_arg).performClick();
		AboutActivity privacy = Robolectric.buildActivity(AboutActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		assertEquals("用户协议及隐私政策", text(privacy, R.id.tv_title));
		assertEquals("http://privacy.cloudclass.example/User_Privacy_Protocol.html", lastUrl(privacy));

		Intent aboutIntent = new Intent(context, AboutActivity.class).putExtra("flag", 0);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
		assertEquals("关于我们", text(about, R.id.tv_title));
		assertEquals("https://m.cloudclass.example/html/student/about.html", lastUrl(about));
	}

	private static String lastUrl(Activity a) {
		// Reads the URL last loaded into the screen's WebView.
		ShadowWebView web = shadowOf((android.webkit.WebView) a.findViewById(R.id.wv_about));
		return web.getLastLoadedUrl();
	}
}
