/* Stand-in for FFmpegAndroid's ExecuteBinaryResponseHandler (the library is not usable here): callbacks with no-op defaults. */
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    /**
     * One line of ffmpeg's output (stderr), e.g. a "frame= … time=00:00:03.02 … speed=2.1x" line.
     */
    public void onProgress(String message) {
    }

    /**
     * ffmpeg exited with 0; message is its whole output.
     */
    public void onSuccess(String message) {
    }

    /**
     * ffmpeg exited with an error; message is its whole output.
     */
    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
