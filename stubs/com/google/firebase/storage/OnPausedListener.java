// Stand-in for the pause listener of Firebase Storage, which no registry serves.
package com.google.firebase.storage;

public interface OnPausedListener<T> {
    void onPaused(T snapshot);
}
