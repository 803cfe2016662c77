// Small working replacement for an upload of Firebase Storage, which no registry serves: copies a
// local file (file: Uri) into the bucket's folder. The one-letter names are the ones the app calls.
package com.google.firebase.b;

import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class k extends StorageTask<k.a> {
    private final Uri source;
    private final File stored;

    k(Uri source, File stored) {
        this.source = source;
        this.stored = stored;
    }

    @Override
    a transfer() throws IOException {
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
    a snapshot(long bytesTransferred, long totalBytes) {
        return new a(bytesTransferred, totalBytes, Uri.fromFile(stored));
    }

    /** The state of an upload. */
    public static class a {
        private final long bytesTransferred;
        private final long totalBytes;
        private final Uri downloadUrl;

        a(long bytesTransferred, long totalBytes, Uri downloadUrl) {
            this.bytesTransferred = bytesTransferred;
            this.totalBytes = totalBytes;
            this.downloadUrl = downloadUrl;
        }

        /** Bytes sent so far. */
        public long a() {
            return bytesTransferred;
        }

        /** Bytes to send in all. */
        public long b() {
            return totalBytes;
        }

        /** Where the uploaded object can be read. */
        public Uri e() {
            return downloadUrl;
        }
    }
}
