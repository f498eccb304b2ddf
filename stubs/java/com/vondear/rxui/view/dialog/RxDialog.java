/* Stand-in for com.vondear.rxui.view.dialog.RxDialog (RxTool, not served): a plain
   android.app.Dialog without a title bar, with the constructors the app calls. */
package com.vondear.rxui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

public class RxDialog extends Dialog {

    public RxDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public RxDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public RxDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** alpha is the dim behind the dialog (0..1); gravity places the dialog on the screen. */
    public RxDialog(Context context, float alpha, int gravity) {
        this(context);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = alpha;
        params.gravity = gravity;
        getWindow().setAttributes(params);
    }
}
