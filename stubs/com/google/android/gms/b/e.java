// Stand-in for a task of Google Play services Tasks (play-services-tasks), which no registry
// serves: an operation that has already finished, well or with an exception. Completion listeners
// are called on the main looper. The one-letter names are the ones the app calls.
package com.google.android.gms.b;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class e<T> {
    private final Exception exception;

    /** A finished task: exception is null when it succeeded. */
    public e(Exception exception) {
        this.exception = exception;
    }

    /** Adds a completion listener, called (posted to the main looper) with this task. */
    public e<T> a(Activity activity, final a<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(e.this);
            }
        });
        return this;
    }

    /** Whether the task succeeded. */
    public boolean b() {
        return exception == null;
    }

    /** The exception the task failed with, or null. */
    public Exception d() {
        return exception;
    }
}
