/*
 * Wires a view's touch and click listeners together for press feedback and one-press-at-a-time. A
 * single shared instance holds pressedView, so every view wired through it blocks the others,
 * whichever method set it up. The touch listener sets the feedback and records a copy of the last
 * event, but returns false so that the view itself still produces the click. The click listener
 * then hands that copy to the caller.
 */
package com.garbevio.huy.baseads.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Tap handlers with press feedback. The pressed view fades ("Alpha") or shrinks ("Scale") while
 * the finger is down. "NotOther": while one view is pressed, a press on any other view is ignored,
 * so two taps at once cannot start two actions. The action runs as the view's click, so it also
 * runs for performClick and accessibility clicks.
 */
public class UtilTouch {
    private static final float PRESSED_ALPHA = 0.5f;
    private static final float PRESSED_SCALE = 0.9f;

    /**
     * Made on first use and then shared, which is what makes pressedView apply across all wired
     * views.
     */
    private static UtilTouch instance;

    /** The view being pressed now, or null. */
    private View pressedView;

    public interface OnCustomTouchListener {
        /**
         * @param event the last touch event on the view, or null when the click came without
         *              touch (performClick, accessibility)
         */
        void onCustomTouch(View view, MotionEvent event);
    }

    public static UtilTouch getInstance() {
        if (instance == null) {
            instance = new UtilTouch();
        }
        return instance;
    }

    public void setOnCustomTouchViewAlphaNotOther(View view, OnCustomTouchListener listener) {
        setTapHandler(view, listener, false);
    }

    public void setOnCustomTouchViewScaleNotOther(View view, OnCustomTouchListener listener) {
        setTapHandler(view, listener, true);
    }

    private void setTapHandler(final View view, final OnCustomTouchListener listener, final boolean scale) {
        // One-element arrays act as mutable slots that both anonymous listeners of this one view
        // can write, because captured locals must be final.
        final MotionEvent[] lastEvent = new MotionEvent[1];
        final float[] restore = new float[1];

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The masked action drops the pointer index, so a second finger on the same view
                // arrives as a pointer action and falls to default.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // A view left pressed by a press that never ended (it was removed from the
                        // window) no longer blocks the others.
                        if (pressedView != null && pressedView != v && pressedView.isAttachedToWindow()) {
                            // consumed and ignored: no feedback and no click
                            return true;
                        }
                        // From here until UP or CANCEL, this view blocks presses on every other
                        // wired view.
                        pressedView = v;
                        if (scale) {
                            // Y is also set from the X scale, so a view starting at 1.0 goes to
                            // 0.9 on both axes and comes back to 1.0.
                            restore[0] = v.getScaleX();
                            v.setScaleX(restore[0] * PRESSED_SCALE);
                            v.setScaleY(restore[0] * PRESSED_SCALE);
                        } else {
                            restore[0] = v.getAlpha();
                            // A view at alpha 1.0 drops to 0.5 and is restored to the saved value,
                            // not to 1.0, on release.
                            v.setAlpha(restore[0] * PRESSED_ALPHA);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // An UP from a press that was blocked is also consumed, so no click fires
                        // for it.
                        if (pressedView != v) {
                            return true;
                        }
                        pressedView = null;
                        if (scale) {
                            v.setScaleX(restore[0]);
                            v.setScaleY(restore[0]);
                        } else {
                            v.setAlpha(restore[0]);
                        }
                        break;
                    default:
                        // Moves of a blocked press are consumed too, so the view never sees any
                        // part of that gesture.
                        if (pressedView != v) {
                            return true;
                        }
                        break;
                }
                if (lastEvent[0] != null) {
                    // The copy from the previous event goes back to the pool before it is
                    // replaced, so only one copy per view is held.
                    lastEvent[0].recycle();
                }
                // A copy is needed because the framework reuses the event object once dispatch
                // returns.
                lastEvent[0] = MotionEvent.obtain(event);
                // not consumed: the view's own handling turns a completed tap into a click
                return false;
            }
        });

        // Setting a click listener also makes the view clickable, which is what lets the
        // unconsumed touches become a click.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MotionEvent event = lastEvent[0];
                // Cleared so that a later click with no touch, such as performClick, passes null
                // instead of a stale event.
                lastEvent[0] = null;
                listener.onCustomTouch(v, event);
            }
        });
    }
}
