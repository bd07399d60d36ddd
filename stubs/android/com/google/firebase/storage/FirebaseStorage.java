// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage), written from this project's callers.
package com.google.firebase.storage;

import java.io.File;

/**
 * Storage on this machine: each object is a file in the folder firebase-storage under
 * java.io.tmpdir (the app's cache dir on a device).
 */
public class FirebaseStorage {
    /**
     * The one instance; tests may set it to null (the files stay).
     */
    public static FirebaseStorage instance;
    private final File folder = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /**
     * The object with this name.
     */
    public StorageReference getReference(String location) {
        return new StorageReference(new File(folder, location));
    }
}
