/* Stand-in for com.xiaopo.flying.sticker.DrawableSticker of the sticker library (not served): a
   sticker that is just its drawable. */
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class DrawableSticker extends Sticker {

    public DrawableSticker(Drawable drawable) {
        super(drawable);
    }

    @Override
    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        drawDrawable(canvas);
        canvas.restore();
    }
}
