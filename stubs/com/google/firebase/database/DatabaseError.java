// Stand-in for the Firebase Realtime Database client class DatabaseError: the reason passed to
// ValueEventListener.onCancelled. The in-memory stand-in never cancels a listener itself; tests
// may build one to drive onCancelled.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
