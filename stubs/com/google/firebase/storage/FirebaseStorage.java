/*
 * Working replacement for Firebase Storage: the bucket is the folder named by the Java system
 * property firebase.local.dir, and an object at path p is the file <dir>/p.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The bucket's root; an unset firebase.local.dir gives a bucket in which nothing exists. */
    public StorageReference getReference() {
        String dir = System.getProperty("firebase.local.dir");
        return new StorageReference(dir == null ? null : new File(dir));
    }
}
