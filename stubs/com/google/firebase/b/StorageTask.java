// Small working replacement for a transfer of Firebase Storage, which no registry serves (base of
// the upload and download tasks). The copy runs on the main looper, posted when the task is made,
// so the listeners added right after are all heard; success, failure and progress listeners are
// called on the main looper, with real byte counts. A cancelled task reports failure. The
// one-letter names are the ones the app calls.
package com.google.firebase.b;

import android.os.Handler;
import android.os.Looper;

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
    private final List<com.google.android.gms.b.c<? super S>> successListeners = new ArrayList<>();
    private final List<com.google.android.gms.b.b> failureListeners = new ArrayList<>();
    private final List<f<? super S>> progressListeners = new ArrayList<>();
    private boolean cancelled;
    private boolean complete;
    private S result;
    private Exception exception;

    StorageTask() {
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
                for (f<? super S> listener : new ArrayList<>(progressListeners))
                    listener.a(progress);
                if (cancelled)
                    return false;
            }
        }
        return true;
    }

    private void runTransfer() {
        try {
            if (cancelled)
                throw new IOException("The operation was cancelled.");
            result = transfer();
        } catch (Exception e) {
            exception = e;
        }
        complete = true;
        if (exception == null) {
            for (com.google.android.gms.b.c<? super S> listener : successListeners)
                listener.a(result);
        } else {
            for (com.google.android.gms.b.b listener : failureListeners)
                listener.a(exception);
        }
    }

    /** Adds a success listener; on a finished task it is called at once (posted). */
    public StorageTask<S> a(final com.google.android.gms.b.c<? super S> listener) {
        if (!complete)
            successListeners.add(listener);
        else if (exception == null)
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.a(result);
                }
            });
        return this;
    }

    /** Adds a failure listener; on a failed task it is called at once (posted). */
    public StorageTask<S> b(final com.google.android.gms.b.b listener) {
        if (!complete)
            failureListeners.add(listener);
        else if (exception != null)
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.a(exception);
                }
            });
        return this;
    }

    /** Adds a progress listener. */
    public StorageTask<S> a(f<? super S> listener) {
        progressListeners.add(listener);
        return this;
    }

    /** Adds a pause listener. These transfers never pause, so it is never called. */
    public StorageTask<S> a(e<? super S> listener) {
        return this;
    }

    /** Cancels the transfer; false when it has already finished. */
    public boolean n() {
        if (complete)
            return false;
        cancelled = true;
        return true;
    }
}
