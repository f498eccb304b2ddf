/*
 * Checks that the activity holds both storage permissions. If not, it shows an explanation dialog
 * whose dismissal sends the system request under REQUEST_STORAGE. The answer comes back in the
 * activity's own permission result callback.
 */
package com.teldanix.videomaster.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.teldanix.videomaster.R;

/**
 * Asks for the storage permission: explains why, then shows the system request.
 */
public class PermissionModelUtil {
    /**
     * The activity compares the request code in its result callback against this value to know
     * that the answer concerns storage.
     */
    public static final int REQUEST_STORAGE = 101;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Activity activity;

    public PermissionModelUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * True as soon as either permission is not granted; false only when both are granted.
     */
    public boolean needPermissionCheck() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * The OK listener does nothing, but tapping OK closes the dialog and so fires the dismiss
     * listener. The request therefore follows however the dialog goes away.
     */
    public void showPermissionExplanationThenAuthorization() {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.permission_storage)
                .setPositiveButton(android.R.string.ok, new OkButtonListener(this))
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_STORAGE);
                    }
                })
                .show();
    }

    /**
     * Ignores every dialog button and only keeps the permission model reference.
     */
    static class OkButtonListener implements DialogInterface.OnClickListener {

        final PermissionModelUtil permissionModel;

        OkButtonListener(
                PermissionModelUtil permissionModel) {
            this.permissionModel = permissionModel;
        }

        public void onClick(DialogInterface dialog,
                int which) {
        }
    }
}
