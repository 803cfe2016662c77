// Part of a small replacement for the drag-and-drop extension of RecyclerView (a library no
// registry serves): base of the view holders of a draggable adapter.
package com.a.a.a.a.d;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class a extends RecyclerView.ViewHolder {
    public a(View itemView) {
        super(itemView);
    }
}
