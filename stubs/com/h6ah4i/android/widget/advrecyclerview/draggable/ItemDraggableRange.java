// Part of a small replacement for the drag-and-drop extension of RecyclerView (a library no
// registry serves): the positions, start to end inclusive, an item may be dragged within.
package com.h6ah4i.android.widget.advrecyclerview.draggable;

public class ItemDraggableRange {
    private final int start;
    private final int end;

    public ItemDraggableRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    boolean contains(int position) {
        return position >= start && position <= end;
    }
}
