/*
 * Public mutable holder tying a display name, URI string and position to a `ConcDownloadTask`.
 */
package com.teldanix.videomaster.util;

public class AsynkModel {

	public String DisplayName;

	public String Uri;

	public String pos;

	public ConcDownloadTask mTask;

}
