/* Stand-in for com.vondear.rxui.view.dialog.RxDialogEditSureCancel (RxTool, not served): a title,
   an EditText and sure/cancel buttons, built in code. */
package com.vondear.rxui.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RxDialogEditSureCancel extends RxDialog {

    private final TextView mTvTitle;
    private final EditText mEditText;
    private final Button mBtnSure;
    private final Button mBtnCancel;

    public RxDialogEditSureCancel(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        mTvTitle = new TextView(getContext());
        mTvTitle.setTextSize(18);
        mEditText = new EditText(getContext());
        LinearLayout buttons = new LinearLayout(getContext());
        mBtnCancel = new Button(getContext());
        mBtnCancel.setText(android.R.string.cancel);
        mBtnSure = new Button(getContext());
        mBtnSure.setText(android.R.string.ok);
        buttons.addView(mBtnCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(mBtnSure, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(mTvTitle);
        root.addView(mEditText);
        root.addView(buttons);
        setContentView(root);
    }

    /** The flag says whether a back press or an outside touch may close the dialog. */
    public RxDialogEditSureCancel(Context context, boolean cancelable) {
        this(context);
        setCancelable(cancelable);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public EditText getEditText() {
        return mEditText;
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
