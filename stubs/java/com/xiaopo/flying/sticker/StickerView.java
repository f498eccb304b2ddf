/* Stand-in for com.xiaopo.flying.sticker.StickerView of the sticker library (not served): a view
   that draws its stickers through their matrices, lets a touch select and drag the sticker under
   the finger, and shows a border and corner icons on the current sticker. */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View {

    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);

        void onTouchOutsideSticker();
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ICON = 2;

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Half the side of the square each icon is drawn in, and its touch radius. */
    private final float iconRadius;
    private final int touchSlop;

    private Sticker currentSticker;
    private OnStickerOperationListener listener;
    private boolean locked;
    private boolean constrained;
    private boolean showBorderAndIcon;

    private int mode = MODE_NONE;
    private BitmapStickerIcon currentIcon;
    private final Matrix downMatrix = new Matrix();
    private float downX;
    private float downY;
    private float[] downCenter;
    private boolean moved;
    private Sticker lastClickedSticker;
    private long lastClickTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        iconRadius = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
    }

    /**
     * Places a sticker whose size is given in a reference box of w by h pixels: the box is fitted
     * into this view, which scales the sticker by the same factor. Its top-left corner goes to
     * (xPercent of the view width + x, yPercent of the view height + y), then it is rotated by
     * rotate degrees about its centre. The new sticker becomes the current one.
     */
    public void addSticker(Sticker sticker, int w, int h, float x, float y,
                           float xPercent, float yPercent, float rotate) {
        float scale = Math.min(getWidth() / (float) w, getHeight() / (float) h);
        sticker.matrix.reset();
        sticker.matrix.postScale(scale, scale);
        sticker.matrix.postTranslate(xPercent * getWidth() + x, yPercent * getHeight() + y);
        float[] center = centerOf(sticker);
        sticker.matrix.postRotate(rotate, center[0], center[1]);
        stickers.add(sticker);
        currentSticker = sticker;
        showBorderAndIcon = true;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public void removeCurrentSticker() {
        if (currentSticker != null) {
            Sticker removed = currentSticker;
            stickers.remove(removed);
            currentSticker = null;
            if (listener != null) {
                listener.onStickerDeleted(removed);
            }
            invalidate();
        }
    }

    /** Puts sticker in the current sticker's place, with the current sticker's matrix. */
    public void replace(Sticker sticker) {
        if (currentSticker != null) {
            sticker.matrix.set(currentSticker.matrix);
            stickers.set(stickers.indexOf(currentSticker), sticker);
            currentSticker = sticker;
            invalidate();
        }
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    /** A locked view ignores touches and shows no border or icons. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** A constrained view keeps the centre of a dragged sticker inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setShowBorderAndIcon() {
        showBorderAndIcon = true;
        invalidate();
    }

    /** Hides the border and icons of the current sticker. */
    public void clearAllStickerBox() {
        showBorderAndIcon = false;
        invalidate();
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (handlesShown()) {
            float[] c = cornersOf(currentSticker);
            canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
            canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
            canvas.drawLine(c[6], c[7], c[4], c[5], borderPaint);
            canvas.drawLine(c[4], c[5], c[0], c[1], borderPaint);
            for (BitmapStickerIcon icon : icons) {
                float ix = c[icon.position * 2];
                float iy = c[icon.position * 2 + 1];
                icon.drawable.setBounds(Math.round(ix - iconRadius), Math.round(iy - iconRadius),
                        Math.round(ix + iconRadius), Math.round(iy + iconRadius));
                icon.drawable.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        // Only single-finger events are handled here. A second finger (ACTION_POINTER_DOWN or
        // ACTION_POINTER_UP) matches no case and is ignored, though the event is still consumed.
        // So this stub has no two-finger pinch to zoom or rotate, unlike the sticker library's
        // StickerView, which scales and rotates the current sticker with two fingers.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_ICON) {
                    currentIcon.iconEvent.onActionMove(this, event);
                } else if (mode == MODE_DRAG) {
                    drag(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                onUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                break;
        }
        return true;
    }

    private void onDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        moved = false;
        currentIcon = handlesShown() ? iconAt(downX, downY) : null;
        if (currentIcon != null) {
            mode = MODE_ICON;
            rememberDown(currentSticker);
            currentIcon.iconEvent.onActionDown(this, event);
            return;
        }
        Sticker touched = stickerAt(downX, downY);
        if (touched != null) {
            mode = MODE_DRAG;
            currentSticker = touched;
            rememberDown(touched);
            if (listener != null) {
                listener.onStickerTouchedDown(touched);
            }
        } else {
            mode = MODE_NONE;
            currentSticker = null;
            if (listener != null) {
                listener.onTouchOutsideSticker();
            }
        }
        invalidate();
    }

    private void onUp(MotionEvent event) {
        if (mode == MODE_ICON) {
            currentIcon.iconEvent.onActionUp(this, event);
        } else if (mode == MODE_DRAG && listener != null) {
            Sticker sticker = currentSticker;
            if (moved) {
                listener.onStickerDragFinished(sticker);
            } else {
                listener.onStickerClicked(sticker);
                if (sticker == lastClickedSticker
                        && event.getEventTime() - lastClickTime
                        <= ViewConfiguration.getDoubleTapTimeout()) {
                    lastClickedSticker = null;
                    listener.onStickerDoubleTapped(sticker);
                } else {
                    lastClickedSticker = sticker;
                    lastClickTime = event.getEventTime();
                }
            }
        }
        mode = MODE_NONE;
        currentIcon = null;
    }

    private void drag(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if (!moved && Math.hypot(dx, dy) < touchSlop) {
            return;
        }
        moved = true;
        currentSticker.matrix.set(downMatrix);
        currentSticker.matrix.postTranslate(dx, dy);
        if (constrained) {
            float[] center = centerOf(currentSticker);
            float cx = Math.min(Math.max(center[0], 0), getWidth());
            float cy = Math.min(Math.max(center[1], 0), getHeight());
            currentSticker.matrix.postTranslate(cx - center[0], cy - center[1]);
        }
        invalidate();
    }

    /** ZoomIconEvent: scales the current sticker about its centre by how far the finger moved. */
    void zoomCurrentSticker(MotionEvent event) {
        float scale = (float) (Math.hypot(event.getX() - downCenter[0], event.getY() - downCenter[1])
                / Math.hypot(downX - downCenter[0], downY - downCenter[1]));
        currentSticker.matrix.set(downMatrix);
        currentSticker.matrix.postScale(scale, scale, downCenter[0], downCenter[1]);
        invalidate();
    }

    void zoomFinished() {
        if (listener != null) {
            listener.onStickerZoomFinished(currentSticker);
        }
    }

    /** RotateIconEvent: turns the current sticker about its centre as the finger turns. */
    void rotateCurrentSticker(MotionEvent event) {
        double now = Math.atan2(event.getY() - downCenter[1], event.getX() - downCenter[0]);
        double down = Math.atan2(downY - downCenter[1], downX - downCenter[0]);
        currentSticker.matrix.set(downMatrix);
        currentSticker.matrix.postRotate((float) Math.toDegrees(now - down),
                downCenter[0], downCenter[1]);
        invalidate();
    }

    private boolean handlesShown() {
        return !locked && showBorderAndIcon && currentSticker != null;
    }

    private void rememberDown(Sticker sticker) {
        downMatrix.set(sticker.matrix);
        downCenter = centerOf(sticker);
    }

    private BitmapStickerIcon iconAt(float x, float y) {
        float[] c = cornersOf(currentSticker);
        for (BitmapStickerIcon icon : icons) {
            if (Math.hypot(x - c[icon.position * 2], y - c[icon.position * 2 + 1]) <= iconRadius) {
                return icon;
            }
        }
        return null;
    }

    /** The topmost unlocked sticker under (x, y), or null. */
    private Sticker stickerAt(float x, float y) {
        Matrix inverse = new Matrix();
        float[] point = new float[2];
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = stickers.get(i);
            if (sticker.locked || !sticker.matrix.invert(inverse)) {
                continue;
            }
            point[0] = x;
            point[1] = y;
            inverse.mapPoints(point);
            if (point[0] >= 0 && point[0] <= sticker.getWidth()
                    && point[1] >= 0 && point[1] <= sticker.getHeight()) {
                return sticker;
            }
        }
        return null;
    }

    /** The sticker's corners in view coordinates, in the order of the icon positions. */
    private static float[] cornersOf(Sticker sticker) {
        float w = sticker.getWidth();
        float h = sticker.getHeight();
        float[] corners = {0, 0, w, 0, 0, h, w, h};
        sticker.matrix.mapPoints(corners);
        return corners;
    }

    private static float[] centerOf(Sticker sticker) {
        float[] center = {sticker.getWidth() / 2f, sticker.getHeight() / 2f};
        sticker.matrix.mapPoints(center);
        return center;
    }
}
