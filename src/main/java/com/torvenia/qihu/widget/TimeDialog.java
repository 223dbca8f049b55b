/*
 * Bottom-anchored date picker made of year, month and day wheels, whose confirm button reports the
 * chosen date to SureCancelInterface.sure as year, month and day, each followed by its unit
 * character. The year wheel holds sixty years around the current one, the month wheel twelve
 * 0-based rows, and the day wheel is rebuilt to the length of the chosen month. onCreate must fill
 * year and month before day, because fillDataWithDay reads both wheels and yearArray. Changing
 * year or month calls updateDayWheel, which refills the days and pulls the selection back inside
 * the new month.
 */
package com.torvenia.qihu.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.torvenia.qihu.R;
import com.torvenia.qihu.interfaces.SureCancelInterface;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 时间选择对话框
 **/
@SuppressLint("Instantiatable")
public class TimeDialog extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * Label suffixes for year, month and day, indexed 0, 1 and 2.
     */
    private static final String[] UNIT = { "年", "月", "日" };
    /**
     * Number of rows on the year wheel.
     */
    private int yearInterval = 60;
    /**
     * Year value behind each year-wheel row, filled in fillDataWithYear and read by row index
     * wherever the selected year is needed.
     */
    private int[] yearArray = null;

    private SureCancelInterface mInterface;

    public TimeDialog(Context context, SureCancelInterface mInterface) {
        super(context, R.style.dialog_style02);
        this.context = context;
        this.mInterface = mInterface;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_time);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        fillDataWithYear();
        fillDataWithMonth();
        fillDataWithDay(true);
        findViewById(R.id.tv_sure).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    private void fillDataWithYear() {

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // With current year Y, row i shows Y - 60 + i + 30 = Y - 30 + i, so rows 0 to 59 run from
        // Y - 30 to Y + 29.
        String[] yeatStringArray = new String[yearInterval];
        yearArray = new int[yearInterval];
        for (int i = 0; i < yeatStringArray.length; i++) {
            yeatStringArray[i] = year - yearInterval + i + 30 + UNIT[0];
            yearArray[i] = year - yearInterval + i + 30;
        }
        WheelView yearWheel = (WheelView) findViewById(R.id.id_year);
        yearWheel.setVisibleItems(7);
        yearWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), yeatStringArray));
        // Row 60 - 30 = 30 holds Y - 30 + 30 = Y, so the wheel opens on the current year.
        yearWheel.setCurrentItem(yearInterval - 30);
        yearWheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDayWheel();
            }
        });
    }

    private void fillDataWithMonth() {
        String[] monthStringArray = new String[12];
        for (int i = 0; i < monthStringArray.length; i++) {
            monthStringArray[i] = (i + 1) + UNIT[1];
        }
        WheelView monthWheel = (WheelView) findViewById(R.id.id_month);
        monthWheel.setVisibleItems(7);
        monthWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), monthStringArray));
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        // Calendar.MONTH is 0-based like the wheel rows, so row 0 is the first month.
        monthWheel.setCurrentItem(month);
        monthWheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDayWheel();
            }
        });
    }

    private void fillDataWithDay(boolean isDefault) {
        WheelView yearWheel = (WheelView) findViewById(R.id.id_year);
        WheelView monthWheel = (WheelView) findViewById(R.id.id_month);

        // Reads the current rows of both wheels, so this must run after they are filled and
        // positioned.
        int year = yearArray[yearWheel.getCurrentItem()];
        int month = monthWheel.getCurrentItem();
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        // 先置为1号，避免切换月份时日期溢出到下个月
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        // getActualMaximum gives the length of the chosen month, for example 29 for month row 1 in
        // a leap year and 28 otherwise.
        String[] dayStringArray = new String[calendar.getActualMaximum(Calendar.DAY_OF_MONTH)];
        for (int i = 0; i < dayStringArray.length; i++) {
            dayStringArray[i] = (i + 1) + UNIT[2];
        }
        WheelView dayWheel = (WheelView) findViewById(R.id.id_day);
        dayWheel.setVisibleItems(7);
        dayWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), dayStringArray));
        // Only the first fill selects today's day; refills from updateDayWheel leave the selection
        // to the clamp that follows.
        if (isDefault) {
            dayWheel.setCurrentItem(today - 1);
        }
    }

    private void updateDayWheel() {
        // Rebuilds the day adapter first, then works out the month length the same way to clamp
        // the selection.
        fillDataWithDay(false);

        WheelView yearWheel = (WheelView) findViewById(R.id.id_year);
        WheelView monthWheel = (WheelView) findViewById(R.id.id_month);

        int year = yearArray[yearWheel.getCurrentItem()];
        int month = monthWheel.getCurrentItem();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        WheelView mDayView = (WheelView) findViewById(R.id.id_day);
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Example: with row 30 (day 31) selected, switching to a 30-day month gives max 30 < 31,
        // so row 29 is selected.
        if (max < mDayView.getCurrentItem() + 1) {
            mDayView.setCurrentItem(max - 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_cancel:
            if (mInterface != null) {
                dismiss();
                mInterface.cancel();
            }
            break;

        case R.id.tv_sure:
            if (mInterface != null) {
                // 选中的日期，如"2017年3月8日"
                int year = yearArray[((WheelView) findViewById(R.id.id_year)).getCurrentItem()];
                // Wheel rows are 0-based, so 1 is added to month and day for the reported text.
                int month = ((WheelView) findViewById(R.id.id_month)).getCurrentItem() + 1;
                int day = ((WheelView) findViewById(R.id.id_day)).getCurrentItem() + 1;
                // Dismisses before calling back; with no interface the tap is ignored and the
                // dialog stays open.
                dismiss();
                mInterface.sure(year + "年" + month + "月" + day + "日");
            }
            break;
        }
    }
}
