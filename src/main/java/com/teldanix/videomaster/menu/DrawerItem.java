/*
 * A drawer row draws itself into the icon and title views it is given, styled by whether it is
 * selected.
 */
package com.teldanix.videomaster.menu;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * One row of the drawer; DrawerAdapter hands it the row's views to fill.
 */
public abstract class DrawerItem {

    public abstract void bind(ImageView icon, TextView title, boolean selected);
}
