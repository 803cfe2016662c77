// Part of a small replacement for the drag-and-drop extension of RecyclerView (a library no
// registry serves): what an adapter whose items can be dragged implements.
package com.h6ah4i.android.widget.advrecyclerview.draggable;

import android.support.v7.widget.RecyclerView;

public interface DraggableItemAdapter<VH extends RecyclerView.ViewHolder> {
    /** Whether a touch at (x, y), relative to the holder's item view, starts a drag. */
    boolean onCheckCanStartDrag(VH holder, int position, int x, int y);

    /** The positions the item may be dragged within, or null for the whole list. */
    ItemDraggableRange onGetItemDraggableRange(VH holder, int position);

    /** The dragged item was dropped: move it from one position to the other. */
    void onMoveItem(int fromPosition, int toPosition);

    /** Whether the dragged item may be dropped at the given position. */
    boolean onCheckCanDrop(int draggingPosition, int dropPosition);

    /** A drag of the item at the position has started. */
    void onItemDragStarted(int position);

    /** A drag has ended, with the item moved from one position to the other (result: dropped). */
    void onItemDragFinished(int fromPosition, int toPosition, boolean result);
}
