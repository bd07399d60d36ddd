// Stand-in for Cloud Firestore (com.google.firebase.firestore), written from this project's callers.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

/**
 * A database in this process: named collections of documents.
 */
public class FirebaseFirestore {
    /**
     * The one instance; tests set it to null to start with no documents.
     */
    public static FirebaseFirestore instance;
    private final Map<String, CollectionReference> collections = new HashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /**
     * The collection with this name, made empty the first time.
     */
    public CollectionReference collection(String path) {
        CollectionReference collection = collections.get(path);
        if (collection == null) {
            collection = new CollectionReference();
            collections.put(path, collection);
        }
        return collection;
    }
}
