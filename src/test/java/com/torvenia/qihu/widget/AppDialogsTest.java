/*
 * Exercises the app's dialogs and progress bar on a plain Activity, with no sign-in or server. The
 * dialogs report a confirmed value through answer, which stores it in sure, so each check reads
 * sure after tapping the confirm button.
 */
package com.torvenia.qihu.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;

import com.torvenia.qihu.R;
import com.torvenia.qihu.ScreenTest;
import com.torvenia.qihu.interfaces.SureCancelInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import kankan.wheel.widget.WheelView;

/** The app's own dialogs and progress bar, used from a plain activity. */
@RunWith(RobolectricTestRunner.class)
public class AppDialogsTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Last value passed to sure; it stays null until a dialog confirms.
	 */
	private String sure;

	private final SureCancelInterface answer = new SureCancelInterface() {
		public void sure(String str) {
			sure = str;
		}

		public void cancel() {
		}
	};

	@Test
	public void singleDialogConfirmsTheWheelsValue() {
		SingleDialog dialog = new SingleDialog(activity, answer);
		dialog.setDatas(new String[] { "1万", "5万", "10万" });
		dialog.show();
		dialog.findViewById(R.id.tv_sure).performClick(); // untouched: the first row is shown
		assertEquals("1万", sure);
		dialog.show();
		((WheelView) dialog.findViewById(R.id.id_view)).setCurrentItem(2);
		dialog.findViewById(R.id.tv_sure).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("10万", sure);
	}

	@Test
	public void timeDialogConfirmsThePickedDate() {
		TimeDialog dialog = new TimeDialog(activity, answer);
		dialog.show();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		((WheelView) dialog.findViewById(R.id.id_year)).setCurrentItem(31); // next year
		WheelView month = dialog.findViewById(R.id.id_month);
		// With 0-based months, index 11 is December, and day index 30 is the 31st.
		month.setCurrentItem(11);
		((WheelView) dialog.findViewById(R.id.id_day)).setCurrentItem(30);
		// Moving to November pulls the day wheel back to that month's last day, so the confirmed
		// day is 30.
		month.setCurrentItem(10); // November has no 31st
		dialog.findViewById(R.id.tv_sure).performClick();
		assertFalse(dialog.isShowing());
		assertEquals((year + 1) + "年11月30日", sure);
	}

	@Test
	public void photoDialogPassesEachChoice() {
		List<Integer> got = new ArrayList<Integer>();
		PhotoDialog dialog = new PhotoDialog(activity);
		dialog.setOnItemClick(got::add);
		dialog.show();
		dialog.findViewById(R.id.tv_camera).performClick();
		dialog.findViewById(R.id.tv_photo).performClick();
		dialog.findViewById(R.id.tv_cancel).performClick();
		assertEquals(List.of(0, 1, 2), got);
		// None of the three choices closes the dialog itself.
		assertTrue(dialog.isShowing());
	}

	@Test
	public void progressBarTextIsThePercentOfMax() {
		CustomProgressBar bar = new CustomProgressBar(activity);
		bar.setMax(60);
		bar.setProgress(20);
		// 20 of 60 is 33.3 percent, shown as the whole number 33.
		assertEquals("33%", bar.text);
	}

	@Test
	public void progressUpdatesLeaveNoTimerThreads() throws Exception {
		Set<Thread> before = ScreenTest.timerThreads();
		CustomProgressBar bar = new CustomProgressBar(activity);
		// One update per percent, so each value from 0 to 100 is set once.
		for (int i = 0; i <= 100; i++) { // as a download reports it
			bar.setProgress(i);
		}
		// Waits up to 300 × 10 ms, three seconds, for any timer threads the updates started to
		// end.
		for (int wait = 0; wait < 300 && !before.containsAll(ScreenTest.timerThreads()); wait++) {
			Thread.sleep(10);
		}
		assertTrue(before.containsAll(ScreenTest.timerThreads()));
	}

	@Test
	public void datePickerBelongsToTheActivityThatAsksForIt() {
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		// The first dialog is made for an activity that is then destroyed; a later newInstance for
		// another activity must not hand back a dialog tied to it.
		DatePickerWithButtonAboveDialog.newInstance(first.get());
		first.pause().stop().destroy();
		DatePickerWithButtonAboveDialog dialog = DatePickerWithButtonAboveDialog.newInstance(activity);
		dialog.show();
		// The dialog's context wraps the activity passed last, not the destroyed one.
		assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
	}
}
