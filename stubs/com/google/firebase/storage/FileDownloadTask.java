// Small working replacement for a file download of Firebase Storage, which no registry serves:
// copies an object from the bucket's folder into a local file.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    private final File stored;
    private final File destination;

    FileDownloadTask(File stored, File destination) {
        this.stored = stored;
        this.destination = destination;
    }

    @Override
    TaskSnapshot transfer() throws IOException {
        // Failures here are a FileNotFoundException or an IOException; Firebase Storage reports
        // them as a StorageException with an error code.
        if (!stored.isFile())
            throw new FileNotFoundException("Object does not exist at location.");
        if (!copy(stored, destination)) {
            destination.delete();
            throw new IOException("The operation was cancelled.");
        }
        return snapshot(stored.length(), stored.length());
    }

    @Override
    TaskSnapshot snapshot(long bytesTransferred, long totalBytes) {
        return new TaskSnapshot(bytesTransferred, totalBytes);
    }

    /** The state of a download. */
    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalBytes;

        TaskSnapshot(long bytesTransferred, long totalBytes) {
            this.bytesTransferred = bytesTransferred;
            this.totalBytes = totalBytes;
        }

        /** Bytes received so far. */
        public long getBytesTransferred() {
            return bytesTransferred;
        }

        /** Bytes to receive in all. */
        public long getTotalByteCount() {
            return totalBytes;
        }
    }
}
