/*
 * Shared base for the banner-editing activities: on creation it stores the application object cast
 * to MyApplication, and it offers permission checks, toasts, a media-scanner call and a modal
 * progress dialog. The dialog is shown and dismissed only through handlerDoWork, which wraps the
 * work in a Message and posts it to mHandler's looper, so both calls run in posting order on that
 * thread. Both calls read and write the single mProgressDialog field, which is null whenever no
 * dialog is showing.
 */
package com.teldanix.videomaster.makebanner;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.Toast;

import com.teldanix.videomaster.MyApplication;
import com.garbevio.huy.baseads.asyntask.IHandler;

public class BaseActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    protected static final int REQUEST_CAMERA_PERMISSION = 200;
    protected static final int REQUEST_READ_EXTERNAL_STORAGE = 222;

    protected MyApplication myApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast requires the manifest to declare MyApplication as the application class; any
        // other class throws ClassCastException here.
        myApplication = (MyApplication) getApplicationContext();
    }

    protected boolean isPremissionWrireExternalStorage() {
        // checkCallingOrSelfPermission returns PERMISSION_GRANTED or PERMISSION_DENIED, so the
        // result is true only when the grant is already in place; it never prompts the user.
        int writeExternalStorage = checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return writeExternalStorage == PackageManager.PERMISSION_GRANTED;
    }

    protected boolean isPremissionCamera() {
        int camera = checkCallingOrSelfPermission(Manifest.permission.CAMERA);

        return camera == PackageManager.PERMISSION_GRANTED;
    }

    public void showToastCenter(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        // Halving the toast's default offsets keeps it slightly shifted from the exact center; for
        // example, a default y offset of 64 becomes 32.
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private ProgressDialog mProgressDialog;

    public void showLoading() {
        handlerDoWork(new IHandler() {
            @Override
            public void doWork() {
                // A dialog that is already shown is kept.
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(BaseActivity.this);
                    // A non-cancelable dialog means the back button cannot remove it, so every
                    // showLoading must be matched by a dismissLoading.
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setMessage("Processing...");
                    mProgressDialog.show();
                }
            }
        });


    }

    public void dismissLoading() {
        handlerDoWork(new IHandler() {
            @Override
            public void doWork() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    // Clearing the field lets the next showLoading build a new dialog instead of
                    // reusing a dismissed one.
                    mProgressDialog = null;
                }
            }
        });

    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is where doWork runs.
     */
    final Handler mIHandlerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message is assumed to carry an IHandler in obj; the what code is ignored.
            IHandler iHandler = (IHandler) msg.obj;
            iHandler.doWork();
        }
    };

    public void handlerDoWork(IHandler iHandler) {
        mIHandlerHandler.sendMessage(mIHandlerHandler.obtainMessage(0, iHandler));
    }

    public void updateMedia(String pathName) {
        // Passing null MIME types lets the scanner infer the type from the file, and passing a
        // null callback means completion is not reported.
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[]{pathName},
                null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
