/*
 * Callback contract for per-URI progress values and position change notices.
 */
package com.teldanix.videomaster.util;

public interface GloblePrgListener {

	void updateProgress(String Uri, float prg);

	void notifyAdaptor(String Uri, String pos);

}
