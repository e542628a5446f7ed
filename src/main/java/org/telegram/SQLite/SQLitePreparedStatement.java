package org.telegram.SQLite;

import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import org.telegram.tgnet.NativeByteBuffer;

import java.nio.ByteBuffer;

/**
 * A compiled statement: bind values to its `?` (from 1), step to run it, requery to clear the
 * bindings for the next row, dispose to release it.
 */
public class SQLitePreparedStatement {

    private final SQLiteStatement statement;

    SQLitePreparedStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void requery() throws SQLiteException {
        statement.clearBindings();
    }

    public void bindInteger(int index, int value) throws SQLiteException {
        statement.bindLong(index, value);
    }

    public void bindLong(int index, long value) throws SQLiteException {
        statement.bindLong(index, value);
    }

    public void bindString(int index, String value) throws SQLiteException {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    public void bindNull(int index) throws SQLiteException {
        statement.bindNull(index);
    }

    /** Binds the bytes of the buffer from 0 to its current position (what was written into it). */
    public void bindByteBuffer(int index, NativeByteBuffer value) throws SQLiteException {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindBlob(index, bytes(value.buffer, value.position()));
        }
    }

    /** Runs the statement; answers the number of rows it changed. */
    public int step() throws SQLiteException {
        try {
            return statement.executeUpdateDelete();
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e);
        }
    }

    public SQLitePreparedStatement stepThis() throws SQLiteException {
        step();
        return this;
    }

    public void dispose() {
        statement.close();
    }

    private static byte[] bytes(ByteBuffer buffer, int length) {
        byte[] out = new byte[length];
        ByteBuffer copy = buffer.duplicate();
        copy.position(0);
        copy.get(out, 0, length);
        return out;
    }

    /** Binds one query argument by its type. */
    static void bind(SQLiteProgram program, int index, Object value) {
        if (value == null) {
            program.bindNull(index);
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            program.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof Boolean) {
            program.bindLong(index, (Boolean) value ? 1 : 0);
        } else if (value instanceof Number) {
            program.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof byte[]) {
            program.bindBlob(index, (byte[]) value);
        } else if (value instanceof NativeByteBuffer) {
            NativeByteBuffer buffer = (NativeByteBuffer) value;
            program.bindBlob(index, bytes(buffer.buffer, buffer.position()));
        } else {
            program.bindString(index, value.toString());
        }
    }
}
