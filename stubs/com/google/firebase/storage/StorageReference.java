// Small working replacement for a Firebase Storage reference (one path in a bucket), which no
// registry serves. The object at a path is the file at that path under the bucket's folder.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class StorageReference {
    private final File bucketDir;
    private final String path;

    StorageReference(File bucketDir, String path) {
        this.bucketDir = bucketDir;
        this.path = path;
    }

    /** The reference at the given path below this one. */
    public StorageReference child(String childPath) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : childPath.split("/")) {
            if (segment.isEmpty())
                continue;
            if (joined.length() > 0)
                joined.append('/');
            joined.append(segment);
        }
        return new StorageReference(bucketDir, joined.toString());
    }

    /** Uploads the local file the Uri names to this path. */
    public UploadTask putFile(Uri file) {
        return new UploadTask(file, new File(bucketDir, path));
    }

    /** Downloads the object at this path into the given file. */
    public FileDownloadTask getFile(File destination) {
        return new FileDownloadTask(new File(bucketDir, path), destination);
    }
}
