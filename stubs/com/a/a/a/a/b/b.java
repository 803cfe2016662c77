// Part of a small replacement for the drag-and-drop extension of RecyclerView (a library no
// registry serves): the item animator the drag lists use, RecyclerView's default one.
package com.a.a.a.a.b;

import android.support.v7.widget.DefaultItemAnimator;

public class b extends DefaultItemAnimator {
}
