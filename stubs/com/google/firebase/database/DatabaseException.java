// Stand-in for the Firebase Realtime Database client class DatabaseException: the unchecked
// exception for database failures (bad values, unreadable data, DatabaseError.toException()).
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
