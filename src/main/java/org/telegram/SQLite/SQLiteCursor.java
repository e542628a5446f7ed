package org.telegram.SQLite;

import android.database.Cursor;

import org.telegram.tgnet.NativeByteBuffer;

/** The rows of one query, read forward with next(); columns by position from 0. dispose closes it. */
public class SQLiteCursor {

    private final Cursor cursor;

    SQLiteCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    /** Moves to the next row; false once the rows are used up. */
    public boolean next() throws SQLiteException {
        try {
            return cursor.moveToNext();
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e);
        }
    }

    public boolean isNull(int column) throws SQLiteException {
        return cursor.isNull(column);
    }

    public int intValue(int column) throws SQLiteException {
        return cursor.getInt(column);
    }

    public long longValue(int column) throws SQLiteException {
        return cursor.getLong(column);
    }

    public String stringValue(int column) throws SQLiteException {
        return cursor.getString(column);
    }

    private byte[] byteArrayValue(int column) throws SQLiteException {
        return cursor.isNull(column) ? null : cursor.getBlob(column);
    }

    /** The blob in this column as a buffer positioned at its start, or null when the column is NULL or empty. */
    public NativeByteBuffer byteBufferValue(int column) throws SQLiteException {
        byte[] bytes = byteArrayValue(column);
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return new NativeByteBuffer(bytes);
    }

    public void dispose() {
        cursor.close();
    }
}
