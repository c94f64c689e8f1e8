/*
 * Working replacement for the Firebase Realtime Database: the node at path p is the JSON file
 * <dir>/p.json, where dir is the Java system property firebase.local.dir.
 */
package com.google.firebase.database;

import java.io.File;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** The root node; an unset firebase.local.dir gives a database with no nodes. */
    public DatabaseReference getReference() {
        String dir = System.getProperty("firebase.local.dir");
        return new DatabaseReference(dir == null ? null : new File(dir), "");
    }
}
