/*
 * Shows a bottom-anchored dialog with three wheels for year, month and day, and hands the chosen
 * date to a listener when OK is tapped. The constructor fills the year and month wheels first,
 * because the day wheel reads their current items and yearArray to size itself to the chosen
 * month. Changing the year or month rebuilds the day list and pulls the selected day back into
 * range. Instances come only from newInstance, which reuses the cached dialog while the caller's
 * context stays the same.
 */
package com.welrelio.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.welrelio.android.sdk.R;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * description：在按钮上面的日期选择框 <br/>
 * xml文件：dialog_date_picker_with_button_above.xml<br/>
 * item_date_picker_with_button_above.xml<br/>
 * 
 */
public class DatePickerWithButtonAboveDialog extends Dialog {

	/**
	 * The last dialog made. newInstance returns it while it is called with the same context, and
	 * makes a new one for another context.
	 */
	private static DatePickerWithButtonAboveDialog dialog = null;

	/**
	 * While null, OK only dismisses the dialog and reports nothing.
	 */
	private OnOkButtonClickListener okButtonListener = null;

	/**
	 * Sets how many year entries there are, the size of yearArray, and which entry starts selected
	 * (the last one).
	 */
	private int yearInterval = 50; // 年份时间区间

	/**
	 * Suffixes appended to the year, month and day numbers shown on the wheels, in that order.
	 */
	private static final String[] UNIT = { "年", "月", "日" }; // 单位集合

	// 年份布局数据
	private int[] yearArray = null;
	
