// Stand-in for the progress listener of Firebase Storage, which no registry serves.
package com.google.firebase.storage;

public interface OnProgressListener<T> {
    void onProgress(T snapshot);
}
