// Small working replacement for a file download of Firebase Storage, which no registry serves:
// copies an object from the bucket's folder into a local file. The one-letter names are the ones
// the app calls.
package com.google.firebase.b;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class c extends StorageTask<c.a> {
    private final File stored;
    private final File destination;

    c(File stored, File destination) {
        this.stored = stored;
        this.destination = destination;
    }

    @Override
    a transfer() throws IOException {
        if (!stored.isFile())
            throw new FileNotFoundException("Object does not exist at location.");
        if (!copy(stored, destination)) {
            destination.delete();
            throw new IOException("The operation was cancelled.");
        }
        return snapshot(stored.length(), stored.length());
    }

    @Override
    a snapshot(long bytesTransferred, long totalBytes) {
        return new a(bytesTransferred, totalBytes);
    }

    /** The state of a download. */
    public static class a {
        private final long bytesTransferred;
        private final long totalBytes;

        a(long bytesTransferred, long totalBytes) {
            this.bytesTransferred = bytesTransferred;
            this.totalBytes = totalBytes;
        }

        /** Bytes received so far. */
        public long a() {
            return bytesTransferred;
        }

        /** Bytes to receive in all. */
        public long b() {
            return totalBytes;
        }
    }
}
