/* Stand-in for com.jaygoo.widget.RangeSeekBar (not served): a horizontal bar with two thumbs the
   user drags to pick a [min, max] part of the range given by setRange. */
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The constructor reads no XML attributes and the thumb size and colours are fixed in code, where
 * the library takes its look and range from its own styled attributes; this bar also has none of
 * the library's tick marks, steps or value indicators.
 */
public class RangeSeekBar extends View {

    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;
    private float mRangeMin = 0;
    private float mRangeMax = 100;
    private float mValueMin = 0;
    private float mValueMax = 100;
    /** The thumb being dragged: 0 none, 1 the lower, 2 the upper. */
    private int mDragging;
    private OnRangeChangedListener mListener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setRange(float min, float max) {
        mRangeMin = min;
        mRangeMax = max;
        setValue(mValueMin, mValueMax);
    }

    public void setValue(float min, float max) {
        mValueMin = Math.max(mRangeMin, Math.min(min, mRangeMax));
        mValueMax = Math.max(mValueMin, Math.min(max, mRangeMax));
        invalidate();
        if (mListener != null) {
            mListener.onRangeChanged(this, mValueMin, mValueMax, false);
        }
    }

    public float[] getCurrentRange() {
        return new float[]{mValueMin, mValueMax};
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (mThumbRadius * 2) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    private float left() {
        return getPaddingLeft() + mThumbRadius;
    }

    private float trackWidth() {
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mThumbRadius);
    }

    private float toX(float value) {
        float span = mRangeMax - mRangeMin;
        return left() + (span <= 0 ? 0 : (value - mRangeMin) / span * trackWidth());
    }

    private float toValue(float x) {
        float fraction = Math.max(0, Math.min(1, (x - left()) / trackWidth()));
        return mRangeMin + fraction * (mRangeMax - mRangeMin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float stroke = mThumbRadius / 3;
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(left(), cy, left() + trackWidth(), cy, mPaint);
        float xMin = toX(mValueMin);
        float xMax = toX(mValueMax);
        mPaint.setColor(isEnabled() ? Color.rgb(0x21, 0x96, 0xF3) : Color.GRAY);
        canvas.drawLine(xMin, cy, xMax, cy, mPaint);
        canvas.drawCircle(xMin, cy, mThumbRadius, mPaint);
        canvas.drawCircle(xMax, cy, mThumbRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; when both sit on one spot, the side of the touch picks.
                float dMin = Math.abs(x - toX(mValueMin));
                float dMax = Math.abs(x - toX(mValueMax));
                mDragging = dMin < dMax || (dMin == dMax && x < toX(mValueMin)) ? 1 : 2;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveThumb(float x) {
        if (mDragging == 0) {
            return;
        }
        float value = toValue(x);
        float oldMin = mValueMin;
        float oldMax = mValueMax;
        if (mDragging == 1) {
            mValueMin = Math.min(value, mValueMax);
        } else {
            mValueMax = Math.max(value, mValueMin);
        }
        if (mValueMin == oldMin && mValueMax == oldMax) {
            return;
        }
        invalidate();
        if (mListener != null) {
            mListener.onRangeChanged(this, mValueMin, mValueMax, true);
        }
    }
}
