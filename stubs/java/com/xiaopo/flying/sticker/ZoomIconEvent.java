/* Stand-in for com.xiaopo.flying.sticker.ZoomIconEvent of the sticker library (not served): dragging
   the icon scales the current sticker about its centre. */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * Down does nothing; each move zooms, and release ends the zoom.
 */
public class ZoomIconEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.zoomCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.zoomFinished();
    }
}
