/*
 * Mutable holder filled through its public fields; the getters return the name and full path, and
 * videoDuration has no getter.
 */
package com.teldanix.videomaster.data;

/**
 * One saved video of the album: its name without ".mp4", its full path and its length in ms.
 */
public class VideoData {
    public String videoName;
    public String videoFullPath;
    public long videoDuration;

    public String getVideoName() {
        return videoName;
    }

    public String getVideoFullPath() {
        return videoFullPath;
    }
}