	/**
	 * The content view must be set before any findViewById call, and the fill order matters:
	 * fillDataWithDay indexes yearArray and reads the month wheel, so both must be filled first.
	 */
	private DatePickerWithButtonAboveDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_date_picker_with_button_above);

		// 填充数据
		fillDataWithYear();
		fillDataWithMonth();
		// Passing true selects today's day of month; the later refills from updateDayWheel pass
		// false to keep the user's position.
		fillDataWithDay(true);

		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the wheels are read; its views stay reachable
				// through findViewById.
				dismiss();

				if (okButtonListener != null) {
					WheelView yearWheel = (WheelView) findViewById(R.id.id_year);
					WheelView monthWheel = (WheelView) findViewById(R.id.id_month);
					WheelView dayWheel = (WheelView) findViewById(R.id.id_day);

					// Wheel indexes are zero-based, so month and day get +1, while the year comes
					// from yearArray: month index 0 is reported as 1 and day index 14 as 15.
					okButtonListener.onClick(yearArray[yearWheel.getCurrentItem()], monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1);
				}
			}
		});
	}

	/**
	 * 填充年份数据
	 */
	private void fillDataWithYear() {
		// 获取当前日期
		Calendar calendar = Calendar.getInstance();
		// With current year Y and yearInterval 50, the loop yields the entries Y-50 through Y-1,
		// and index 49 (Y-1) starts selected.
		int year = calendar.get(Calendar.YEAR);

		// 定义
		String[] yearStringArray = new String[yearInterval];
		// Kept parallel to the labels so a wheel index maps straight to a numeric year without
		// parsing the text.
		yearArray = new int[yearInterval];

		// 分配资源
		for (int i = 0; i < yearStringArray.length; i++) {
			yearStringArray[i] = year - yearInterval + i + UNIT[0];
			yearArray[i] = year - yearInterval + i;
		}

		WheelView yearWheel = (WheelView) findViewById(R.id.id_year);

		yearWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), R.layout.item_date_picker_with_button_above, android.R.id.text1, yearStringArray));

		// 设置选中项
		yearWheel.setCurrentItem(yearInterval - 1);

		// A year change can alter February's length (28 or 29 days), so the day list is rebuilt.
		yearWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// 更新天数
				updateDayWheel();
			}
		});

	}

	/**
	 * 填充月份数据
	 */
	private void fillDataWithMonth() {
		String[] monthStringArray = new String[12];
		// 分配资源
		for (int i = 0; i < monthStringArray.length; i++) {
			monthStringArray[i] = (i + 1) + UNIT[1];
		}

		WheelView monthWheel = (WheelView) findViewById(R.id.id_month);
		monthWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), R.layout.item_date_picker_with_button_above, android.R.id.text1, monthStringArray));

		// 设置选中项
		int month = Calendar.getInstance().get(Calendar.MONTH);
		// Calendar.MONTH is zero-based like the wheel, so January is index 0 with no offset.
		monthWheel.setCurrentItem(month);

		monthWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// 更新天数
				updateDayWheel();
			}
		});

	}

	/**
	 * 填充当前月份下的天数
	 */
	private void fillDataWithDay(boolean setSelectItem) {

		WheelView yearWheel = (WheelView) findViewById(R.id.id_year);
		WheelView monthWheel = (WheelView) findViewById(R.id.id_month);

		// 获取列表中的值
		int selectedYear = yearArray[yearWheel.getCurrentItem()];
		int selectedMonth = monthWheel.getCurrentItem();

		// 获取日历对象
		Calendar calendar = Calendar.getInstance();
		// Read before the calendar is moved to the selected year and month, so it is the real
		// current day.
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		// 先设为1号，避免设置年月时溢出到下个月
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// 设置年月
		calendar.set(Calendar.YEAR, selectedYear);
		// With 1 as the day, a stored 31st cannot push February into March; getActualMaximum then
		// gives 28, 29, 30 or 31 for the selected month.
		calendar.set(Calendar.MONTH, selectedMonth);

		// 定义天数数组
		String[] dayStringArray = new String[calendar.getActualMaximum(Calendar.DAY_OF_MONTH)];
		for (int i = 0; i < dayStringArray.length; i++) {
			dayStringArray[i] = (i + 1) + UNIT[2];
		}

		WheelView dayWheel = (WheelView) findViewById(R.id.id_day);
		dayWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), R.layout.item_date_picker_with_button_above, android.R.id.text1, dayStringArray));

		// 设置选中项
		if (setSelectItem) {
			// Day 1 sits at index 0, so today's index is today - 1.
			dayWheel.setCurrentItem(today - 1);
		}
	}

	/**
	 * 调用更改天数
	 */
	private void updateDayWheel() {
		// 更新天数
		fillDataWithDay(false);

		WheelView yearWheel = (WheelView) findViewById(R.id.id_year);
		WheelView monthWheel = (WheelView) findViewById(R.id.id_month);

		// 获取列表中的值
		int selectedYear = yearArray[yearWheel.getCurrentItem()];
		int selectedMonth = monthWheel.getCurrentItem();

		// 获取日历对象
		Calendar calendar = Calendar.getInstance();
		// 先设为1号，避免设置年月时溢出到下个月
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// 设置年月
		calendar.set(Calendar.YEAR, selectedYear);
		calendar.set(Calendar.MONTH, selectedMonth);

		WheelView dayWheel = (WheelView) findViewById(R.id.id_day);

		int dayCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Clamps a selection that the new month no longer has: day 31 (index 30) with April
		// selected gives dayCount 30, so the wheel moves to index 29, the 30th.
		if (dayCount < dayWheel.getCurrentItem() + 1) {
			dayWheel.setCurrentItem(dayCount - 1);
		}
	}

	/**
	 * Window size, background and gravity are set when a dialog is made for a new context.
	 */
	public static DatePickerWithButtonAboveDialog newInstance(Context context) {
		// The dialog's own context is compared through its base context with the argument; a
		// mismatch builds a new dialog and replaces the cached one.
		if (dialog == null || ((ContextWrapper) dialog.getContext()).getBaseContext() != context) {
			dialog = new DatePickerWithButtonAboveDialog(context);

			// 设置dialog的大小
			Window window = dialog.getWindow();
 			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			window.setBackgroundDrawable(null);// 设置window背景
			window.setGravity(Gravity.BOTTOM);// 设置window显示到底部
		}
		return dialog;
	}

	/**
	 * Replaces any earlier listener on the shared instance, so the last caller to set one receives
	 * the OK result.
	 */
	public void setOkButtonListener(OnOkButtonClickListener okButtonListener) {
		this.okButtonListener = okButtonListener;
	}

	/**
	 * description：确认按钮事件监听 <br>
	 * 
	 */
	public interface OnOkButtonClickListener {

		/**
		 * 点击事件监听方法
		 * 
		 * @param year
		 *            年
		 * @param month
		 *            月
		 * @param day
		 *            日
		 */
		void onClick(int year, int month, int day);

	}
}
