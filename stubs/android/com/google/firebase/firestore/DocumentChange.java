// Stand-in for Cloud Firestore (com.google.firebase.firestore), written from this project's callers.
package com.google.firebase.firestore;

/**
 * A change to a query's result: a document added.
 */
public class DocumentChange {
    private final Type type;
    private final DocumentSnapshot document;

    DocumentChange(Type type, DocumentSnapshot document) {
        this.type = type;
        this.document = document;
    }

    public Type getType() {
        return type;
    }

    public DocumentSnapshot getDocument() {
        return document;
    }

    public enum Type {
        ADDED
    }
}
