/* Stand-in for FFmpegAndroid's LoadBinaryResponseHandler (the library is not usable here): callbacks with no-op defaults. */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
