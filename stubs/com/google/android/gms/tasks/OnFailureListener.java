// Stand-in for the failure listener of Google Play services Tasks (play-services-tasks), which no
// registry serves.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
