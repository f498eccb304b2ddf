/*
 * Builds argument arrays for an FFmpeg runner: each method joins a command string with the given
 * paths and numbers and then splits it into tokens. The output scale is a square of size pixels,
 * and video is encoded as mpeg4 at quality 3.
 */
package com.teldanix.videomaster.makebanner;

import android.util.Log;

public class FFmpegCmdUtil {

    public static String[] cmdCreatVideoWith1Image(String inputPath, String outputPath, float duration, int size) {
        // Paths must contain no spaces, because each space starts a new argument; duration prints
        // as a float, e.g. 5.0 gives -t 5.0.
        String s = "-loop 1 -i " + inputPath + " -r 20 -t " + duration + " -vcodec mpeg4 -q:v 3 -vf scale=" + size + ":" + size + " " + outputPath;
        return s.split(" ");
    }

    public static String[] cmdCreateVideo(float fps, String inputPath, String outputPath, int size) {
        // A framerate of 1/fps shows each input image for fps seconds, e.g. 2.5 gives 1/2.5, one
        // image every 2.5 seconds, and the output is resampled to 20 frames per second.
        String cmd = "-framerate 1/" + fps + " -start_number 0 -i " + inputPath + " -vcodec mpeg4 -q:v 3 -r 20 -vf scale=" + size + ":" + size + " " + outputPath;
        Log.e("", "cmd = " + cmd);
        return cmd.split(" ");
    }

    public static String[] cmdAddAudiotoVideo(String video, String audio, String output) {
        // The @# separator keeps paths that contain spaces as single arguments; -shortest ends the
        // output at the shorter of the two streams.
        String cmd = "-i@#" + video + "@#" + "-i@#" + audio + "@#" + "-vcodec@#mpeg4@#-q:v@#3@#-c:v@#copy@#-c:a@#aac@#-strict@#experimental@#-shortest@#" + output;
        return cmd.split("@#");
    }

    public static String[] cmdCreateLoopAudio(String input, String output) {
        // The input is a concat list file read by FFmpeg's concat demuxer, and -y overwrites an
        // existing output file.
        String cmd = "-f concat -safe 0 -i " + input + " -c copy -y " + output;
        return cmd.split(" ");
    }

    public static String[] cmdAddBorderToVideo(String inputVideo, String inputFrame, String output) {
        // The frame image is overlaid at the top-left corner over every video frame.
        String cmd = "-i " + inputVideo + " -i "+ inputFrame +" -filter_complex [0:v][1:v]overlay=0:0 -vcodec mpeg4 -q:v 3 -acodec copy " + output;
        return cmd.split(" ");
    }

}
