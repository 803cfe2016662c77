// Small working replacement for an upload of Firebase Storage, which no registry serves: copies a
// local file (file: Uri) into the bucket's folder.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private final Uri source;
    private final File stored;

    UploadTask(Uri source, File stored) {
        this.source = source;
        this.stored = stored;
    }

    @Override
    TaskSnapshot transfer() throws IOException {
        // Firebase Storage also uploads content: Uris, read through the ContentResolver; here any
        // scheme but file fails.
        if (source.getScheme() != null && !"file".equals(source.getScheme()))
            throw new IOException("Only file: Uris can be uploaded: " + source);
        File file = new File(source.getPath());
        if (!file.isFile())
            throw new IOException("No such file: " + file);
        File folder = stored.getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs())
            throw new IOException("Cannot make the folder " + folder);
        if (!copy(file, stored)) {
            stored.delete();
            throw new IOException("The operation was cancelled.");
        }
        return snapshot(file.length(), file.length());
    }

    @Override
    TaskSnapshot snapshot(long bytesTransferred, long totalBytes) {
        // Firebase Storage gives an https download URL here; this is a file: Uri of the stored
        // copy.
        return new TaskSnapshot(bytesTransferred, totalBytes, Uri.fromFile(stored));
    }

    /** The state of an upload. */
    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalBytes;
        private final Uri downloadUrl;

        TaskSnapshot(long bytesTransferred, long totalBytes, Uri downloadUrl) {
            this.bytesTransferred = bytesTransferred;
            this.totalBytes = totalBytes;
            this.downloadUrl = downloadUrl;
        }

        /** Bytes sent so far. */
        public long getBytesTransferred() {
            return bytesTransferred;
        }

        /** Bytes to send in all. */
        public long getTotalByteCount() {
            return totalBytes;
        }

        /** Where the uploaded object can be read. */
        public Uri getDownloadUrl() {
            return downloadUrl;
        }
    }
}
