package org.telegram.SQLite;

/** A failure of the account's local SQLite store: bad SQL, a closed database, a constraint. */
public class SQLiteException extends Exception {

    public SQLiteException(String message) {
        super(message);
    }

    public SQLiteException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
