// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which
// no package registry reachable here serves. Written from this project's callers.
package com.google.firebase.database;

/**
 * Why a read or a write failed. The in-memory database never fails an operation, so this is only
 * the type the listeners receive.
 */
public class DatabaseError {

    private final int code;
    private final String message;

    /**
     * The real class has no public constructor.
     */
    public DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
