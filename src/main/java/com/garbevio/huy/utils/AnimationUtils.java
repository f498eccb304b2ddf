/*
 * Moves a view along Y by its own height with ViewPropertyAnimator, which keeps one listener per
 * view between animations. Each method therefore sets the listener it wants.
 */
package com.garbevio.huy.utils;

import android.animation.Animator;
import android.view.View;

/**
 * Slides the bottom tool panels in and out.
 */
public class AnimationUtils {
    /**
     * Milliseconds, shared by both slides.
     */
    private static final long DURATION = 200;

    /**
     * Slides the view down by its own height, then hides it (GONE). The listener, which may be
     * null, hears the animation's events.
     */
    public static void slideToDown(final View view, Animator.AnimatorListener listener) {
        // getHeight is 0 before the first layout, so a view not yet laid out only changes
        // visibility and does not move.
        view.animate()
                .translationY(view.getHeight())
                .setDuration(DURATION)
                .setListener(listener)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Shows the view and slides it back up to its place.
     */
    public static void slideToUp(View view) {
        view.setVisibility(View.VISIBLE);
        // Clears the listener left by slideToDown, which would otherwise hear this slide's events
        // too.
        view.animate()
                .translationY(0)
                .setDuration(DURATION)
                .setListener(null);
    }
}
