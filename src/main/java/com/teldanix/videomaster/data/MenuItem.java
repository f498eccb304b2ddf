/*
 * Immutable holder read by MenuAdapter: getTitle gives the row text and getDrawable gives the
 * icon's resource id; the id field has no getter.
 */
package com.teldanix.videomaster.data;

/**
 * One entry of an editor's tool menu: a title under an icon. The callers pass null as the id.
 */
public class MenuItem {
    private String id;
    private String title;
    private int drawable;

    public MenuItem(String id, String title, int drawable) {
        this.id = id;
        this.title = title;
        this.drawable = drawable;
    }

    public String getTitle() {
        return title;
    }

    public int getDrawable() {
        return drawable;
    }
}
