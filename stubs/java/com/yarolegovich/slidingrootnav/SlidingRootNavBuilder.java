/* Stand-in for com.yarolegovich.slidingrootnav.SlidingRootNavBuilder (not served): puts a menu
   layout behind the activity's content view, which slides aside to show it. */
package com.yarolegovich.slidingrootnav;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingRootNavBuilder {

    private final Activity activity;
    private Toolbar toolbar;
    private boolean menuOpened;
    private boolean contentClickableWhenMenuOpened = true;
    private int menuLayoutRes;

    public SlidingRootNavBuilder(Activity activity) {
        this.activity = activity;
    }

    public SlidingRootNavBuilder withToolbarMenuToggle(Toolbar toolbar) {
        this.toolbar = toolbar;
        return this;
    }

    public SlidingRootNavBuilder withMenuOpened(boolean opened) {
        this.menuOpened = opened;
        return this;
    }

    public SlidingRootNavBuilder withContentClickableWhenMenuOpened(boolean clickable) {
        this.contentClickableWhenMenuOpened = clickable;
        return this;
    }

    /** Nothing is restored: the menu starts in the state given to withMenuOpened. */
    public SlidingRootNavBuilder withSavedState(Bundle state) {
        return this;
    }

    public SlidingRootNavBuilder withMenuLayout(int layoutRes) {
        this.menuLayoutRes = layoutRes;
        return this;
    }

    /**
     * Moves the activity's content view into a holder, and puts the holder over the inflated menu
     * in the window's content frame.
     */
    public SlidingRootNav inject() {
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        FrameLayout root = new FrameLayout(activity);
        View menu = LayoutInflater.from(activity).inflate(menuLayoutRes, root, false);
        root.addView(menu);

        FrameLayout contentHolder = new FrameLayout(activity);
        // The holder paints the window background, so the menu does not show through the content.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        contentHolder.setBackground(a.getDrawable(0));
        a.recycle();
        // Children are taken from index 0 until none remain, so they keep their order inside the
        // holder.
        while (contentParent.getChildCount() > 0) {
            View child = contentParent.getChildAt(0);
            contentParent.removeViewAt(0);
            contentHolder.addView(child);
        }
        // Over the content while the menu is open and the content must not take touches; a tap
        // on it closes the menu.
        View scrim = new View(activity);
        scrim.setClickable(true);
        // Added after the moved content, so it lies above it and takes its touches when visible.
        contentHolder.addView(scrim, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(contentHolder);
        contentParent.addView(root, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Without a toolbar no toggle icon is made, and only openMenu and closeMenu change the
        // state.
        DrawerArrowDrawable toggleIcon = null;
        if (toolbar != null) {
            toggleIcon = new DrawerArrowDrawable(toolbar.getContext());
            toolbar.setNavigationIcon(toggleIcon);
        }
        final SlidingRootNav nav = new SlidingRootNav(menu, contentHolder, scrim, toggleIcon,
                contentClickableWhenMenuOpened, menuOpened);
        scrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nav.closeMenu();
            }
        });
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nav.isMenuOpened()) {
                        nav.closeMenu();
                    } else {
                        nav.openMenu();
                    }
                }
            });
        }
        return nav;
    }
}
