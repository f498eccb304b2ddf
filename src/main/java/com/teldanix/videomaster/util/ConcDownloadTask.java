package com.teldanix.videomaster.util;

/**
 * The download task that an AsynkModel holds; nothing in the app runs one.
 */
public class ConcDownloadTask {
}
