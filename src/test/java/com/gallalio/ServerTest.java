package com.gallalio;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.pririlor.utils.MD5Util;
import com.pririlor.utils.SharedPrefsUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Shared setup: the server stand-in runs for each test; helpers to log in and to wait for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	protected StubServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		context = RuntimeEnvironment.getApplication();
		Shadows.shadowOf((Application) context).grantPermissions(android.Manifest.permission.CAMERA,
				android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.READ_PHONE_STATE);
		// FileProvider keeps each authority's roots for the whole JVM, while each test has its own storage folder.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Logs in against the stand-in and stores token, account and password as LoginActivity does. */
	protected String login(String account, String password) throws Exception {
		JSONObject body = new JSONObject().put("loginAccount", account).put("password", MD5Util.MD5(password))
				.put("accountSource", "2").put("type", "3");
		JSONObject reply = post("https://api.example/service/user/login/1", body);
		String token = reply.getJSONObject("result").getString("userToken");
		SharedPrefsUtil.putValue(context, "token", token);
		SharedPrefsUtil.putValue(context, "loginAccount", reply.getJSONObject("result").getString("accountName"));
		SharedPrefsUtil.putValue(context, "PWD", password);
		return token;
	}

	protected static JSONObject post(String url, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Runs the main looper until the condition holds. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Runs the main looper until the screen shows an alert dialog, and returns the latest one it shows. The latest
	 * dialog of all may be another screen's: a request of an earlier test that reaches this test's server stand-in
	 * with its old token opens the re-login dialog on that test's screen.
	 */
	protected static AlertDialog dialogOn(Activity screen) {
		AlertDialog[] shown = new AlertDialog[1];
		waitFor("a dialog on " + screen.getClass().getSimpleName(), () -> {
			List<Dialog> dialogs = ShadowDialog.getShownDialogs();
			for (int i = dialogs.size() - 1; i >= 0; i--) {
				if (dialogs.get(i) instanceof AlertDialog && shownBy(dialogs.get(i), screen)) {
					shown[0] = (AlertDialog) dialogs.get(i);
					return true;
				}
			}
			return false;
		});
		return shown[0];
	}

	private static boolean shownBy(Dialog dialog, Activity screen) {
		for (Context c = dialog.getContext(); c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) {
			if (c == screen) {
				return true;
			}
		}
		return false;
	}

	/** Moves the main looper's clock on, running what was posted with a delay (timers, load-more). */
	protected static void idleFor(long ms) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
