/* Stand-in for com.universalvideoview.UniversalMediaController (not served): a bar with one
   play/pause button that drives the UniversalVideoView it is set on. */
package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * The only control here is a play/pause button, which stays shown; the library's controller also
 * has a seek bar, time labels and a fullscreen button, and hides itself after a timeout.
 */
public class UniversalMediaController extends FrameLayout {

    private final Button mPauseButton;
    private UniversalVideoView mVideoView;

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPauseButton = new Button(context);
        mPauseButton.setText("Play");
        addView(mPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView == null) {
                    return;
                }
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
            }
        });
    }

    void setVideoView(UniversalVideoView videoView) {
        mVideoView = videoView;
        updatePausePlay();
    }

    void updatePausePlay() {
        mPauseButton.setText(mVideoView != null && mVideoView.isPlaying() ? "Pause" : "Play");
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mPauseButton.setEnabled(enabled);
    }
}
