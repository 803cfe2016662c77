// Stand-in for the pause listener of Firebase Storage, which no registry serves.
package com.google.firebase.b;

public interface e<T> {
    void a(T snapshot);
}
