// Stand-in for Cloud Firestore (com.google.firebase.firestore), written from this project's callers.
package com.google.firebase.firestore;

import java.util.Map;

/**
 * A document: its id and fields.
 */
public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    Object get(String field) {
        return data.get(field);
    }

    public String getString(String field) {
        return (String) data.get(field);
    }

    /**
     * A number field as a Double, or null.
     */
    public Double getDouble(String field) {
        Number value = (Number) data.get(field);
        return value == null ? null : value.doubleValue();
    }

    /**
     * A number field as a Long, or null.
     */
    public Long getLong(String field) {
        Number value = (Number) data.get(field);
        return value == null ? null : value.longValue();
    }
}
