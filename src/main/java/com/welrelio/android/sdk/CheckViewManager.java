/*
 * Tracks edits to registered text views, each identified by its tag. addView records the view's
 * current text as its baseline and attaches a watcher that marks the view selected whenever its
 * text differs from that baseline. getSubmitJson then sends only the selected views, keyed by tag.
 * init fills views from JSON by tag; if it runs after addView, the loaded values count as edits.
 */
package com.welrelio.android.sdk;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能：控件检测管理器
 */
public class CheckViewManager {


    private List<TextView> viewList = new ArrayList<TextView>();
    /**
     * Keyed by the tag string, so two views with equal tags share one baseline.
     */
    private Map<String, String> initValueMap = new HashMap<String, String>();//初始化值

    public void addView(final TextView view) {
        if (!viewList.contains(view)) {
            viewList.add(view);
        }

        // Each added view needs a non-null tag. Calling addView again on the same view resets its
        // baseline and attaches a second watcher.
        initValueMap.put(view.getTag().toString(), view.getText().toString());//按Tag记录初始文本

        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = initValueMap.get(view.getTag().toString());
                // For example, with a baseline of "Tom", typing "Tim" selects the view, and
                // changing it back to "Tom" clears the selection.
                view.setSelected(!(value.equals(s.toString())));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * 功能：初始化控件值
     */
    public void init(List<TextView> viewList, JSONObject json) {
        try {
            // Iterates the list it is given, not the managed one.
            for (TextView view:viewList) {
                String tagValue = view.getTag().toString();
                if (tagValue != null) {
                    // Tags with no key in the JSON leave their view's text unchanged.
                    if (json.has(tagValue)) {
                        view.setText(json.getString(tagValue));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 功能：取得提交的Json数据
     */
    public JSONObject getSubmitJson() {
        try {
            JSONObject object = new JSONObject();
            for (TextView view:viewList) {
                // Unchanged views are left out, so with no edits the result is an empty object.
                if (view.isSelected()) {
                    object.put(view.getTag().toString(), view.getText().toString());
                }
            }
            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null only if building the JSON threw.
        return null;
    }


}
