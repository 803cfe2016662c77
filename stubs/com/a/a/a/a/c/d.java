// Part of a small replacement for the drag-and-drop extension of RecyclerView (a library no
// registry serves): what an adapter whose items can be dragged implements. The one-letter names
// are the ones the app's adapters implement.
package com.a.a.a.a.c;

import android.support.v7.widget.RecyclerView;

public interface d<VH extends RecyclerView.ViewHolder> {
    /** Whether a touch at (x, y), relative to the holder's item view, starts a drag. */
    boolean a(VH holder, int position, int x, int y);

    /** The positions the item may be dragged within, or null for the whole list. */
    j b(VH holder, int position);

    /** The dragged item was dropped: move it from one position to the other. */
    void a(int fromPosition, int toPosition);

    /** Whether the dragged item may be dropped at the given position. */
    boolean b(int draggingPosition, int dropPosition);

    /** A drag of the item at the position has started. */
    void b(int position);

    /** A drag has ended, with the item moved from one position to the other (result: dropped). */
    void a(int fromPosition, int toPosition, boolean result);
}
