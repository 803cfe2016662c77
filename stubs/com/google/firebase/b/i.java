// Small working replacement for a Firebase Storage reference (one path in a bucket), which no
// registry serves. The object at a path is the file at that path under the bucket's folder. The
// one-letter names are the ones the app calls.
package com.google.firebase.b;

import android.net.Uri;

import java.io.File;

public class i {
    private final File bucketDir;
    private final String path;

    i(File bucketDir, String path) {
        this.bucketDir = bucketDir;
        this.path = path;
    }

    /** The reference at the given path below this one. */
    public i a(String childPath) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : childPath.split("/")) {
            if (segment.isEmpty())
                continue;
            if (joined.length() > 0)
                joined.append('/');
            joined.append(segment);
        }
        return new i(bucketDir, joined.toString());
    }

    /** Uploads the local file the Uri names to this path. */
    public k a(Uri file) {
        return new k(file, new File(bucketDir, path));
    }

    /** Downloads the object at this path into the given file. */
    public c a(File destination) {
        return new c(new File(bucketDir, path), destination);
    }
}
