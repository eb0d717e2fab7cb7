// Stand-in for the Firebase Realtime Database client class Query: a view of the children at a
// path, optionally ordered by one child's value (orderByChild) and limited to numeric values at
// least a bound (startAt). Listeners get that view now and again after each change under the path.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final String[] path;
    private final String orderKey; // null: children in key order
    private final Double start;    // null: no lower bound

    Query(FirebaseDatabase database, String[] path, String orderKey, Double start) {
        this.database = database;
        this.path = path;
        this.orderKey = orderKey;
        this.start = start;
    }

    public Query orderByChild(String key) {
        return new Query(database, path, key, start);
    }

    /** Keeps children whose orderByChild value is a number >= value (others are left out). */
    public Query startAt(double value) {
        if (orderKey == null) {
            throw new IllegalStateException("This stand-in supports startAt only after orderByChild");
        }
        return new Query(database, path, orderKey, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        return database.addListener(this, listener);
    }

    /** The query's current data, detached from the tree. */
    DataSnapshot snapshot() {
        String key = path.length == 0 ? null : path[path.length - 1];
        synchronized (database) {
            Object node = database.read(path);
            if (orderKey == null || !(node instanceof Map)) {
                return new DataSnapshot(key, FirebaseDatabase.copy(node));
            }
            List<Map.Entry<?, ?>> children = new ArrayList<>();
            for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) {
                Object v = orderValue(child.getValue());
                if (start == null || (v instanceof Number && ((Number) v).doubleValue() >= start)) {
                    children.add(child);
                }
            }
            // The map iterates in key order, and the sort is stable, so ties stay in key order.
            children.sort(Comparator.comparing(e -> orderValue(e.getValue()), Query::compareValues));
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> child : children) {
                result.put((String) child.getKey(), FirebaseDatabase.copy(child.getValue()));
            }
            return new DataSnapshot(key, result.isEmpty() ? null : result);
        }
    }

    /** The value at orderKey (which may be a "a/b" path) under a child, or null. */
    private Object orderValue(Object child) {
        for (String segment : FirebaseDatabase.parsePath(orderKey)) {
            if (!(child instanceof Map)) return null;
            child = ((Map<?, ?>) child).get(segment);
        }
        return child;
    }

    /** Firebase value order: missing, false, true, numbers, strings, then objects. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
