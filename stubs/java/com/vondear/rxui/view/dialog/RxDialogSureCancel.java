/* Stand-in for com.vondear.rxui.view.dialog.RxDialogSureCancel (RxTool, not served): a title, a
   message and sure/cancel buttons, built in code. */
package com.vondear.rxui.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The layout is built in code, where RxTool inflates a layout of its own, and the sure and cancel
 * controls here are Buttons.
 */
public class RxDialogSureCancel extends RxDialog {

    private final TextView mTvTitle;
    private final TextView mTvContent;
    private final Button mBtnSure;
    private final Button mBtnCancel;

    public RxDialogSureCancel(Context context) {
        this(context, new TextView(context));
    }

    /** The body sits between the title and the buttons: a message, or an edit field. */
    RxDialogSureCancel(Context context, TextView body) {
        super(context);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        mTvTitle = new TextView(getContext());
        mTvTitle.setTextSize(18);
        mTvContent = body;
        mTvContent.setPadding(0, pad, 0, pad);
        LinearLayout buttons = new LinearLayout(getContext());
        mBtnCancel = new Button(getContext());
        mBtnCancel.setText(android.R.string.cancel);
        mBtnSure = new Button(getContext());
        mBtnSure.setText(android.R.string.ok);
        buttons.addView(mBtnCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(mBtnSure, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(mTvTitle);
        root.addView(mTvContent);
        root.addView(buttons);
        setContentView(root);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setContent(String content) {
        mTvContent.setText(content);
    }

    public void setSure(String text) {
        mBtnSure.setText(text);
    }

    public void setCancel(String text) {
        mBtnCancel.setText(text);
    }

    public void setSureListener(View.OnClickListener listener) {
        mBtnSure.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        mBtnCancel.setOnClickListener(listener);
    }
}
