// Stand-in for Cloud Firestore (com.google.firebase.firestore), written from this project's callers.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.TaskExecutors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A collection's documents, in the order they were added, and the snapshot listeners of its
 * queries.
 */
public class CollectionReference {
    private final List<DocumentSnapshot> documents = new ArrayList<>();
    private final Map<EventListener<QuerySnapshot>, Query> listeners = new LinkedHashMap<>();

    CollectionReference() {
    }

    public Query whereEqualTo(String field, Object value) {
        return new Query(this).whereEqualTo(field, value);
    }

    /**
     * Stores the fields as a new document with a new id. Each listener whose query the document
     * matches hears it added, on the main thread.
     */
    public void add(Map<String, Object> data) {
        DocumentSnapshot document = new DocumentSnapshot(UUID.randomUUID().toString(), new HashMap<>(data));
        documents.add(document);
        for (Map.Entry<EventListener<QuerySnapshot>, Query> listener : new ArrayList<>(listeners.entrySet())) {
            if (listener.getValue().matches(document)) {
                List<DocumentSnapshot> added = new ArrayList<>();
                added.add(document);
                deliver(listener.getValue(), listener.getKey(), added);
            }
        }
    }

    List<DocumentSnapshot> documents() {
        return new ArrayList<>(documents);
    }

    /**
     * The listener first hears every document the query matches now, then each one added that it
     * matches.
     */
    ListenerRegistration listen(Query query, final EventListener<QuerySnapshot> listener) {
        listeners.put(listener, query);
        deliver(query, listener, query.run());
        return new ListenerRegistration() {
            @Override
            public void remove() {
                listeners.remove(listener);
            }
        };
    }

    private void deliver(final Query query, final EventListener<QuerySnapshot> listener, List<DocumentSnapshot> added) {
        final List<DocumentChange> changes = new ArrayList<>();
        for (DocumentSnapshot document : added) {
            changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
        }
        TaskExecutors.MAIN_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(new QuerySnapshot(query.run(), changes), null);
            }
        });
    }
}
