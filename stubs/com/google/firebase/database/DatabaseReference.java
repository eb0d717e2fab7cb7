// Stand-in for the Firebase Realtime Database client class DatabaseReference: a Query over all
// children at one path of the in-memory tree, which can also write (setValue) the node there.
package com.google.firebase.database;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, String[] path) {
        super(database, path, null, null);
    }

    /**
     * Replaces the node at this path (Map: nested nodes, Integer/Long/Short: Long, null: remove),
     * creating parents, then re-delivers every listener at, above or below this path.
     */
    public void setValue(Object value) {
        database.write(path, value);
    }
}
