package com.norvevio.quicklauncher.home.actions.controller;

import android.content.Context;

import com.norvevio.quicklauncher.home.actions.dragdrop.DndListView;

/**
 * Carries the changes of the preview list out through its DndCallback, which owns the items; the
 * controller itself only decides when the list should scroll to show an inserted row.
 */
public class DndController {

    /**
     * Applies the changes to the list's items and answers the scroll requests.
     */
    public interface DndCallback {
        void onItemRemoved(int position);

        void onItemInserted(int position, Object item);

        void onLockStateChanged(boolean lockState);

        void onEdgeChanged(boolean atEdge);
    }

    private DndListView listView;
    private DndCallback callback;

    /**
     * The context is not needed by this form, which animates nothing itself.
     */
    public DndController(Context context, DndListView listView) {
        this.listView = listView;
    }

    public void setCallback(DndCallback callback) {
        this.callback = callback;
    }

    /**
     * Inserts item at position; with animate, a row that lands past the last visible one asks the
     * list to scroll (onEdgeChanged(true)) so it comes into view.
     */
    public void insertItem(int position, Object item, boolean animate) {
        // Read before the insert, which shifts the positions.
        boolean pastEnd = position > listView.getLastVisiblePosition();
        // A callback must be set before any change is made.
        callback.onItemInserted(position, item);
        // Without animate the list is never asked to scroll.
        if (animate && pastEnd) callback.onEdgeChanged(true);
    }

    /**
     * Removes the row at position. mode says how the gap closes (1 the list is not full, 2 it is
     * full and the row is not the last, 3 the last row of a full list); the callback brings the
     * free slot back itself, so every mode is applied the same way here.
     */
    public void removeItem(int position, int mode) {
        callback.onItemRemoved(position);
    }

    /**
     * Takes count rows out from position, as a removal each. adjustOnly only tells that the list
     * scrolls next; the rows go all the same.
     */
    public void dismissItem(int position, int count, boolean adjustOnly) {
        for (int i = 0; i < count; i++) {
            // Always the same position, since each removal moves the next row into it. Example:
            // position 2, count 3 removes the rows that were at 2, 3 and 4.
            callback.onItemRemoved(position);
        }
    }
}
