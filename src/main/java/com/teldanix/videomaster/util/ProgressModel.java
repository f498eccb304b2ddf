/*
 * Mutable per-URI state: progress and flags start at zero or false.
 */
package com.teldanix.videomaster.util;

public class ProgressModel {

	public float Progress = 0f;

	public boolean isAvailableOffline = false;

	public boolean isDownloading = false;

	public String Uri;

}
