/*
 * Vertical panel showing a title line above a flow of toggle buttons built from a string-array
 * attribute and laid out in a fixed number of columns. Clicking a button unchecks all the others,
 * so clicks leave at most one button checked. getCheckedIndex, setChecked and clear read and
 * change the selection by the items' array index, which is also their order in boxList.
 */
package com.torvenia.qihu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.torvenia.qihu.R;

import java.util.ArrayList;
import java.util.List;

public class FilterView extends LinearLayout {

    /**
     * Padding values are in dp and go through dp2px before use.
     */
    private static final int PADDING_LEFT = 16;
    private static final int PADDING_TOP = 24;
    private static final int PADDING_RIGHT = 16;
    private static final int PADDING_BOTTOM = 16;

    private static final int BUTTON_HEIGHT = 36;
    private static final int BUTTON_FONT_SIZE = 12;
    private static final int BUTTON_HORIZONTAL_MARGIN = 12;
    private static final int BUTTON_VERTICAL_MARGIN = 8;

    private static final String BGCOLOR = "#FFFFFF";
    private static final int TITLE_FONT_SIZE = 14;
    private static final String TEXT_COLOR = "#8A8A8A";

    /**
     * These defaults are overwritten by the constructor with the XML attributes.
     */
    private String title = "产品期限";
    private String[] itemValues = null;
    private int column = 3;

    private FlowLayout buttonLayout = null;
    private Typeface typeface = null;

    /**
     * Holds the buttons in item order, so a list index equals the item's index in itemValues.
     */
    private List<CheckBox> boxList = new ArrayList<CheckBox>();

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setPadding(dp2px(PADDING_LEFT), dp2px(PADDING_TOP), dp2px(PADDING_RIGHT), dp2px(PADDING_BOTTOM));
        setBackgroundColor(Color.parseColor(BGCOLOR));
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/FZLTHJW.TTF");
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FilterView);
        title = a.getString(R.styleable.FilterView_title);
        // item_values must be set, since getStringArray(0) throws Resources.NotFoundException.
        int valueResId = a.getResourceId(R.styleable.FilterView_item_values, 0);
        itemValues = getResources().getStringArray(valueResId);
        // column defaults to 0 when the attribute is absent, and createButtonArea and
        // getButtonWidth divide by it. The attribute must therefore be given as a positive number.
        column = a.getInt(R.styleable.FilterView_column, 0);
        a.recycle();
        // The title is added first, so it sits above the buttons.
        createTitleArea();
        createButtonArea();
    }

    private void createTitleArea() {
        BaseTextView titleView = new BaseTextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_FONT_SIZE);
        titleView.setTextColor(Color.parseColor(TEXT_COLOR));
        titleView.setText(title + ":");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 0;
        params.bottomMargin = dp2px(PADDING_BOTTOM);
        addView(titleView, params);
    }

    private void createButtonArea() {
        buttonLayout = new FlowLayout(getContext());
        for (int i = 0; i < itemValues.length; i++) {
            CheckBox button = new CheckBox(getContext());
            button.setGravity(Gravity.CENTER);
            button.setTypeface(typeface);
            // A transparent button drawable hides the check mark, so the background selector alone
            // shows the checked state.
            button.setButtonDrawable(android.R.color.transparent);
            button.setBackground(getResources().getDrawable(R.drawable.selector_btn_filter));
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, BUTTON_FONT_SIZE);
            button.setTextColor(getResources().getColorStateList(R.drawable.selector_filter_text_color));
            button.setText(itemValues[i]);
            boxList.add(button);
            FlowLayout.LayoutParams flParams = new FlowLayout.LayoutParams(getButtonWidth(), dp2px(BUTTON_HEIGHT));
            // With column 3, items 0, 3 and 6 start a row and get no left margin. Items from 3 on
            // are in later rows and get the top margin.
            if (i % column != 0) {
                flParams.leftMargin = dp2px(BUTTON_HORIZONTAL_MARGIN);
            }
            if (i >= column) {
                flParams.topMargin = dp2px(BUTTON_VERTICAL_MARGIN);
            }
            buttonLayout.addView(button, flParams);
            // 单选：点击一项时取消其余项的选中
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < boxList.size(); j++) {
                        if (boxList.get(j) != v) {
                            boxList.get(j).setChecked(false);
                        }
                    }
                }
            });
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(buttonLayout, params);
    }

    private int buttonWidth = 0;

    /**
     * Computed once from the screen width, not the view width, and cached. Example at 480 dpi:
     * 1080 px minus 2 gaps of 36 px minus 2 × 48 px padding gives 912, and 912 / 3 = 304 px per
     * button.
     */
    private int getButtonWidth() {
        if (buttonWidth == 0) {
            int sreenWidth = getResources().getDisplayMetrics().widthPixels;
            // The left padding is doubled because left and right padding are both 16 dp.
            buttonWidth = (sreenWidth - (column - 1) * dp2px(BUTTON_HORIZONTAL_MARGIN) - dp2px(PADDING_LEFT) * 2)
                    / column;
        }
        return buttonWidth;
    }

    @SuppressLint("NewApi")
    protected int dp2px(float dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // px = densityDpi / 160 × dp, rounded. For example, 12 dp at 480 dpi gives 3 × 12 = 36 px.
        return Math.round(displayMetrics.densityDpi / 160f * dp);
    }

    /**
     * Returns the first checked index, or -1 when no box is checked.
     */
    public int getCheckedIndex() {
        int index = -1;
        for (int i = 0; i < boxList.size(); i++) {
            CheckBox itemBox = boxList.get(i);
            if (itemBox.isChecked()) {
                return i;
            }
        }
        return index;
    }

    public void setChecked(int position) {
        if (position == -1) {
            for (int i = 0; i < boxList.size(); i++) {
                boxList.get(i).setChecked(false);
            }
            return;
        }
        // setChecked does not run the click listener, so other boxes keep their state. A position
        // outside the list throws IndexOutOfBoundsException.
        boxList.get(position).setChecked(true);
    }

    /**
     * Same effect as setChecked(-1).
     */
    public void clear() {
        for (int i = 0; i < boxList.size(); i++) {
            boxList.get(i).setChecked(false);
        }
    }
}
