// Stand-in for the success listener of Google Play services Tasks (play-services-tasks), which no
// registry serves.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
