/*
 * Extends VideoView so that each start() or pause() call on it is reported to one optional
 * listener after the base class has acted. Setting a listener replaces the previous one, and null
 * turns reporting off.
 */
package com.teldanix.videomaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tells its listener each time playback is started or paused through it.
 */
public class MyVideoView extends VideoView {

    public interface PlayPauseListner {
        void onVideoPause();

        void onVideoPlay();
    }

    private PlayPauseListner mListener;

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPlayPauseListner(PlayPauseListner listener) {
        this.mListener = listener;
    }

    @Override
    public void pause() {
        super.pause();
        // The listener is null-checked because none need be set; it hears the call only after
        // super.pause() has returned.
        if (mListener != null) {
            mListener.onVideoPause();
        }
    }

    @Override
    public void start() {
        super.start();
        if (mListener != null) {
            mListener.onVideoPlay();
        }
    }
}
