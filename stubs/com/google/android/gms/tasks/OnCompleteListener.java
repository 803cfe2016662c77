// Stand-in for the completion listener of Google Play services Tasks (play-services-tasks), which
// no registry serves.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
