/* Stand-in for VideoProcessor's VideoProgressListener (com.hw.videoprocessor, not served). */
package com.hw.videoprocessor.util;

public interface VideoProgressListener {

    /**
     * progress goes from 0 to 1.
     */
    void onProgress(float progress);
}
