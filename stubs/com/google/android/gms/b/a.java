// Stand-in for the completion listener of Google Play services Tasks (play-services-tasks), which
// no registry serves.
package com.google.android.gms.b;

public interface a<T> {
    void a(e<T> task);
}
