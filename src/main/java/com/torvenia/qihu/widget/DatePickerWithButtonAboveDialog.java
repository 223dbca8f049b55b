/*
 * Bottom-anchored dialog with year, month and day wheels for picking a date. The year wheel lists
 * a fixed run of years starting at the current one. The day wheel is rebuilt from the chosen year
 * and month whenever either of those wheels changes. OK dismisses the dialog and reports the
 * selection to the listener as year, 1-based month and 1-based day. Cancel only dismisses.
 */
package com.torvenia.qihu.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torvenia.qihu.R;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class DatePickerWithButtonAboveDialog extends Dialog {

    /**
     * Shared instance handed out by newInstance. It is replaced when a different context asks for
     * one.
     */
    private static DatePickerWithButtonAboveDialog dialog = null;

    private static final String[] UNIT = {"年", "月", "日"};

    /**
     * Number of years listed, counting forward from the current year; no past years are offered.
     */
    private int yearInterval = 50;
    /**
     * Parallel to the year wheel's labels: index i holds the year shown at item i.
     */
    private int[] yearArray = null;

    public interface OnOkButtonClickListener {
        void onClick(int year, int month, int day);
    }

    private OnOkButtonClickListener okButtonListener = null;

    public DatePickerWithButtonAboveDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_picker_with_button_above);
        // Year and month must be filled first, because fillDataWithDay reads yearArray and both
        // wheels' current items.
        fillDataWithYear();
        fillDataWithMonth();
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
                // The dialog is dismissed before the listener runs, and the wheels are read from
                // the dialog's views afterwards.
                dismiss();
                if (okButtonListener != null) {
                    WheelView yearWheel = (WheelView) findViewById(R.id.id_year);
                    WheelView monthWheel = (WheelView) findViewById(R.id.id_month);
                    WheelView dayWheel = (WheelView) findViewById(R.id.id_day);
                    // Wheel items are 0-based: month item 0 is reported as 1, day item 30 as 31,
                    // and year item 2 as the current year plus 2.
                    okButtonListener.onClick(yearArray[yearWheel.getCurrentItem()], monthWheel.getCurrentItem() + 1,
                            dayWheel.getCurrentItem() + 1);
                }
            }
        });
        // Full width, content height, pinned to the screen bottom with no window background.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(null);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    private void fillDataWithYear() {
        // 今年的年份
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // 设定年份列表
        String[] yearStringArray = new String[yearInterval];
        yearArray = new int[yearInterval];
        for (int i = 0; i < yearStringArray.length; i++) {
            // Item i is labelled with the current year plus i; the same number is stored in
            // yearArray.
            yearStringArray[i] = String.valueOf(year + i) + UNIT[0];
            yearArray[i] = year + i;
        }
        WheelView yearWheel = (WheelView) findViewById(R.id.id_year);
        yearWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), R.layout.item_date_picker_with_button_above,
                android.R.id.text1, yearStringArray));
        yearWheel.setCurrentItem(0);
        yearWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDayWheel();
            }
        });
    }

    private void fillDataWithMonth() {
        String[] monthStringArray = new String[12];
        for (int i = 0; i < monthStringArray.length; i++) {
            monthStringArray[i] = String.valueOf(i + 1) + UNIT[1];
        }
        WheelView monthWheel = (WheelView) findViewById(R.id.id_month);
        monthWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), R.layout.item_date_picker_with_button_above, android.R.id.text1, monthStringArray));
        int month = Calendar.getInstance().get(Calendar.MONTH);
        // Calendar.MONTH is 0-based, so it matches the wheel index directly, and item 0 means
        // January.
        monthWheel.setCurrentItem(month);
        monthWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDayWheel();
            }
        });
    }

    private void fillDataWithDay(boolean isDefault) {
        // 选中年份
        WheelView yearWheel = (WheelView) findViewById(R.id.id_year);
        // 选中月份
        WheelView monthWheel = (WheelView) findViewById(R.id.id_month);
        // 设定天数列表
        int mYear = yearArray[yearWheel.getCurrentItem()];
        // 月份从0开始
        int mMonth = monthWheel.getCurrentItem();
        Calendar calendar = Calendar.getInstance();
        // Today is read before the calendar is changed to the selected year and month.
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        // 先设为1日，避免切换到较短月份时日期溢出到下个月
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, mYear);
        calendar.set(Calendar.MONTH, mMonth);
        // 某年某月实际天数 例如：2012-03 3月实际天数
        int dayCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        String[] dayStringArray = new String[dayCount];
        for (int i = 0; i < dayStringArray.length; i++) {
            dayStringArray[i] = String.valueOf(i + 1) + UNIT[2];
        }
        WheelView dayWheel = (WheelView) findViewById(R.id.id_day);
        dayWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), R.layout.item_date_picker_with_button_above,
                android.R.id.text1, dayStringArray));
        if (isDefault) {
            // Only on the first fill. The year is then the current one and the month is the
            // current month, so today - 1 is always a valid index.
            dayWheel.setCurrentItem(today - 1);
        }
    }

    /**
     * Rebuilds the day list without choosing a default day, then clamps the selection. If day 31
     * (item 30) was selected and the new month has 30 days, item 29 is selected instead.
     */
    private void updateDayWheel() {
        fillDataWithDay(false);
        // 选中年份
        WheelView yearWheel = (WheelView) findViewById(R.id.id_year);
        // 选中月份
        WheelView monthWheel = (WheelView) findViewById(R.id.id_month);
        int mYear = yearArray[yearWheel.getCurrentItem()];
        // 月份从0开始
        int mMonth = monthWheel.getCurrentItem();
        Calendar calendar = Calendar.getInstance();
        // 先设为1日，避免切换到较短月份时日期溢出到下个月
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, mYear);
        calendar.set(Calendar.MONTH, mMonth);
        WheelView dayWheel = (WheelView) findViewById(R.id.id_day);
        int dayCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (dayCount < dayWheel.getCurrentItem() + 1) {
            dayWheel.setCurrentItem(dayCount - 1);
        }
    }

    /**
     * Returns one static dialog while it is called with the same context, and builds a new one for
     * another context, so that a later activity never gets a dialog tied to an earlier one.
     */
    @Deprecated
    public static DatePickerWithButtonAboveDialog newInstance(Context context) {
        // Dialog wraps the context it is given, so the wrapper's base context is what gets
        // compared with the caller's context.
        if (dialog == null || ((ContextWrapper) dialog.getContext()).getBaseContext() != context) {
            dialog = new DatePickerWithButtonAboveDialog(context);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(null);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }

    /**
     * The listener is called only from the OK button. Null means OK just dismisses.
     */
    public void setOkButtonListener(OnOkButtonClickListener okButtonListener) {
        this.okButtonListener = okButtonListener;
    }
}
