/*
 * Lets the main child be dragged horizontally over the action panel with ViewDragHelper, between
 * left 0 (closed) and minus the panel's width (open). Touches reach the helper through
 * onInterceptTouchEvent and onTouchEvent. A release picks a target and settles toward it, and
 * computeScroll drives that settle frame by frame. The opened flag, used by layout, is set to the
 * target when a move starts. When the helper goes idle, opened is corrected from the main view's
 * real position and the listener is told.
 */
package com.teldanix.videomaster.view.swipereveallayout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A row with two children: the first holds the secondary actions, laid at the right edge; the
 * second is the main view, drawn over them. Swiping the main view to the left reveals the
 * actions (open); swiping it back covers them (closed).
 */
public class SwipeRevealLayout extends FrameLayout {

    /**
     * Hears the row settle open or closed.
     */
    public interface SwipeListener {
        void onOpened(SwipeRevealLayout view);

        void onClosed(SwipeRevealLayout view);
    }

    /**
     * Built in the constructor from dragCallback, which as a field initialiser is assigned before
     * the constructor body runs, so it is never null here.
     */
    private final ViewDragHelper dragHelper;
    private boolean opened = false;
    private SwipeListener swipeListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, 1.0f, dragCallback);
    }

    public void setSwipeListener(SwipeListener listener) {
        this.swipeListener = listener;
    }

    public void open(boolean animation) {
        setState(true, animation);
    }

    public void close(boolean animation) {
        setState(false, animation);
    }

    private View getMainView() {
        return getChildAt(1);
    }

    private View getSecondaryView() {
        return getChildAt(0);
    }

    /**
     * Open puts the main view's left edge at minus the panel width, e.g. -240 for a 240-pixel
     * panel, which exposes the whole panel at the right.
     */
    private int getOpenLeft() {
        return -getSecondaryView().getWidth();
    }

    private void setState(boolean open, boolean animation) {
        View main = getMainView();
        // With fewer than two children only the flag is stored; onLayout applies it once a main
        // view exists.
        if (main == null) {
            opened = open;
            return;
        }
        if (!animation) {
            // Stopped first: a settle cut short reports its own end state.
            dragHelper.abort();
        }
        opened = open;
        int left = open ? getOpenLeft() : 0;
        // When a slide starts, its frames run through computeScroll. With no animation, or with
        // the view already at left, the view jumps by the difference instead.
        if (animation && dragHelper.smoothSlideViewTo(main, left, main.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // Going from open at -240 to closed at 0 offsets the view by 0 - (-240) = 240.
            main.offsetLeftAndRight(left - main.getLeft());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // mainLeft is read before super.onLayout, which puts the main view back at its plain
        // position and would lose a drag offset.
        View main = getMainView();
        int mainLeft = main != null ? main.getLeft() : 0;
        super.onLayout(changed, left, top, right, bottom);
        if (main == null) {
            return;
        }
        View secondary = getSecondaryView();
        int width = right - left;
        // The panel is pinned to the right edge, so a 240-pixel panel in a 1080-pixel row spans
        // 840 to 1080, exactly under the area the main view uncovers.
        secondary.layout(width - secondary.getMeasuredWidth(), secondary.getTop(), width,
                secondary.getBottom());
        // While the user drags or the view settles, the main view keeps its place; otherwise it
        // sits where the current state puts it.
        int target = dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE
                ? (opened ? getOpenLeft() : 0) : mainLeft;
        main.offsetLeftAndRight(target - main.getLeft());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getMainView() == null) {
            return super.onInterceptTouchEvent(ev);
        }
        // The helper takes over only once the gesture becomes a drag of the main view, so until
        // then touches still reach the main view's children.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getMainView() == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper sees the whole
        // drag.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling moves the view one step and returns true while the settle goes on, so
        // each frame schedules the next.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the main view can be grabbed; the panel beneath never moves.
            return child == getMainView();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper capture horizontal drags even over clickable
            // children of the main view.
            return getSecondaryView().getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps left between open and closed, so with a 240 panel -300 becomes -240 and 20
            // becomes 0.
            return Math.max(getOpenLeft(), Math.min(0, left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Returning the current top forbids any vertical movement.
            return child.getTop();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean open;
            // A fling decides by its direction alone. Without horizontal speed the row opens only
            // past halfway: with a 240 panel the bound is -240/2 = -120, so left -130 opens and
            // -100 closes.
            if (xvel < 0) {
                open = true;
            } else if (xvel > 0) {
                open = false;
            } else {
                open = releasedChild.getLeft() < getOpenLeft() / 2;
            }
            // opened takes the target now; the idle callback later resets it from where the view
            // actually stopped.
            opened = open;
            dragHelper.settleCapturedViewAt(open ? getOpenLeft() : 0, releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_DRAGGING) {
                // Keeps the list from scrolling while the row is being swiped.
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if (state == ViewDragHelper.STATE_IDLE) {
                View main = getMainView();
                // Any left other than 0 counts as open. The listener fires on every return to
                // idle, even when the row settles back into the state it started in.
                boolean nowOpen = main.getLeft() != 0;
                opened = nowOpen;
                if (swipeListener != null) {
                    if (nowOpen) {
                        swipeListener.onOpened(SwipeRevealLayout.this);
                    } else {
                        swipeListener.onClosed(SwipeRevealLayout.this);
                    }
                }
            }
        }
    };
}
