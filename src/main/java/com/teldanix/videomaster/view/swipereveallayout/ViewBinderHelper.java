/*
 * Keeps a map from item key to the last reported open state. On each bind it restores the layout
 * without animation, then attaches a listener that writes later changes back to the map.
 */
package com.teldanix.videomaster.view.swipereveallayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers, by a key per data item, which rows were swiped open, so a recycled
 * SwipeRevealLayout shows the state of the item it is bound to.
 */
public class ViewBinderHelper {

    private final Map<String, Boolean> openStates = new HashMap<>();

    public ViewBinderHelper() {
    }

    /**
     * Puts the layout in the state last seen for the key (closed if none) and records its later
     * changes under that key.
     */
    public void bind(final SwipeRevealLayout layout, final String key) {
        // The old listener is removed first. Otherwise the immediate open or close below, or an
        // abort it causes, would be recorded under the key the layout was bound to before.
        layout.setSwipeListener(null);
        Boolean open = openStates.get(key);
        if (open != null && open) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        layout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
            @Override
            public void onOpened(SwipeRevealLayout view) {
                openStates.put(key, true);
            }

            @Override
            public void onClosed(SwipeRevealLayout view) {
                openStates.put(key, false);
            }
        });
    }
}
