/*
 * Turns a view into an enlarged bitmap and lays one bitmap over another. A snapshot scaled up by
 * getBitmapFromView can then be stretched across a photo by overlay.
 */
package com.teldanix.videomaster.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Snapshots of views and layering of bitmaps.
 */
public class BitmapUtils {

    /**
     * Draws the view into a new bitmap of its size times scale, so the snapshot keeps detail when
     * it is later stretched onto a larger photo. With hasAlpha the bitmap is ARGB_8888 and what
     * the view leaves undrawn stays transparent; without it the bitmap is opaque RGB_565.
     */
    public static Bitmap getBitmapFromView(View view, int scale, boolean hasAlpha) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth() * scale, view.getHeight() * scale,
                hasAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas lets the view draw in its own unscaled coordinates while every pixel
        // lands scale times larger, so with scale 2 a 100 by 50 view fills the whole 200 by 100
        // bitmap.
        canvas.scale(scale, scale);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Returns a copy of base with top stretched to base's size and drawn over it. Null when
     * either bitmap is missing.
     */
    public static Bitmap overlay(Bitmap base, Bitmap top) {
        if (base == null || top == null) {
            return null;
        }
        // The mutable ARGB_8888 copy leaves base untouched and gives the canvas something it can
        // draw into.
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // A null source rectangle takes all of top and stretches it to the result's size whatever
        // its aspect; FILTER_BITMAP_FLAG smooths that scaling.
        canvas.drawBitmap(top, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
        return result;
    }
}
