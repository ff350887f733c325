/*
 * Exercises the profile screen after logging in as stu1: changing the avatar from the album and
 * from the camera, logging out, deactivating the account, and ChangeDataActivity's refused saves.
 * Album is registered under the media authority so that the picked-image query returns a path the
 * test controls through its static field. pickFrom opens the photo popup and returns the
 * for-result request it started, and the test answers that request with receiveResult. Outcomes
 * are checked on screen, through toasts and finishing, and in stu1's stored account, which head
 * reads under the data lock.
 */
package com.gallalio.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.android.volley.NetworkDispatcher;
import com.gallalio.ServerTest;
import com.gallalio.elication.R;
import com.google.gson.JsonObject;
import com.pririlor.utils.SharedPrefsUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 14 on PersonalInfo_Activity (avatar, log out, deactivate) and ChangeDataActivity's rules. */
public class PersonalInfoTest extends ServerTest {

	/** The album: answers MediaStore's DATA column with the picked file's path. */
	public static class Album extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; set before each pick,
		 * and null puts a null path in the DATA column.
		 */
		static String picked;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row and one column whatever the Uri or selection, so every query on this
			// authority yields the same path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picked });
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private PersonalInfo_Activity openProfile() throws Exception {
		login("stu1", "12345678");
		return Robolectric.buildActivity(PersonalInfo_Activity.class,
				new Intent(context, PersonalInfo_Activity.class)).setup().get();
	}

	/**
	 * Account 0 in the server data is stu1; its headPortrait URL changes with each successful
	 * upload.
	 */
	private String head() {
		synchronized (server.data()) {
			return server.data().getAsJsonArray("accounts").get(0).getAsJsonObject().get("headPortrait").getAsString();
		}
	}

	/** Taps the avatar row and the popup entry (first: camera, second: album); returns the request made. */
	private ShadowActivity.IntentForResult pickFrom(Activity profile, int entry) {
		profile.findViewById(R.id.row_icon).performClick();
		// The photo chooser is a PopupWindow tracked by the application's shadow, not a dialog.
		waitFor("photo popup", () -> shadowOf((Application) context).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf((Application) context).getLatestPopupWindow();
		popup.getContentView().findViewById(entry).performClick();
		// For-result starts are queued on the shadow; this takes the one the tapped entry just
		// made.
		return shadowOf(profile).getNextStartedActivityForResult();
	}

	private void waitForUpload(final String before, byte[] image) throws Exception {
		// The stored URL changing and the success toast are both awaited before the image is
		// checked.
		waitFor("avatar uploaded", () -> !head().equals(before));
		waitFor("upload toast", () -> "更改头像成功".equals(ShadowToast.getTextOfLatestToast()));
		// The bytes fetched from the new stored URL must equal the bytes sent.
		try (InputStream in = new URL(head()).openStream()) {
			assertArrayEquals(image, in.readAllBytes());
		}
	}

	@Test
	public void job14_avatarUploadedFromAlbumAndCamera() throws Exception {
		PersonalInfo_Activity profile = openProfile();
		// The image is read from the stub server's file and written to the cache dir as the album
		// pick.
		byte[] image = Files.readAllBytes(Paths.get("stubs/server/files/head.png"));
		File picked = new File(context.getCacheDir(), "album.png");
		Files.write(picked.toPath(), image);
		Album.picked = picked.getPath();
		Robolectric.buildContentProvider(Album.class).create("media");

		ShadowActivity.IntentForResult album = pickFrom(profile, R.id.second);
		// An album pick uses request code 3 and the camera uses 1.
		assertEquals(3, album.requestCode);
		String before = head();
		shadowOf(profile).receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		waitForUpload(before, image);
		// The first upload is stored as stu1-1.png; the camera upload after the failed album pick
		// becomes stu1-2.png, which shows that the failure stored nothing.
		assertTrue(head().endsWith("/files/upload/stu1-1.png"));

		// A documents provider gives no file path: the change fails, the screen stays.
		Album.picked = null;
		album = pickFrom(profile, R.id.second);
		// Reset so that the failure toast is the latest one, not the earlier success.
		ShadowToast.reset();
		shadowOf(profile).receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/document/8")));
		assertEquals("更改头像失败", ShadowToast.getTextOfLatestToast());
		assertFalse(profile.isFinishing());

		ShadowActivity.IntentForResult camera = pickFrom(profile, R.id.first);
		assertEquals(1, camera.requestCode);
		// EXTRA_OUTPUT holds the Uri where the screen expects the photo to be written.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes the photo where the FileProvider Uri points: external storage.
		File shot = new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment());
		Files.write(shot.toPath(), image);
		before = head();
		// Given an output file, the camera returns no data.
		shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
		waitForUpload(before, image);
		assertTrue(head().endsWith("/files/upload/stu1-2.png"));
	}

