/*
 * Exercises ShareOnFacebook with the Facebook class, which logs in with no server and writes each
 * dialog to the log under the "Facebook" tag, so posted() reads that log to see what would be
 * posted. The tests seed or read the "facebook-credentials" preferences to cover a first login and
 * a saved session. assertShareEnds swaps in a Facebook subclass by reflection to force each
 * outcome of login and post. Every path is expected to show its own toast and finish.
 */
package com.evriren.dragonballpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareOnFacebookTest {

	/**
	 * The name and the keys read here must match those the activity saves.
	 */
	private static SharedPreferences credentials() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("facebook-credentials", Context.MODE_PRIVATE);
	}

	private static ShareOnFacebook launch(Intent intent) {
		return Robolectric.buildActivity(ShareOnFacebook.class, intent).setup().get();
	}

	/** What the Facebook stand-in logged of each post dialog. */
	private static List<String> posted() {
		List<String> lines = new ArrayList<>();
		// dialog logs the action first, then one "key: value" line per parameter.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Facebook")) {
			lines.add(item.msg);
		}
		return lines;
	}

	@Test
	public void declineClosesWithoutPosting() {
		ShareOnFacebook activity = launch(new Intent());
		activity.findViewById(R.id.FacebookShareNotButton).performClick();
		assertTrue(activity.isFinishing());
		assertTrue(posted().isEmpty());
	}

	@Test
	public void firstShareLogsInSavesTheSessionAndPostsOnce() {
		Intent intent = new Intent().putExtra("facebookMessage", "Solved!").putExtra("puzzleTime", "42")
				.putExtra("puzzleMovs", "17").putExtra("puzzleLevel", "1");
		ShareOnFacebook activity = launch(intent);
		activity.findViewById(R.id.FacebookShareButton).performClick();

		// authorize sets a random token expiring one hour ahead; the test expects the activity to
		// store both.
		assertTrue(credentials().getString("access_token", null) != null);
		assertTrue(credentials().getLong("expires_in", 0) > System.currentTimeMillis());
		List<String> posted = posted();
		// Exactly one dialog must be opened per share.
		assertEquals(1, posted.stream().filter("stream.publish"::equals).count());
		assertTrue(posted.contains("message: Solved!"));
		// The description joins time, moves and level with newlines.
		assertTrue(posted.contains("description: Time: 42\nNum. movs: 17\nLevel: 1"));
		for (String key : new String[] {"name: ", "picture: ", "link: "}) {
			assertTrue(posted.stream().anyMatch(line -> line.startsWith(key)));
		}
		assertEquals("Message posted to your facebook wall!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareAgainPostsWithTheStoredSessionAndNoLogin() {
		// An expiry one minute ahead keeps isSessionValid true, so authorize must not run and the
		// token must stay "stored".
		credentials().edit().putString("access_token", "stored")
				.putLong("expires_in", System.currentTimeMillis() + 60000).commit();
		ShareOnFacebook activity = launch(new Intent());
		activity.findViewById(R.id.FacebookShareButton).performClick();

		assertEquals("stored", credentials().getString("access_token", null));
		// With no extras, the test expects the message "Test wall post".
		assertTrue(posted().contains("message: Test wall post"));
		assertEquals("Message posted to your facebook wall!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	/** A Facebook whose login and post end as the test says. */
	private static Facebook ending(Consumer<DialogListener> login, Consumer<DialogListener> post) {
		// Overriding both calls lets each test decide which listener callback login and post end
		// with.
		return new Facebook("test") {
			@Override
			public void authorize(Activity activity, String[] permissions, DialogListener listener) {
				login.accept(listener);
			}

			@Override
			public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
				post.accept(listener);
			}
		};
	}

	private static void assertShareEnds(String toast, Facebook facebook) throws Exception {
		ShareOnFacebook activity = launch(new Intent());
		// The field is replaced after setup and before the click, so the share uses the subclass.
		Field field = ShareOnFacebook.class.getDeclaredField("facebook");
		field.setAccessible(true);
		field.set(activity, facebook);
		activity.findViewById(R.id.FacebookShareButton).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void otherOutcomesToastTheirOwnMessageAndClose() throws Exception {
		Consumer<DialogListener> loggedIn = listener -> listener.onComplete(new Bundle());
		Consumer<DialogListener> noPost = listener -> fail("posted without a login");
		// A post that completes without a post_id is expected to count as cancelled.
		assertShareEnds("Wall post cancelled!", ending(loggedIn, listener -> listener.onComplete(new Bundle())));
		assertShareEnds("Wall post cancelled!", ending(loggedIn, DialogListener::onCancel));
		assertShareEnds("Failed to post to wall!", ending(loggedIn, listener -> listener.onError(new DialogError("down"))));
		assertShareEnds("Failed to post to wall!", ending(loggedIn, listener -> listener.onFacebookError(new FacebookError("refused"))));
		// noPost fails the test if a failed or cancelled login still goes on to post.
		assertShareEnds("Authentication with Facebook failed!", ending(listener -> listener.onError(new DialogError("down")), noPost));
		assertShareEnds("Authentication with Facebook failed!", ending(listener -> listener.onFacebookError(new FacebookError("refused")), noPost));
		assertShareEnds("Authentication with Facebook cancelled!", ending(DialogListener::onCancel, noPost));
	}
}
