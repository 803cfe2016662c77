// Stand-in for the progress listener of Firebase Storage, which no registry serves.
package com.google.firebase.b;

public interface f<T> {
    void a(T snapshot);
}
