/*
 * Sends push broadcasts to the running activity and checks the toasts. A JSON payload shows its
 * title, anything else shows the pushwoosh_err string, and nothing shows while paused. A push or
 * register error carried by the launching intent shows once, and its extra is removed.
 */
package com.dorrivia.voixdunord.entreprises2013;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends AppTest {

	private void push(String payload) {
		// The action is prefixed with the package name, and the payload travels in the
		// pw_data_json_string extra.
		activity.sendBroadcast(new Intent(activity.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE").putExtra("pw_data_json_string", payload));
		// idle() lets the receiver run before the toast is read.
		idle();
	}

	@Test
	public void aPushShowsItsTitleOrTheErrorText() {
		start();
		push("{\"title\":\"Nouveau classement\"}");
		assertEquals("Nouveau classement", ShadowToast.getTextOfLatestToast());
		push("pas du JSON");
		assertEquals(activity.getString(R.string.pushwoosh_err), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void receiversAreDroppedOnPauseAndRegisteredAgainOnResume() {
		start();
		app.pause();
		push("{\"title\":\"En pause\"}");
		assertNull(ShadowToast.getLatestToast());
		app.resume();
		push("{\"title\":\"De retour\"}");
		assertEquals("De retour", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLaunchingPushOrRegisterErrorShowsOnceAndItsExtraIsCleared() {
		Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("PUSH_RECEIVE_EVENT", "{\"title\":\"Au lancement\"}");
		app = Robolectric.buildActivity(MainActivity.class, launch).setup();
		activity = app.get();
		idle();
		assertEquals("Au lancement", ShadowToast.getTextOfLatestToast());
		// A count of exactly one shows the launch push is not handled twice.
		assertEquals(1, ShadowToast.shownToastCount());
		// With the extra removed, a later read of the intent cannot show the push again.
		assertFalse(activity.getIntent().hasExtra("PUSH_RECEIVE_EVENT"));

		app.newIntent(new Intent().putExtra("REGISTER_ERROR_EVENT", "timeout"));
		assertEquals("register error", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.getIntent().hasExtra("REGISTER_ERROR_EVENT"));
	}
}
