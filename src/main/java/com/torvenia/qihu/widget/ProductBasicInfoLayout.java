/*
 * Vertical block with 16 dp padding that shows a title line and then one "label : value" row per
 * field. Data comes either as parallel fields and values arrays or from setFieldAndValues, which
 * copies each JsonField's text into fields and its value into values. Nothing is drawn until
 * addChildView runs, and each call appends another title and set of rows to the existing children
 * instead of replacing them. Rows whose value is empty, null or the literal text "null" are left
 * out.
 */
package com.torvenia.qihu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import org.apache.http.util.TextUtils;

/**
 * 功能描述：产品基本信息
 */

@SuppressWarnings("deprecation")
public class ProductBasicInfoLayout extends LinearLayout {

    private static final int TITLE_FONT_SIZE = 14;
    private static final String TITLE_FONT_COLOR = "#dd000000";
    private static final String CONTENT_LABEL_FONT_COLOR = "#8A8A8A";
    /**
     * Default heading; a change through setTitle only shows on the next addChildView.
     */
    private String title = "基本信息";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Read by index up to fields.length, so values must be at least as long as fields.
     */
    private String[] fields; // 字段
    private String[] values; // 字段对应的值

    public ProductBasicInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setPadding(dp2px(16), dp2px(16), dp2px(16), dp2px(16));
    }

    // 添加子View
    public void addChildView() {

        // 添加标题
        addTitleView();
        // If either array is missing, only the title is added.
        if (null == fields || null == values) {
            return;
        }
        // 添加具体信息
        for (int i = 0; i < fields.length; i++) {

            // TextUtils.isEmpty also counts null as empty, so missing values are skipped here as
            // well.
            if (TextUtils.isEmpty(values[i]) || "null".equals(values[i])) {
                continue;
            }
            LinearLayout.LayoutParams superparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The margin follows array position, not whether later rows are shown, so a row keeps
            // its bottom gap even when every entry after it is skipped.
            if (i < fields.length - 1) { // 不是最后一个
                superparams.bottomMargin = dp2px(8);
            }
            addView(createLine(fields[i], values[i]), superparams);
        }
    }

    // 添加标题
    private void addTitleView() {
        BaseTextView textView = new BaseTextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_FONT_SIZE);
        textView.setTextColor(Color.parseColor(TITLE_FONT_COLOR));
        textView.setGravity(Gravity.LEFT | Gravity.START);
        textView.setText(title);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = dp2px(16);
        addView(textView, params);
    }

    // 添加一行信息
    private View createLine(String leftText, String rightText) {
        // A new LinearLayout is horizontal by default, so the label and value sit side by side.
        LinearLayout layout = new LinearLayout(getContext());

        BaseTextView leftTextView = new BaseTextView(getContext());
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_FONT_SIZE);
        leftTextView.setTextColor(Color.parseColor(CONTENT_LABEL_FONT_COLOR));
        leftTextView.setGravity(Gravity.LEFT | Gravity.START);
        // The label gets a " : " suffix and the grey color; the value beside it uses the darker
        // title color.
        leftTextView.setText(leftText + " : ");
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(leftTextView, leftParams);

        BaseTextView rightTextView = new BaseTextView(getContext());
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_FONT_SIZE);
        rightTextView.setTextColor(Color.parseColor(TITLE_FONT_COLOR));
        rightTextView.setGravity(Gravity.LEFT | Gravity.START);
        rightTextView.setText(rightText + "");
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(rightTextView, rightParams);
        return layout;
    }

    public void setFieldAndValues(List<ProductExtraInfoLayout.JsonField> list) {
        // Both arrays are sized from the list, so here they always match in length.
        this.fields = new String[list.size()];
        this.values = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            this.fields[i] = list.get(i).getText();
            this.values[i] = list.get(i).getValue();
        }

    }

    public String[] getFields() {
        return fields;
    }

    public void setFields(String[] fields) {
        this.fields = fields;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    @SuppressLint("NewApi")
    protected int dp2px(float dp) {
        DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
        // The scale is densityDpi / 160: at 320 dpi, 16 dp becomes 32 px.
        return Math.round(displayMetrics.densityDpi / 160f * dp);
    }
}
