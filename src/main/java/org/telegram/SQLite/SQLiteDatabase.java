package org.telegram.SQLite;

import android.database.Cursor;

import java.io.File;

/**
 * The account's local SQLite store, over android.database.sqlite. queryFinalized runs a query and
 * hands back a cursor over its rows; executeFast compiles a statement that is bound and stepped;
 * beginTransaction/commitTransaction wrap several writes into one transaction of the calling thread.
 */
public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase db;
    private boolean inTransaction;

    public SQLiteDatabase(String fileName) throws SQLiteException {
        try {
            File file = new File(fileName);
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e);
        }
    }

    /**
     * Runs a query; each argument fills the next `?` (numbers and strings as such, null as NULL,
     * a byte array or NativeByteBuffer as a blob).
     */
    public SQLiteCursor queryFinalized(String sql, Object... args) throws SQLiteException {
        checkOpened();
        try {
            Cursor cursor = db.rawQueryWithFactory((database, masterQuery, editTable, query) -> {
                if (args != null) {
                    for (int i = 0; i < args.length; i++) {
                        SQLitePreparedStatement.bind(query, i + 1, args[i]);
                    }
                }
                return new android.database.sqlite.SQLiteCursor(masterQuery, editTable, query);
            }, sql, null, null);
            return new SQLiteCursor(cursor);
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e);
        }
    }

    /** Compiles a statement (INSERT, REPLACE, UPDATE, DELETE, DDL) to be bound and stepped. */
    public SQLitePreparedStatement executeFast(String sql) throws SQLiteException {
        checkOpened();
        try {
            return new SQLitePreparedStatement(db.compileStatement(sql));
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e);
        }
    }

    public void beginTransaction() throws SQLiteException {
        checkOpened();
        if (inTransaction) {
            throw new SQLiteException("database already in transaction");
        }
        db.beginTransaction();
        inTransaction = true;
    }

    /** Commits the transaction begun by beginTransaction; nothing happens when none is open. */
    public void commitTransaction() {
        if (!inTransaction) {
            return;
        }
        inTransaction = false;
        try {
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void checkOpened() throws SQLiteException {
        if (!db.isOpen()) {
            throw new SQLiteException("database is closed");
        }
    }
}
