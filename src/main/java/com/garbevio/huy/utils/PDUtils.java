/*
 * Keeps at most one ProgressDialog in a static field and changes it only on the main thread. A
 * show first dismisses any earlier dialog, so a show and a dismiss from any thread always leave
 * one dialog or none.
 */
package com.garbevio.huy.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * One progress dialog at a time. Both methods may be called from any thread: the dialog is always
 * shown and dismissed on the main thread.
 */
public class PDUtils {
    /**
     * Touched only inside runnables passed to runOnMain, so only the main thread reads or writes
     * it.
     */
    private static ProgressDialog progressDialog;

    /**
     * Shows a waiting dialog over the activity, replacing one already shown.
     */
    public static void showProgressHUD(final Activity activity) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Dismissed before the finishing check, so a show for a closing activity still
                // removes the old dialog.
                dismiss();
                // Showing a dialog over a finishing activity would try to add a window whose owner
                // is going away.
                if (activity.isFinishing()) {
                    return;
                }
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Loading...");
                // The back key cannot close it, so the code that showed it must call
                // dismissProgressDialog.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }

    public static void dismissProgressDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private static void dismiss() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Nulled even if it was no longer showing, so the next call starts from a clean state.
            progressDialog = null;
        }
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs inline, so a show followed by a dismiss keeps its
        // order; from other threads it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
