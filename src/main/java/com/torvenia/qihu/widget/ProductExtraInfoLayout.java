/*
 * Vertical list of white cards, each with a heading and a body, built by addChildView from an
 * array of JsonField. Each card takes its heading from the entry's field property and its body
 * from its text property; value and sort are not read here. Cards whose text is empty are skipped,
 * and every entry after index 0 gets a 16 dp top gap. addChildView appends to the existing
 * children, so calling it again adds the cards a second time.
 */
package com.torvenia.qihu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 功能描述：产品扩展信息
 */

@SuppressWarnings("deprecation")
public class ProductExtraInfoLayout extends LinearLayout {

    private static final int TITLE_FONT_SIZE = 14;
    private static final String TITLE_FONT_COLOR = "#dd000000";
    private static final String CONTENT_FONT_COLOR = "#8A8A8A";

    /**
     * Stays null until setExtras is called; until then addChildView does nothing.
     */
    private JsonField[] extras = null;

    public ProductExtraInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public JsonField[] getExtras() {
        return extras;
    }

    public void setExtras(JsonField[] extras) {
        this.extras = extras;
    }

    // 添加子View
    public void addChildView() {
        if (null == extras) {
            return;
        }

        for (int i = 0; i < extras.length; i++) {
            // Entries are filtered on text only; the field used as heading is not checked.
            if (TextUtils.isEmpty(extras[i].getText())) {
                continue;
            }
            LinearLayout.LayoutParams superparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The gap is chosen by array index, so if entry 0 is skipped the first card shown
            // still gets the top gap.
            if (i > 0) {
                superparams.topMargin = dp2px(16);
            }
            addView(addItem(extras[i].getField(), extras[i].getText()), superparams);
        }
    }

    private View addItem(String title, String content) {
        LinearLayout layout = new LinearLayout(getContext());
        // The padding sits inside the white background, so the text is inset from the card edge.
        layout.setPadding(dp2px(16), dp2px(16), dp2px(16), dp2px(16));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);


        BaseTextView textView = new BaseTextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_FONT_SIZE);
        textView.setTextColor(Color.parseColor(TITLE_FONT_COLOR));
        textView.setGravity(Gravity.LEFT | Gravity.START);
        textView.setText(title);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 16 dp gap separates the heading from the body inside a card.
        params.bottomMargin = dp2px(16);
        layout.addView(textView, params);

        BaseTextView contentTextView = new BaseTextView(getContext());
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_FONT_SIZE);
        contentTextView.setTextColor(Color.parseColor(CONTENT_FONT_COLOR));
        contentTextView.setGravity(Gravity.LEFT | Gravity.START);
        contentTextView.setText(content);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(contentTextView, contentParams);
        return layout;
    }

    @SuppressLint("NewApi")
    protected int dp2px(float dp) {
        DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
        return Math.round(displayMetrics.densityDpi / 160f * dp);
    }

    /**
     * Plain holder for one named entry; this layout and ProductBasicInfoLayout read different
     * pairs of its properties.
     */
    public static class JsonField {
        private int sort;
        private String field;
        private String text;
        private String value;

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public String getField() {
            return field;
        }

        public void setField(String field) {
            this.field = field;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
