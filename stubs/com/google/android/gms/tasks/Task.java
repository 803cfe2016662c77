// Stand-in for a task of Google Play services Tasks (play-services-tasks), which no registry
// serves: an operation that has already finished, well or with an exception. Completion listeners
// are called on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final Exception exception;

    /** A finished task: exception is null when it succeeded. */
    public Task(Exception exception) {
        this.exception = exception;
    }

    /** Adds a completion listener, called (posted to the main looper) with this task. */
    public Task<T> addOnCompleteListener(Activity activity, final OnCompleteListener<T> listener) {
        // The activity argument is ignored here; in Play services it scopes the listener, which is
        // removed when that activity stops.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    /** Whether the task succeeded. */
    public boolean isSuccessful() {
        return exception == null;
    }

    /** The exception the task failed with, or null. */
    public Exception getException() {
        return exception;
    }
}
