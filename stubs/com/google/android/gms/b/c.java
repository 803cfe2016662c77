// Stand-in for the success listener of Google Play services Tasks (play-services-tasks), which no
// registry serves.
package com.google.android.gms.b;

public interface c<T> {
    void a(T result);
}