	@Test
	public void job14_logOutEndsTheSessionAndOpensLogin() throws Exception {
		final PersonalInfo_Activity profile = openProfile();
		// Kept so that the test can check later that the server dropped this token.
		final String token = SharedPrefsUtil.getValue(context, "token", "");
		profile.findViewById(R.id.tv_logout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Logout asks first, and it proceeds from the positive button.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("logged out", profile::isFinishing);
		// The default x tells a missing key apart from a value cleared to an empty string.
		assertEquals("", SharedPrefsUtil.getValue(context, "token", "x"));
		assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		// The server-side removal can finish after the screen has closed, so it is awaited.
		waitFor("token ended on the server", () -> {
			synchronized (server.data()) {
				return !server.data().getAsJsonObject("tokens").has(token);
			}
		});
	}

	@Test
	public void job14_deactivatedAccountIsRefusedAtLogin() throws Exception {
		final PersonalInfo_Activity profile = openProfile();
		// Deactivation finishes the screen with no dialog tap.
		profile.findViewById(R.id.rl_logout_acc).performClick();
		waitFor("deactivated", profile::isFinishing);
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", SharedPrefsUtil.getValue(context, "token", "x"));
		// Both the token and the stored password under PWD are cleared.
		assertEquals("", SharedPrefsUtil.getValue(context, "PWD", "x"));

		// The login screen is built from the intent the profile screen started.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(profile).getNextStartedActivity()).setup().get();
		((EditText) login.findViewById(R.id.user_name)).setText("stu1");
		((EditText) login.findViewById(R.id.pwd)).setText("12345678");
		login.findViewById(R.id.cb_xy).performClick();
		login.findViewById(R.id.bn_login).performClick();
		// The server refuses the deactivated account, so no token is stored.
		waitFor("refusal", () -> "该账号已停用".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", SharedPrefsUtil.getValue(context, "token", "x"));
	}

	/** ChangeDataActivity sends the value as the field its title names; other titles send none. */
	@Test
	public void changeData_fieldChosenByTitle() throws Exception {
		login("stu1", "12345678");
		// Each value is of the wrong kind for its title: an email under the phone title and a
		// phone number under the name title, so each save must be refused.
		String[][] cases = { { "手机号", "zxm@mail.example" }, { "姓名", "13900000001" } };
		// -1 marks that no dispatcher count has been taken yet.
		long dispatchers = -1;
		for (String[] c : cases) {
			// change starts empty, and hang carries the title that picks which field is sent.
			final ChangeDataActivity edit = Robolectric.buildActivity(ChangeDataActivity.class,
					new Intent(context, ChangeDataActivity.class).putExtra("change", "").putExtra("hang", c[0])).setup().get();
			((EditText) edit.findViewById(R.id.et_change)).setText(c[1]);
			ShadowToast.reset();
			edit.findViewById(R.id.tv_save).performClick();
			waitFor("refusal for " + c[0], () -> "修改信息失败".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(edit.isFinishing());
			// Each save reuses the request threads already running.
			long now = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
			assertTrue(dispatchers < 0 || dispatchers == now);
			dispatchers = now;
		}
		// stu1 still has the original phone and email, so neither refused save wrote anything.
		synchronized (server.data()) {
			JsonObject stu1 = server.data().getAsJsonArray("accounts").get(0).getAsJsonObject();
			assertEquals("13800000001", stu1.get("phone").getAsString());
			assertEquals("stu1@mail.example", stu1.get("email").getAsString());
		}
	}
}
