/*
 * Drives the sdk's dialogs and widgets from a Robolectric activity and checks what a caller sees:
 * the labels, dates and texts they hand back, the popups they open, their pressed alpha, the
 * countdown timing and which fields get submitted. Each test builds its own views on the shared
 * activity, and the timed tests advance the main looper by hand instead of waiting.
 */
package com.torvenia.qihu.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvenia.qihu.R;
import com.welrelio.android.sdk.CheckViewManager;
import com.welrelio.android.widget.AlphaImageView;
import com.welrelio.android.widget.AlphaTextView;
import com.welrelio.android.widget.CountDownButton;
import com.welrelio.android.widget.DatePickerWithButtonAboveDialog;
import com.welrelio.android.widget.GenderSheetDialog;
import com.welrelio.android.widget.IndicatorListView;
import com.welrelio.android.widget.LoadingDialog;
import com.welrelio.android.widget.WheelTextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.WheelView;

/** The sdk's widgets and dialogs, used from a plain activity the way their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class SdkWidgetsTest {

	/**
	 * JUnit creates a new instance for each test method, so every test gets a freshly set-up
	 * activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void genderSheetHandsTheTappedLabelOn() {
		List<String> got = new ArrayList<String>();
		GenderSheetDialog dialog = GenderSheetDialog.newInstance(activity);
		// got::add records each label in the order of the taps, so the assert below also checks
		// which tap gave which label.
		dialog.setOnChangeListener(got::add);
		dialog.show();
		dialog.findViewById(R.id.tv_male).performClick();
		// The tap must close the sheet as well as report the label, so the second show reopens it.
		assertFalse(dialog.isShowing());
		dialog.show();
		dialog.findViewById(R.id.tv_female).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(List.of("男", "女"), got);
	}

	@Test
	public void sheetsFollowTheActivityThatOpensThem() {
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		// These dialogs are built for an activity that is destroyed just below; the asserts check
		// that later calls still wrap the activity passed in and not that dead one.
		GenderSheetDialog.newInstance(first.get());
		DatePickerWithButtonAboveDialog.newInstance(first.get());
		first.pause().stop().destroy();
		// A Dialog wraps its context in a ContextThemeWrapper, so the activity is reached through
		// getBaseContext.
		assertSame(activity, ((ContextWrapper) GenderSheetDialog.newInstance(activity).getContext()).getBaseContext());
		assertSame(activity, ((ContextWrapper) DatePickerWithButtonAboveDialog.newInstance(activity).getContext()).getBaseContext());
	}

	@Test
	public void loadingDialogClosesBeforeItWasShown() {
		LoadingDialog dialog = new LoadingDialog(activity);
		// hide and dismiss before any show must not throw.
		dialog.hide();
		dialog.dismiss();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void indicatorListShowsTheXmlItemsAndChangesOne() {
		// The attribute points at a string array resource, and the list takes its rows from it:
		// three rows, as getCount shows.
		IndicatorListView list = new IndicatorListView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.itemValues, "@array/filter_items2").build());
		list.setItem(1, "2%");
		list.setItem(3, "9%"); // past the end: ignored
		// Still 3, so setItem(3, ...) neither added a row nor threw.
		assertEquals(3, list.getCount());
		assertEquals("1%以内", row(list, 0));
		assertEquals("2%", row(list, 1));
	}

	private static String row(IndicatorListView list, int i) {
		// A null convertView makes the adapter build a new row, which this cast expects to be a
		// TextView.
		return ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
	}

	@Test
	public void wheelTextViewTakesTheWheelsItem() {
		WheelTextView view = new WheelTextView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.wheelValues, "@array/product_cat_items").build());
		// Attaching the view gives the popup a window to anchor to when it is clicked.
		activity.setContentView(view);
		view.setText("信托");
		view.performClick();
		PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing() && view.isSelected());
		WheelView wheel = window.getContentView().findViewById(R.id.wheel);
		// The text set before the click selects the matching entry, index 1 of the array, as the
		// wheel opens.
		assertEquals(1, wheel.getCurrentItem());
		wheel.setCurrentItem(3);
		// Moving the wheel changes the view's text at once, with no confirm step.
		assertEquals("私募", view.getText().toString());
	}

	@Test
	public void countDownButtonCountsAndComesBack() {
		CountDownButton button = new CountDownButton(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.endText, "再次获取").build());
		boolean[] clicked = { false };
		// The cast selects the button's own listener type, which is told of the click.
		button.setOnClickListener((CountDownButton.OnClickListener) v -> clicked[0] = true);
		button.performClick();
		// Runs the first tick that the click posted, so the countdown shows its starting value.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(clicked[0]);
		assertFalse(button.isEnabled());
		assertEquals("6秒", button.getText().toString());
		// Two seconds on, the count has dropped from 6 to 4: one step per second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("4秒", button.getText().toString());
		// Seven seconds in all, past the six-second count, so the button is enabled again and
		// shows its endText.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(button.isEnabled());
		assertEquals("再次获取", button.getText().toString());
	}

	@Test
	public void datePickerHandsTheWheelsDateOn() {
		int[] got = new int[3];
		DatePickerWithButtonAboveDialog dialog = DatePickerWithButtonAboveDialog.newInstance(activity);
		// Packs the picked date into one int, so April 30 of year Y becomes Y * 10000 + 430; m is
		// the month number counted from 1.
		dialog.setOkButtonListener((y, m, d) -> got[0] = y * 10000 + m * 100 + d);
		dialog.show();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		((WheelView) dialog.findViewById(R.id.id_year)).setCurrentItem(47); // three years back
		WheelView month = dialog.findViewById(R.id.id_month);
		// January has 31 days, so day index 30 (the 31st) can be chosen before the month changes.
		month.setCurrentItem(0);
		((WheelView) dialog.findViewById(R.id.id_day)).setCurrentItem(30);
		month.setCurrentItem(3); // April has no 31st
		dialog.findViewById(R.id.tv_ok).performClick();
		assertFalse(dialog.isShowing());
		// The 31st was brought down to the 30th, the last day of April.
		assertEquals((year - 3) * 10000 + 430, got[0]);
	}

	@Test
	public void alphaViewsDimWhilePressed() {
		AlphaTextView text = new AlphaTextView(activity, null);
		text.setTextColor(Color.BLACK);
		// Pressed text takes this alpha, 100 out of 255.
		text.setClickAlpha(100);
		text.setPressed(true);
		assertEquals(100, Color.alpha(text.getCurrentTextColor()));
		text.setPressed(false);
		// Releasing the press brings back the colour's full alpha of 255.
		assertEquals(255, Color.alpha(text.getCurrentTextColor()));

		AlphaImageView image = new AlphaImageView(activity, null);
		image.setImageDrawable(new ColorDrawable(Color.RED));
		image.setBackground(new ColorDrawable(Color.BLUE));
		// With these arguments only the drawable dims while pressed; the background keeps 255, as
		// checked below.
		image.setClickAlpha(128, true, false);
		image.setPressed(true);
		assertEquals(128, image.getDrawable().getAlpha());
		assertEquals(255, image.getBackground().getAlpha());
		image.setPressed(false);
		assertEquals(255, image.getDrawable().getAlpha());
	}

	@Test
	public void checkViewManagerSubmitsOnlyChangedViews() throws Exception {
		EditText name = new EditText(activity);
		name.setTag("name");
		EditText mobile = new EditText(activity);
		mobile.setTag("mobile");
		CheckViewManager manager = new CheckViewManager();
		// Each view's tag names its key in the JSON, which holds the starting values.
		manager.init(List.<TextView>of(name, mobile), new JSONObject("{\"name\":\"张三\",\"mobile\":\"13800000000\"}"));
		manager.addView(name);
		manager.addView(mobile);
		name.setText("李四");
		mobile.setText("139");
		mobile.setText("13800000000"); // typed back: unchanged
		// Only the field that differs from its starting value is submitted.
		assertEquals("{\"name\":\"李四\"}", manager.getSubmitJson().toString());
	}
}
