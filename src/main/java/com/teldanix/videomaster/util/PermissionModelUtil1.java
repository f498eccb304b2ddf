package com.teldanix.videomaster.util;

import android.content.DialogInterface;

/**
 * Ignores every dialog button and only keeps the permission model reference.
 */
class PermissionModelUtil1 implements DialogInterface.OnClickListener {

	final PermissionModelUtil permissionModel;

	PermissionModelUtil1(
			PermissionModelUtil permissionModel) {
		this.permissionModel = permissionModel;
	}

	public void onClick(DialogInterface dialog,
			int which) {
	}
}
