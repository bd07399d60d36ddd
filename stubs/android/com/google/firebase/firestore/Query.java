// Stand-in for Cloud Firestore (com.google.firebase.firestore), written from this project's callers.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The documents of a collection that pass its filters, in the order of one field, after a
 * cursor, at most a limit of them. Each method returns a new query. Numbers compare by value,
 * other values by their natural order; a document without a filtered or ordered field is left out.
 */
public class Query {
    private final CollectionReference collection;
    private final List<Filter> filters = new ArrayList<>();
    private String orderField;
    private Direction direction;
    private Object startAfter;
    private long limit = -1;

    Query(CollectionReference collection) {
        this.collection = collection;
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = copy();
        query.filters.add(new Filter(field, value, true));
        return query;
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        Query query = copy();
        query.filters.add(new Filter(field, value, false));
        return query;
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderField = field;
        query.direction = direction;
        return query;
    }

    public Query limit(long limit) {
        Query query = copy();
        query.limit = limit;
        return query;
    }

    /**
     * Starts after the document whose ordered field has the first value.
     */
    public Query startAfter(Object... values) {
        Query query = copy();
        query.startAfter = values[0];
        return query;
    }

    /**
     * The matching documents; listeners hear them on the main thread.
     */
    public Task<QuerySnapshot> get() {
        List<DocumentChange> changes = new ArrayList<>();
        for (DocumentSnapshot document : run()) {
            changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
        }
        return Tasks.forResult(new QuerySnapshot(run(), changes));
    }

    /**
     * The listener hears the documents that match now, then each added one that matches, on the
     * main thread, until its registration is removed.
     */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return collection.listen(this, listener);
    }

    List<DocumentSnapshot> run() {
        List<DocumentSnapshot> result = new ArrayList<>();
        for (DocumentSnapshot document : collection.documents()) {
            if (matches(document)) {
                result.add(document);
            }
        }
        if (orderField != null) {
            Collections.sort(result, new Comparator<DocumentSnapshot>() {
                @Override
                public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                    return order(a.get(orderField), b.get(orderField));
                }
            });
        }
        if (limit >= 0 && result.size() > limit) {
            result = new ArrayList<>(result.subList(0, (int) limit));
        }
        return result;
    }

    /**
     * Whether the document passes the filters and the cursor, leaving aside order and limit.
     */
    boolean matches(DocumentSnapshot document) {
        for (Filter filter : filters) {
            Object value = document.get(filter.field);
            if (value == null) {
                return false;
            }
            int comparison = compare(value, filter.value);
            if (filter.equal ? comparison != 0 : comparison < 0) {
                return false;
            }
        }
        if (orderField != null) {
            Object value = document.get(orderField);
            return value != null && (startAfter == null || order(value, startAfter) > 0);
        }
        return true;
    }

    private int order(Object a, Object b) {
        return direction == Direction.DESCENDING ? compare(b, a) : compare(a, b);
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    private Query copy() {
        Query query = new Query(collection);
        query.filters.addAll(filters);
        query.orderField = orderField;
        query.direction = direction;
        query.startAfter = startAfter;
        query.limit = limit;
        return query;
    }

    /**
     * A field equal to a value, or at least the value.
     */
    private static class Filter {
        final String field;
        final Object value;
        final boolean equal;

        Filter(String field, Object value, boolean equal) {
            this.field = field;
            this.value = value;
            this.equal = equal;
        }
    }

    public enum Direction {
        ASCENDING, DESCENDING
    }
}
