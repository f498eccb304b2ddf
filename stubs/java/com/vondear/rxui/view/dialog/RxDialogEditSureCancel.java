/* Stand-in for com.vondear.rxui.view.dialog.RxDialogEditSureCancel (RxTool, not served): a title,
   an EditText and sure/cancel buttons, built in code. */
package com.vondear.rxui.view.dialog;

import android.content.Context;
import android.widget.EditText;

public class RxDialogEditSureCancel extends RxDialogSureCancel {

    private final EditText mEditText;

    public RxDialogEditSureCancel(Context context) {
        this(context, new EditText(context));
    }

    private RxDialogEditSureCancel(Context context, EditText editText) {
        super(context, editText);
        mEditText = editText;
    }

    /** The flag says whether a back press or an outside touch may close the dialog. */
    public RxDialogEditSureCancel(Context context, boolean cancelable) {
        this(context);
        setCancelable(cancelable);
    }

    public EditText getEditText() {
        return mEditText;
    }
}
