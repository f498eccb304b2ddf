/* Stand-in for com.xiaopo.flying.sticker.StickerIconEvent of the sticker library (not served): what
   a touch on a BitmapStickerIcon does; the StickerView hands the icon's touch events to it. */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public interface StickerIconEvent {

    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
