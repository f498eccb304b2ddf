/* Stand-in for com.xiaopo.flying.sticker.Sticker of the sticker library (not served): a drawable
   placed on a StickerView by its own matrix. */
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

public abstract class Sticker {

    private Drawable drawable;
    /** Maps the sticker's own box (0,0)-(width,height) into the view. */
    final Matrix matrix = new Matrix();
    /** A locked sticker is not picked up by touches. */
    boolean locked;

    Sticker(Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    /** Draws the drawable over the sticker's box; the canvas already holds the matrix. */
    void drawDrawable(Canvas canvas) {
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
    }

    /** Draws the sticker into the view's canvas through its matrix. */
    abstract void draw(Canvas canvas);
}
