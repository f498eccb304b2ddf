/*
 * Forwards progress and data-change events to one registered `GloblePrgListener`, and drops events
 * while none is set.
 */
package com.teldanix.videomaster.util;

public class RootProgressUpdator {

	GloblePrgListener mListner;

	/**
	 * A later call replaces the earlier listener, and passing null stops forwarding.
	 */
	public void addListener(GloblePrgListener listener) {
		mListner = listener;
	}

	public void broadCastPrg(String Uri, float prg) {

		if (mListner != null) {
			mListner.updateProgress(Uri, prg);
		}

	}

	public void notifyDataChange(String Uri, String pos) {
		if (mListner != null) {
			mListner.notifyAdaptor(Uri, pos);
		}
	}
}
