/*
 * Room data access for FeedVideoHold rows (dialogId, start, end) stored in the feed_video_hold
 * table, with every operation exposed as a coroutine call that takes a continuation. The
 * constructor builds one reusable statement adapter per write shape. Each write method passes a
 * Callable to CoroutinesRoom.execute, opens an explicit transaction there, runs one adapter and
 * commits only if nothing throws. Each read method acquires a pooled RoomSQLiteQuery before
 * dispatch and releases it, together with its cursor, in a finally block. All methods share the
 * single RoomDatabase given at construction.
 */
package app.feed.data;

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

import com.lanmerex.feed.FeedVideoHold;
import com.lanmerex.feed.FeedVideoHoldDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public final class FeedVideoHoldDaoImpl implements FeedVideoHoldDao {
    /**
     * The database that every adapter, query and transaction below runs against.
     */
    public final RoomDatabase __db;
    /**
     * Plain insert adapter: if a row breaks a table constraint, SQLite aborts the statement and
     * the call throws.
     */
    public final EntityInsertionAdapter<FeedVideoHold> __insertAbortAdapterOfFeedVideoHold;
    /**
     * Insert adapter that resolves a conflict by deleting the clashing row and storing the new
     * one, so it never fails on a clash.
     */
    public final EntityInsertionAdapter<FeedVideoHold> __insertReplaceAdapterOfFeedVideoHold;
    /**
     * Shared delete statement: each use must acquire it, bind the id, run it and then release it
     * so the next caller can reuse it.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteVideoHold;
    /**
     * Update adapter that locates the row to rewrite by its dialogId.
     */
    public final EntityDeletionOrUpdateAdapter<FeedVideoHold> __updateAdapterOfFeedVideoHold;

    /**
     * Only stores the database and builds statement objects; no SQL runs until one of the methods
     * below is called.
     */
    public FeedVideoHoldDaoImpl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertReplaceAdapterOfFeedVideoHold = new EntityInsertionAdapter<FeedVideoHold>(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // Columns are listed as dialogId, start, end, which is the same order bind uses
                // for placeholders 1 to 3.
                return "INSERT OR REPLACE INTO `feed_video_hold` (`dialogId`,`start`,`end`) VALUES (?,?,?)";
            }

            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, FeedVideoHold feedVideoHold) {
                // SQLite placeholders are numbered from 1, so index 1 takes the dialogId.
                supportSQLiteStatement.bindLong(1, feedVideoHold.getDialogId());
                supportSQLiteStatement.bindLong(2, feedVideoHold.getStart());
                supportSQLiteStatement.bindLong(3, feedVideoHold.getEnd());
            }
        };
        this.__insertAbortAdapterOfFeedVideoHold = new EntityInsertionAdapter<FeedVideoHold>(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // Used by insert, so a constraint conflict makes the call fail instead of
                // overwriting the stored row.
                return "INSERT OR ABORT INTO `feed_video_hold` (`dialogId`,`start`,`end`) VALUES (?,?,?)";
            }

            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, FeedVideoHold feedVideoHold) {
                supportSQLiteStatement.bindLong(1, feedVideoHold.getDialogId());
                supportSQLiteStatement.bindLong(2, feedVideoHold.getStart());
                supportSQLiteStatement.bindLong(3, feedVideoHold.getEnd());
            }
        };
        this.__updateAdapterOfFeedVideoHold = new EntityDeletionOrUpdateAdapter<FeedVideoHold>(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // Rewrites all three columns of the row matched by dialogId; if no row matches,
                // nothing changes and no error is raised.
                return "UPDATE OR ABORT `feed_video_hold` SET `dialogId` = ?,`start` = ?,`end` = ? WHERE `dialogId` = ?";
            }

            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, FeedVideoHold feedVideoHold) {
                supportSQLiteStatement.bindLong(1, feedVideoHold.getDialogId());
                supportSQLiteStatement.bindLong(2, feedVideoHold.getStart());
                supportSQLiteStatement.bindLong(3, feedVideoHold.getEnd());
                // The fourth placeholder is the WHERE key and carries the same dialogId as the
                // first, so an update can never move a row to a different id.
                supportSQLiteStatement.bindLong(4, feedVideoHold.getDialogId());
            }
        };
        this.__preparedStmtOfDeleteVideoHold = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // Deletes by dialogId only; an unknown id just deletes zero rows.
                return "DELETE FROM feed_video_hold WHERE dialogId = ?";
            }
        };
    }

    public static List emptyList() {
        return Collections.EMPTY_LIST;
    }

    @Override // com.lanmerex.feed.FeedVideoHoldDao
    public Object insert(final FeedVideoHold feedVideoHold, Continuation<? super Unit> continuation) {
        // The true flag marks the block as transactional for Room, so it runs on the database's
        // transaction executor instead of the plain query one.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                // The explicit transaction is closed in finally, and endTransaction commits only
                // if setTransactionSuccessful was reached.
                FeedVideoHoldDaoImpl.this.__db.beginTransaction();
                try {
                    FeedVideoHoldDaoImpl.this.__insertAbortAdapterOfFeedVideoHold.insert(feedVideoHold);
                    // If an insert throws, this line is skipped, and the rollback leaves the table
                    // exactly as it was before the call.
                    FeedVideoHoldDaoImpl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    FeedVideoHoldDaoImpl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // com.lanmerex.feed.FeedVideoHoldDao
    public Object insertOrUpdate(final FeedVideoHold feedVideoHold, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                FeedVideoHoldDaoImpl.this.__db.beginTransaction();
                try {
                    FeedVideoHoldDaoImpl.this.__insertReplaceAdapterOfFeedVideoHold.insert(feedVideoHold);
                    FeedVideoHoldDaoImpl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    FeedVideoHoldDaoImpl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // com.lanmerex.feed.FeedVideoHoldDao
    public Object insertOrUpdateAll(final List<FeedVideoHold> list, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                FeedVideoHoldDaoImpl.this.__db.beginTransaction();
                try {
                    FeedVideoHoldDaoImpl.this.__insertReplaceAdapterOfFeedVideoHold.insert(list);
                    FeedVideoHoldDaoImpl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    FeedVideoHoldDaoImpl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // com.lanmerex.feed.FeedVideoHoldDao
    public Object insertAll(final List<FeedVideoHold> list, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                FeedVideoHoldDaoImpl.this.__db.beginTransaction();
                try {
                    FeedVideoHoldDaoImpl.this.__insertReplaceAdapterOfFeedVideoHold.insert(list);
                    FeedVideoHoldDaoImpl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    FeedVideoHoldDaoImpl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // com.lanmerex.feed.FeedVideoHoldDao
    public Object queryVideoHold(long groupId, Continuation<? super FeedVideoHold> continuation) {
        // The query is acquired and bound on the caller's thread; the callable only runs it.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM feed_video_hold WHERE dialogId = ?", 1);
        acquire.bindLong(1, groupId);
        // false means the read opens no transaction; the cancellation signal lets a cancelled
        // coroutine stop the query partway.
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<FeedVideoHold>() {
            @Override // java.util.concurrent.Callable
            public FeedVideoHold call() throws Exception {
                FeedVideoHold feedVideoHold = null;
                Cursor query = DBUtil.query(FeedVideoHoldDaoImpl.this.__db, acquire, false, null);
                try {
                    // Columns are located by name because SELECT * fixes no column order; a
                    // missing column throws.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "dialogId");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "start");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "end");
                    // moveToFirst returns false on an empty result, which leaves feedVideoHold as
                    // null.
                    if (query.moveToFirst()) {
                        feedVideoHold = new FeedVideoHold(query.getLong(columnIndexOrThrow), query.getInt(columnIndexOrThrow2), query.getInt(columnIndexOrThrow3));
                    }
                    return feedVideoHold;
                } finally {
                    query.close();
                    // The cursor and the pooled query are both released even if reading a column
                    // throws.
                    acquire.release();
                }
            }
        }, continuation);
    }

    @Override // com.lanmerex.feed.FeedVideoHoldDao
    public Object getAll(Continuation<? super List<FeedVideoHold>> continuation) {
        // Aliasing the columns fixes their order, which is why the loop reads them by position 0,
        // 1 and 2 rather than by name.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT `feed_video_hold`.`dialogId` AS `dialogId`, `feed_video_hold`.`start` AS `start`, `feed_video_hold`.`end` AS `end` FROM feed_video_hold", 0);
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<List<FeedVideoHold>>() {
            @Override // java.util.concurrent.Callable
            public List<FeedVideoHold> call() throws Exception {
                Cursor query = DBUtil.query(FeedVideoHoldDaoImpl.this.__db, acquire, false, null);
                try {
                    // The list starts with the cursor's row count as capacity, e.g. 3 rows gives
                    // capacity 3, so adding rows never makes it grow.
                    ArrayList arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        arrayList.add(new FeedVideoHold(query.getLong(0), query.getInt(1), query.getInt(2)));
                    }
                    return arrayList;
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }

    @Override // com.lanmerex.feed.FeedVideoHoldDao
    public Object updateVideoHold(final FeedVideoHold feedVideoHold, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                FeedVideoHoldDaoImpl.this.__db.beginTransaction();
                try {
                    FeedVideoHoldDaoImpl.this.__updateAdapterOfFeedVideoHold.handle(feedVideoHold);
                    FeedVideoHoldDaoImpl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    FeedVideoHoldDaoImpl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // com.lanmerex.feed.FeedVideoHoldDao
    public Object updateAll(final List<FeedVideoHold> list, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                FeedVideoHoldDaoImpl.this.__db.beginTransaction();
                try {
                    // Binds and runs each hold in turn inside one transaction, so either every
                    // update commits or none does.
                    FeedVideoHoldDaoImpl.this.__updateAdapterOfFeedVideoHold.handleMultiple(list);
                    FeedVideoHoldDaoImpl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    FeedVideoHoldDaoImpl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // com.lanmerex.feed.FeedVideoHoldDao
    public Object deleteVideoHold(final long groupId, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                // The shared statement is acquired and bound before the transaction starts, and it
                // is used by only one caller at a time until it is released.
                SupportSQLiteStatement acquire = FeedVideoHoldDaoImpl.this.__preparedStmtOfDeleteVideoHold.acquire();
                acquire.bindLong(1, groupId);
                FeedVideoHoldDaoImpl.this.__db.beginTransaction();
                try {
                    acquire.executeUpdateDelete();
                    FeedVideoHoldDaoImpl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    FeedVideoHoldDaoImpl.this.__db.endTransaction();
                    // Release runs after endTransaction, including when the delete failed, so the
                    // shared statement is always returned for the next call.
                    FeedVideoHoldDaoImpl.this.__preparedStmtOfDeleteVideoHold.release(acquire);
                }
            }
        }, continuation);
    }

    @Override // com.lanmerex.feed.FeedVideoHoldDao
    public Object count(Continuation<? super Integer> continuation) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM feed_video_hold", 0);
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<Integer>() {
            @Override // java.util.concurrent.Callable
            public Integer call() throws Exception {
                Cursor query = DBUtil.query(FeedVideoHoldDaoImpl.this.__db, acquire, false, null);
                try {
                    // A cursor with no first row falls back to 0 instead of throwing.
                    return Integer.valueOf(query.moveToFirst() ? query.getInt(0) : 0);
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }
}
