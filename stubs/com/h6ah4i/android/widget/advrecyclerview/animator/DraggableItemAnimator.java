// Part of a small replacement for the drag-and-drop extension of RecyclerView (a library no
// registry serves): the item animator the drag lists use, RecyclerView's default one.
package com.h6ah4i.android.widget.advrecyclerview.animator;

import android.support.v7.widget.DefaultItemAnimator;

public class DraggableItemAnimator extends DefaultItemAnimator {
}
