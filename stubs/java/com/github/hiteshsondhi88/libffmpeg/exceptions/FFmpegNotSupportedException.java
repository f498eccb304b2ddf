/* Stand-in for FFmpegAndroid's exception (the library is not usable here): no ffmpeg binary on this device. */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
