/*
 * Launches the app as the home screen would by resolving the package's launch intent and building
 * that activity. It then advances the main looper three seconds and builds whatever activity the
 * splash started. Both screens are printed with their visible texts and the qihu.server.url
 * property.
 */
package com.torvenia.qihu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The README's start: opens the launcher activity that the manifest names against the stand-in
 * server, waits out the splash and prints the screen that then shows.
 */
public class StartApp extends ScreenTest {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		print(splash);
		// The next started activity is read only after this idle, so the splash must start the
		// next screen within three seconds of looper time or next is null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		settle();
		print(shown);
	}

	/**
	 * Prints a header with the activity class and the qihu.server.url property, which prints as
	 * null when unset, then each text from visibleTexts, indented.
	 */
	private static void print(Activity activity) {
		System.out.println("== screen: " + activity.getClass().getName() + " (server " + System.getProperty("qihu.server.url") + ")");
		for (String text : visibleTexts(activity)) {
			System.out.println("   " + text);
		}
	}
}
