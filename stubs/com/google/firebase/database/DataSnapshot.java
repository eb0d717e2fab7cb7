// Stand-in for the Firebase Realtime Database client class DataSnapshot: an immutable copy of
// the data at a location (or a query's result) taken when it was delivered.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value; // null, a leaf, or a LinkedHashMap in the delivering order

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** The last path segment of the location; null for the root. */
    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    /** Leaf value (String, Long, Double, Boolean), a Map copy for an inner node, or null. */
    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    /** The snapshot at a relative path ("a" or "a/b"), which may not exist. */
    public DataSnapshot child(String path) {
        String[] segments = FirebaseDatabase.parsePath(path);
        Object node = value;
        for (String segment : segments) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return new DataSnapshot(segments.length == 0 ? key : segments[segments.length - 1], node);
    }

    /** The direct children, in the order of the query that produced this snapshot. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
