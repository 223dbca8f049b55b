/*
 * Shows a bottom-anchored, full-width dialog with one text field and confirm and cancel buttons,
 * and reports the choice through an optional SureCancelInterface. onCreate builds the views on
 * first show; onClick closes the dialog first and then calls sure with the typed text, or cancel.
 */
package com.torvenia.qihu.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;

import com.torvenia.qihu.R;
import com.torvenia.qihu.interfaces.SureCancelInterface;

/**
 * 文字输入框
 **/
@SuppressLint("Instantiatable")
public class InputDialog extends Dialog implements View.OnClickListener {

    /**
     * Optional; when it is null the buttons only close the dialog.
     */
    private SureCancelInterface mInterface;
    private EditText inputView;

    public InputDialog(Context context) {
        super(context, R.style.dialog_style01);
    }

    public void setSureCancelInterface(SureCancelInterface mInterface) {
        this.mInterface = mInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Assigned here, before any button can be clicked, so onClick can read inputView.
        inputView = (EditText) findViewById(R.id.et_input);
        findViewById(R.id.tv_sure).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                if (mInterface != null)
                    mInterface.cancel();
                break;
            case R.id.tv_sure:
                dismiss();
                if (mInterface != null)
                    mInterface.sure(inputView.getText().toString());
                break;
        }
    }
}
