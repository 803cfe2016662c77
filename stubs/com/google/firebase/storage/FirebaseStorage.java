// Small working replacement for Firebase Storage, which no registry serves. Buckets are folders on
// this machine: the system property "storage.dir" (default: java.io.tmpdir + "/storage") holds one
// subfolder per bucket, named after the bucket in the "gs://bucket" URL.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    /** The storage, in the folder the "storage.dir" system property names. */
    public static synchronized FirebaseStorage getInstance() {
        if (instance == null)
            instance = new FirebaseStorage(new File(System.getProperty("storage.dir", System.getProperty("java.io.tmpdir") + "/storage")));
        return instance;
    }

    /** The root of the bucket a "gs://bucket" URL names. */
    public StorageReference getReferenceFromUrl(String url) {
        if (!url.startsWith("gs://"))
            throw new IllegalArgumentException("Not a gs:// URL: " + url);
        String bucket = url.substring("gs://".length());
        int slash = bucket.indexOf('/');
        String path = slash < 0 ? "" : bucket.substring(slash + 1);
        if (slash >= 0)
            bucket = bucket.substring(0, slash);
        return new StorageReference(new File(root, bucket), "").child(path);
    }
}
