// Small working replacement for a transfer of Firebase Storage, which no registry serves (base of
// the upload and download tasks). The copy runs on the main looper, posted when the task is made,
// so the listeners added right after are all heard; success, failure and progress listeners are
// called on the main looper, with real byte counts. A cancelled task reports failure.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class StorageTask<S> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super S>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private final List<OnProgressListener<? super S>> progressListeners = new ArrayList<>();
    private boolean cancelled;
    private boolean complete;
    private S result;
    private Exception exception;

    StorageTask() {
        // Firebase Storage runs the transfer on its own threads and only calls the listeners on
        // the main thread. Here the whole copy holds the main looper, so cancel() takes effect
        // only when called before the copy starts or from a progress listener.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                runTransfer();
            }
        });
    }

    /** Does the transfer, reporting progress through progress(); returns the final snapshot. */
    abstract S transfer() throws IOException;

    /** A snapshot after the given number of bytes out of total. */
    abstract S snapshot(long bytesTransferred, long totalBytes);

    /** Copies source to destination in chunks, reporting progress after each; false if cancelled. */
    boolean copy(File source, File destination) throws IOException {
        long total = source.length();
        long done = 0;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                S progress = snapshot(done, total);
                for (OnProgressListener<? super S> listener : new ArrayList<>(progressListeners))
                    listener.onProgress(progress);
                if (cancelled)
                    return false;
            }
        }
        return true;
    }

    private void runTransfer() {
        try {
            // A cancelled Firebase Storage task fails with a StorageException whose code marks the
            // cancellation; here the failure listeners get a plain IOException.
            if (cancelled)
                throw new IOException("The operation was cancelled.");
            result = transfer();
        } catch (Exception e) {
            exception = e;
        }
        complete = true;
        if (exception == null) {
            for (OnSuccessListener<? super S> listener : successListeners)
                listener.onSuccess(result);
        } else {
            for (OnFailureListener listener : failureListeners)
                listener.onFailure(exception);
        }
    }

    /** Adds a success listener; on a finished task it is called at once (posted). */
    public StorageTask<S> addOnSuccessListener(final OnSuccessListener<? super S> listener) {
        if (!complete)
            successListeners.add(listener);
        else if (exception == null)
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            });
        return this;
    }

    /** Adds a failure listener; on a failed task it is called at once (posted). */
    public StorageTask<S> addOnFailureListener(final OnFailureListener listener) {
        if (!complete)
            failureListeners.add(listener);
        else if (exception != null)
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(exception);
                }
            });
        return this;
    }

    /** Adds a progress listener. */
    public StorageTask<S> addOnProgressListener(OnProgressListener<? super S> listener) {
        progressListeners.add(listener);
        return this;
    }

    /** Adds a pause listener. These transfers never pause, so it is never called. */
    public StorageTask<S> addOnPausedListener(OnPausedListener<? super S> listener) {
        return this;
    }

    /** Cancels the transfer; false when it has already finished. */
    public boolean cancel() {
        if (complete)
            return false;
        cancelled = true;
        return true;
    }
}
