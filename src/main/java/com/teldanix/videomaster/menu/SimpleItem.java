/*
 * A drawer row with two colour pairs, one normal and one selected, set by the builder-style with
 * methods, which return this so the calls chain. bind picks one pair each time it runs.
 */
package com.teldanix.videomaster.menu;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A drawer row with an icon and a title, tinted one way normally and another when selected.
 */
public class SimpleItem extends DrawerItem {
    private final Drawable icon;
    private final String title;
    /**
     * Colours that are never set stay 0, which is a fully transparent colour int.
     */
    private int iconTint, textTint, selectedIconTint, selectedTextTint;

    public SimpleItem(Drawable icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public SimpleItem withIconTint(@ColorInt int iconTint) {
        this.iconTint = iconTint;
        return this;
    }

    public SimpleItem withTextTint(@ColorInt int textTint) {
        this.textTint = textTint;
        return this;
    }

    public SimpleItem withSelectedIconTint(@ColorInt int selectedIconTint) {
        this.selectedIconTint = selectedIconTint;
        return this;
    }

    public SimpleItem withSelectedTextTint(@ColorInt int selectedTextTint) {
        this.selectedTextTint = selectedTextTint;
        return this;
    }

    @Override
    public void bind(ImageView iconView, TextView titleView, boolean selected) {
        if (icon != null) {
            // mutate gives this drawable its own state, so tinting it does not also tint other
            // drawables loaded from the same resource; wrap lets the tint work on older platform
            // versions.
            Drawable tinted = DrawableCompat.wrap(icon.mutate());
            DrawableCompat.setTint(tinted, selected ? selectedIconTint : iconTint);
            iconView.setImageDrawable(tinted);
        }
        titleView.setText(title);
        titleView.setTextColor(selected ? selectedTextTint : textTint);
    }
}
