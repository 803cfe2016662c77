// Small working replacement for Firebase Storage, which no registry serves. Buckets are folders on
// this machine: the system property "storage.dir" (default: java.io.tmpdir + "/storage") holds one
// subfolder per bucket, named after the bucket in the "gs://bucket" URL. The one-letter names are
// the ones the app calls.
package com.google.firebase.b;

import java.io.File;

public class d {
    private static d instance;
    private final File root;

    private d(File root) {
        this.root = root;
    }

    /** The storage, in the folder the "storage.dir" system property names. */
    public static synchronized d a() {
        if (instance == null)
            instance = new d(new File(System.getProperty("storage.dir", System.getProperty("java.io.tmpdir") + "/storage")));
        return instance;
    }

    /** The root of the bucket a "gs://bucket" URL names. */
    public i a(String url) {
        if (!url.startsWith("gs://"))
            throw new IllegalArgumentException("Not a gs:// URL: " + url);
        String bucket = url.substring("gs://".length());
        int slash = bucket.indexOf('/');
        String path = slash < 0 ? "" : bucket.substring(slash + 1);
        if (slash >= 0)
            bucket = bucket.substring(0, slash);
        return new i(new File(root, bucket), "").a(path);
    }
}
