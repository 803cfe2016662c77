// Part of a small replacement for the drag-and-drop extension of RecyclerView (a library no
// registry serves): base of the view holders of a draggable adapter.
package com.h6ah4i.android.widget.advrecyclerview.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Unlike the library class, this stub keeps no drag-state flags.
 */
public abstract class AbstractDraggableItemViewHolder extends RecyclerView.ViewHolder {
    public AbstractDraggableItemViewHolder(View itemView) {
        super(itemView);
    }
}
