/*
 * Gives every item the same left and top inset and none on its right or bottom. With a horizontal
 * space of 8, three items in a row each get 8 before them and nothing follows the last.
 */
package com.teldanix.videomaster.merge;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts a horizontal gap before every item and a vertical gap above it.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpace;
    private final int verticalSpace;

    public SpacesItemDecoration(int horizontalSpace, int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = horizontalSpace;
        outRect.top = verticalSpace;
    }
}
