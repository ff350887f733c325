/*
 * Launches the login screen while the test server runs, and prints the text of each text view that
 * is itself visible, walking the layout depth first. A view with empty text prints its hint in
 * square brackets instead, and a view with neither text nor hint is skipped.
 */
package com.gallalio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallalio.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: launches LoginActivity under Robolectric with the server stand-in up and prints its texts. */
public class StartApp extends ServerTest {

	@Test
	public void start() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			if (text.length() > 0 || hint != null) {
				System.out.println(text.length() > 0 ? text : "[" + hint + "]");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
