/*
 * Logs in as stu1, then removes that token from the server's token map so that requests made with
 * it are answered as expired, and opens the message list to make such a request. The screen must
 * show a re-login dialog that cannot be cancelled, leave the list empty, and on confirmation clear
 * the stored token and start the login screen.
 */
package com.gallalio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.gallalio.ServerTest;
import com.gallalio.elication.R;
import com.pririlor.utils.SharedPrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 20: a request whose token the server has ended. */
public class SessionExpiredTest extends ServerTest {

	@Test
	public void job20_endedTokenAsksToLogInAgain() throws Exception {
		String token = login("stu1", "12345678");
		synchronized (server.data()) {
			// Removed under the data lock before the activity exists, so its first request already
			// carries the ended token.
			server.data().getAsJsonObject("tokens").remove(token);
		}
		MessageDetailActivity list = Robolectric.buildActivity(MessageDetailActivity.class,
				new Intent(context, MessageDetailActivity.class).putExtra("messageType", "10151002")
						.putExtra("messageTypeName", "系统消息")).setup().get();
		AlertDialog dialog = dialogOn(list);
		assertEquals("用户信息已过期,请重新登录", shadowOf(dialog).getTitle().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		// The "-99" reply is not handed to the screen.
		assertEquals(0, ((ListView) list.findViewById(R.id.lv_message)).getAdapter().getCount());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The default x tells a missing key apart from the token cleared to an empty string.
		waitFor("login opened", () -> SharedPrefsUtil.getValue(context, "token", "x").isEmpty());
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}
}
