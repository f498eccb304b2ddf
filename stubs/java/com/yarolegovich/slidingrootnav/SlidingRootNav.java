/* Stand-in for com.yarolegovich.slidingrootnav.SlidingRootNav (not served): opens the menu by
   sliding the content aside, and closes it by sliding the content back over the menu. */
package com.yarolegovich.slidingrootnav;

import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.view.View;

public class SlidingRootNav {

    /** How far the content moves aside, in dp. */
    private static final int SLIDE_DP = 240;

    private final View menu;
    private final View content;
    private final View scrim;
    private final DrawerArrowDrawable toggleIcon;
    private final boolean contentClickableWhenOpened;
    private boolean opened;

    SlidingRootNav(View menu, View content, View scrim, DrawerArrowDrawable toggleIcon,
                   boolean contentClickableWhenOpened, boolean opened) {
        this.menu = menu;
        this.content = content;
        this.scrim = scrim;
        this.toggleIcon = toggleIcon;
        this.contentClickableWhenOpened = contentClickableWhenOpened;
        setOpened(opened);
    }

    public void openMenu() {
        setOpened(true);
    }

    public void closeMenu() {
        setOpened(false);
    }

    public boolean isMenuOpened() {
        return opened;
    }

    public boolean isMenuClosed() {
        return !opened;
    }

    /**
     * State changes in one step, with no animation or drag; e.g. 240 dp at density 2 moves the
     * content 480 px.
     */
    private void setOpened(boolean open) {
        opened = open;
        menu.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
        content.setTranslationX(open ? SLIDE_DP * content.getResources().getDisplayMetrics().density : 0);
        scrim.setVisibility(open && !contentClickableWhenOpened ? View.VISIBLE : View.GONE);
        if (toggleIcon != null) {
            toggleIcon.setProgress(open ? 1f : 0f);
        }
    }
}
