/*
 * Implements TextDao by binding TextRecord fields or a cache key into fixed SQL on text_records
 * and running each statement through CoroutinesRoom.execute with the caller's Continuation. The
 * constructor builds the write helpers once, and each write reuses them inside its own
 * transaction. Reads acquire a pooled RoomSQLiteQuery per call and release it together with the
 * cursor. Null strings are always bound as SQL NULL.
 */
package org.telegram.messenger.webpage;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public final class TextDao_Impl implements TextDao {
    /**
     * Database that every adapter, statement and query runs against; it also provides transaction
     * control.
     */
    private final RoomDatabase db;
    private final EntityInsertionAdapter<TextRecord> insertionAdapterOfTextRecord;
    /**
     * Binds a record into the UPDATE, whose WHERE clause uses the record's own key.
     */
    private final EntityDeletionOrUpdateAdapter<TextRecord> updateAdapterOfTextRecord;
    private final SharedSQLiteStatement preparedStmtOfDelete;

    /**
     * The true flag marks this call as a write. The begin, mark-successful and end steps commit
     * only if the insert doesn't throw; otherwise endTransaction rolls it back.
     */
    @Override
    public Object insertOrUpdate(final TextRecord textRecord, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                db.beginTransaction();
                try {
                    insertionAdapterOfTextRecord.insert(textRecord);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                }finally {
                    db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Uses the same transaction pattern as insertOrUpdate. The changed-row count from handle is
     * dropped, so a key with no row still completes normally.
     */
    @Override
    public Object update(final TextRecord textRecord, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                db.beginTransaction();
                try {
                    updateAdapterOfTextRecord.handle(textRecord);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                }finally {
                    db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object delete(final String cacheKey, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                SupportSQLiteStatement supportSQLiteStatementAcquire = preparedStmtOfDelete.acquire();
                String key = cacheKey;
                // A null key binds NULL, and cache_key = NULL is never true in SQL, so
                // delete(null) removes no rows.
                if (key == null) {
                    supportSQLiteStatementAcquire.bindNull(1);
                } else {
                    supportSQLiteStatementAcquire.bindString(1, key);
                }
                db.beginTransaction();
                try {
                    supportSQLiteStatementAcquire.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                }finally {
                    db.endTransaction();
                    // The shared statement is released inside finally, after the transaction ends,
                    // so it returns for reuse even when the delete throws.
                    preparedStmtOfDelete.release(supportSQLiteStatementAcquire);
                }
            }
        }, continuation);
    }

    public TextDao_Impl(final RoomDatabase roomDatabase) {
        this.db = roomDatabase;
        this.insertionAdapterOfTextRecord = new EntityInsertionAdapter<TextRecord>(roomDatabase) {
            @Override
            public String createQuery() {
                // When the new row breaks a uniqueness constraint, REPLACE deletes the clashing
                // row first, so this insert also acts as an overwrite.
                return "INSERT OR REPLACE INTO `text_records` (`cache_key`,`texts`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, TextRecord textRecord) {
                // Values bind by position to the column list: cache_key at 1 and texts (from
                // getTextsJson) at 2.
                if (textRecord.getCacheKey() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, textRecord.getCacheKey());
                }
                if (textRecord.getTextsJson() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, textRecord.getTextsJson());
                }
            }
        };
        this.updateAdapterOfTextRecord = new EntityDeletionOrUpdateAdapter<TextRecord>(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `text_records` SET `cache_key` = ?,`texts` = ? WHERE `cache_key` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, TextRecord textRecord) {
                if (textRecord.getCacheKey() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, textRecord.getCacheKey());
                }
                if (textRecord.getTextsJson() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, textRecord.getTextsJson());
                }
                // Parameter 3 is the same key written at 1, so the update can change texts but
                // never move a row to a new key; a null key matches nothing.
                if (textRecord.getCacheKey() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, textRecord.getCacheKey());
                }
            }
        };
        this.preparedStmtOfDelete = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM text_records WHERE cache_key = ?";
            }
        };
    }

    /**
     * Passing false with a cancellation signal runs a plain read that Room can cancel along with
     * the caller.
     */
    @Override
    public Object loadTexts(final String cacheKey, Continuation<? super TextRecord> continuation) {
        // The query is bound here, outside the callable, and released only inside it after the
        // cursor closes.
        final RoomSQLiteQuery roomSQLiteQueryAcquire = RoomSQLiteQuery.acquire("SELECT * FROM text_records WHERE cache_key = ?", 1);
        if (cacheKey == null) {
            roomSQLiteQueryAcquire.bindNull(1);
        } else {
            roomSQLiteQueryAcquire.bindString(1, cacheKey);
        }
        return CoroutinesRoom.execute(db, false, DBUtil.createCancellationSignal(), new Callable<TextRecord>() {
            @Override
            public TextRecord call() throws Exception {
                String string = null;
                Cursor cursorQuery = DBUtil.query(db, roomSQLiteQueryAcquire, false, null);
                try {
                    // Columns are looked up by name because SELECT * doesn't fix their order; a
                    // missing column throws.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursorQuery, "cache_key");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "texts");
                    TextRecord textRecord = null;
                    // Only the first row is read. With no match the result stays null; for
                    // example, loadTexts("x") on an empty table resolves to null.
                    if (cursorQuery.moveToFirst()) {
                        // string is always null here, so a NULL texts column yields a record with
                        // null JSON.
                        textRecord = new TextRecord(cursorQuery.isNull(columnIndexOrThrow) ? null : cursorQuery.getString(columnIndexOrThrow), cursorQuery.isNull(columnIndexOrThrow2) ? string : cursorQuery.getString(columnIndexOrThrow2));
                    }
                    return textRecord;
                }finally {
                    cursorQuery.close();
                    roomSQLiteQueryAcquire.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object exists(final String cacheKey, Continuation<? super Boolean> continuation) {
        final RoomSQLiteQuery roomSQLiteQueryAcquire = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT 1 FROM text_records WHERE cache_key = ?)", 1);
        if (cacheKey == null) {
            roomSQLiteQueryAcquire.bindNull(1);
        } else {
            roomSQLiteQueryAcquire.bindString(1, cacheKey);
        }
        return CoroutinesRoom.execute(db, false, DBUtil.createCancellationSignal(), new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Cursor cursorQuery = DBUtil.query(db, roomSQLiteQueryAcquire, false, null);
                try {
                    // EXISTS returns one row holding 1 or 0, so a matching key gives TRUE and a
                    // miss gives FALSE. The moveToFirst guard also returns FALSE when no row comes
                    // back.
                    return cursorQuery.moveToFirst() ? Boolean.valueOf(cursorQuery.getInt(0) != 0) : Boolean.FALSE;
                }finally {
                    cursorQuery.close();
                    roomSQLiteQueryAcquire.release();
                }
            }
        }, continuation);
    }

    /**
     * Returns an empty list because both columns are plain strings and need no type converters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
