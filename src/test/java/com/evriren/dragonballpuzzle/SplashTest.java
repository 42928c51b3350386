/*
 * Checks that Splash shows a view with the splash_tile background and finishes after exactly two
 * seconds. Robolectric's paused looper runs delayed messages only when idled, so after 1999
 * milliseconds the activity is still open and one more millisecond closes it.
 */
package com.evriren.dragonballpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void showsTheSplashLayoutAndClosesAfterTwoSeconds() {
		Splash splash = Robolectric.buildActivity(Splash.class).create().get();
		ViewGroup content = splash.findViewById(android.R.id.content);
		assertEquals(R.drawable.splash_tile, shadowOf(content.getChildAt(0).getBackground()).getCreatedFromResId());

		ShadowLooper.idleMainLooper(1999, MILLISECONDS);
		assertFalse(splash.isFinishing());
		ShadowLooper.idleMainLooper(1, MILLISECONDS);
		assertTrue(splash.isFinishing());
	}
}
