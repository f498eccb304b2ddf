/*
 * Two callbacks: one for each progress step, and one with the path of the finished file.
 */
package com.teldanix.videomaster.myinterface;

/**
 * Hears the background merge: its progress in percent, then the path of the finished video.
 */
public interface OnProgressReceiver {
    void onVideoProgressFrameUpdate(int progress);

    void onProgressFinish(String path);
}
