/*
 * Checks where the launcher's start screen leads: the guide on the first run, then login without a
 * saved token and the main screen with one. Each launch builds a new StartPageActivity and moves
 * the main looper forward by the given time so its delayed hand-off can fire. The first-run state
 * outlasts a launch within a test.
 */
package com.torvenia.qihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.torvenia.qihu.R;
import com.torvenia.qihu.ScreenTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class StartAndGuideTest extends ScreenTest {

	/** Starts the launcher activity as the system does and waits out the given time. */
	private Activity launch(long millis) {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(StartPageActivity.class, intent).setup().get();
		// The start screen waits on the main looper, so virtual time is moved forward instead of
		// sleeping.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return splash;
	}

	private static String next(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstRunShowsSplashThenGuide() {
		Activity splash = launch(2900);
		assertTrue(visibleTexts(splash).contains("理财助手"));
		// After 2900 ms nothing has started yet; 100 ms later the guide has been started and the
		// start screen has finished.
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(GuidePageActivity.class.getName(), next(splash));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void guideLeadsToLogin() {
		Activity splash = launch(StartPageActivity.DELAY_TIME);
		Activity guide = Robolectric.buildActivity(GuidePageActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		guide.findViewById(R.id.btn_guide_start).performClick();
		assertEquals(LoginActivity.class.getName(), next(guide));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterRunsOpenLoginWithoutTokenAndMainWithOne() throws Exception {
		// This first launch uses up the first run, so the next launch skips the guide.
		launch(StartPageActivity.DELAY_TIME);
		assertEquals(LoginActivity.class.getName(), next(launch(StartPageActivity.DELAY_TIME)));
		signIn("13811112222", "spring7");
		assertEquals(MainActivity.class.getName(), next(launch(StartPageActivity.DELAY_TIME)));
	}
}
