/*
 * Implements the web-preview cache DAO over one Room table matched by username: an upsert, a
 * delete by username, a purge of expired rows and a single-row lookup. Each operation is handed to
 * CoroutinesRoom.execute, which runs its Callable and resumes the continuation with the result or
 * exception. Writes run in an explicit transaction and reuse shared statements acquired, bound and
 * released per call; the lookup uses a pooled RoomSQLiteQuery. Bindings are positional and must
 * follow each SQL string's column order, so a new column means changing the INSERT, the UPDATE,
 * both binders and the cursor mapping together.
 */
package app.network.result;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanmerex.telegram.preview.TelegramWebPreviewCacheDao;
import com.lanmerex.telegram.preview.TelegramWebPreviewCacheEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import o0OoO0OO.OooOOo_2;

import o0OoO0oO.OooO0o0_2;

public final class PreviewCacheDaoImpl implements TelegramWebPreviewCacheDao {
    /**
     * Shared by every operation for transactions, statement compilation and queries; the anonymous
     * statements below are all bound to it.
     */
    public final RoomDatabase database;

    /**
     * Pairs an INSERT adapter with an UPDATE adapter: Room's upsertion adapter tries the insert
     * first and, when it fails on a unique-constraint conflict, runs the update instead, so a
     * second upsert for the same username overwrites the stored row rather than adding one.
     */
    public final EntityUpsertionAdapter<TelegramWebPreviewCacheEntity> upsertAdapter;

    /**
     * Reused across calls; each delete call acquires it, binds one username and releases it
     * afterwards.
     */
    public final SharedSQLiteStatement deleteByUsernameStatement;

    /**
     * The cutoff is inclusive: a row whose expireAtMillis equals the bound value is deleted too.
     */
    public final SharedSQLiteStatement deleteExpiredStatement;

    /**
     * Only builds the adapters and statement objects; no SQL runs until one of the DAO methods is
     * called.
     */
    public PreviewCacheDaoImpl(RoomDatabase roomDatabase) {
        super();
        this.database = roomDatabase;
        this.upsertAdapter = new EntityUpsertionAdapter(
                new EntityInsertionAdapter<TelegramWebPreviewCacheEntity>(roomDatabase) {
                    @Override
                    public void bind(SupportSQLiteStatement stmt, TelegramWebPreviewCacheEntity entity) {
                        if (entity.getUsername() == null) {
                            stmt.bindNull(1);
                        } else {
                            stmt.bindString(1, entity.getUsername());
                        }
                        if (entity.getTitle() == null) {
                            stmt.bindNull(2);
                        } else {
                            stmt.bindString(2, entity.getTitle());
                        }
                        if (entity.getDescription() == null) {
                            stmt.bindNull(3);
                        } else {
                            stmt.bindString(3, entity.getDescription());
                        }
                        if (entity.getImageUrl() == null) {
                            stmt.bindNull(4);
                        } else {
                            stmt.bindString(4, entity.getImageUrl());
                        }
                        if (entity.getDisplayCountRaw() == null) {
                            stmt.bindNull(5);
                        } else {
                            stmt.bindString(5, entity.getDisplayCountRaw());
                        }
                        if (entity.getKind() == null) {
                            stmt.bindNull(6);
                        } else {
                            stmt.bindString(6, entity.getKind());
                        }
                        if (entity.getCacheState() == null) {
                            stmt.bindNull(7);
                        } else {
                            stmt.bindString(7, entity.getCacheState());
                        }
                        stmt.bindLong(8, entity.getExpireAtMillis());
                        stmt.bindLong(9, entity.getUpdatedAtMillis());
                        if (entity.getLastErrorCode() == null) {
                            stmt.bindNull(10);
                        } else {
                            stmt.bindString(10, entity.getLastErrorCode());
                        }
                    }

                    // Plain INSERT with no conflict clause, so a duplicate key raises the
                    // constraint error the upsertion adapter relies on to switch to the update.
                    public String createQuery() {
                        return "INSERT INTO `telegram_web_preview_cache` (`username`,`title`,`description`,`imageUrl`,`displayCountRaw`,`kind`,`cacheState`,`expireAtMillis`,`updatedAtMillis`,`lastErrorCode`) VALUES (?,?,?,?,?,?,?,?,?,?)";
                    }
                },
                new EntityDeletionOrUpdateAdapter<TelegramWebPreviewCacheEntity>(roomDatabase) {
                    @Override
                    public void bind(SupportSQLiteStatement stmt, TelegramWebPreviewCacheEntity entity) {
                        if (entity.getUsername() == null) {
                            stmt.bindNull(1);
                        } else {
                            stmt.bindString(1, entity.getUsername());
                        }
                        if (entity.getTitle() == null) {
                            stmt.bindNull(2);
                        } else {
                            stmt.bindString(2, entity.getTitle());
                        }
                        if (entity.getDescription() == null) {
                            stmt.bindNull(3);
                        } else {
                            stmt.bindString(3, entity.getDescription());
                        }
                        if (entity.getImageUrl() == null) {
                            stmt.bindNull(4);
                        } else {
                            stmt.bindString(4, entity.getImageUrl());
                        }
                        if (entity.getDisplayCountRaw() == null) {
                            stmt.bindNull(5);
                        } else {
                            stmt.bindString(5, entity.getDisplayCountRaw());
                        }
                        if (entity.getKind() == null) {
                            stmt.bindNull(6);
                        } else {
                            stmt.bindString(6, entity.getKind());
                        }
                        if (entity.getCacheState() == null) {
                            stmt.bindNull(7);
                        } else {
                            stmt.bindString(7, entity.getCacheState());
                        }
                        stmt.bindLong(8, entity.getExpireAtMillis());
                        stmt.bindLong(9, entity.getUpdatedAtMillis());
                        if (entity.getLastErrorCode() == null) {
                            stmt.bindNull(10);
                        } else {
                            stmt.bindString(10, entity.getLastErrorCode());
                        }
                        // key for the WHERE clause
                        if (entity.getUsername() == null) {
                            // A null username binds NULL here, and since username = NULL is never
                            // true in SQL, such an update changes no row.
                            stmt.bindNull(11);
                        } else {
                            stmt.bindString(11, entity.getUsername());
                        }
                    }

                    public String createQuery() {
                        return "UPDATE `telegram_web_preview_cache` SET `username` = ?,`title` = ?,`description` = ?,`imageUrl` = ?,`displayCountRaw` = ?,`kind` = ?,`cacheState` = ?,`expireAtMillis` = ?,`updatedAtMillis` = ?,`lastErrorCode` = ? WHERE `username` = ?";
                    }
                }
        );
        this.deleteByUsernameStatement = new SharedSQLiteStatement(roomDatabase) {
            public String createQuery() {
                return "DELETE FROM telegram_web_preview_cache WHERE username = ?";
            }
        };
        this.deleteExpiredStatement = new SharedSQLiteStatement(roomDatabase) {
            public String createQuery() {
                return "DELETE FROM telegram_web_preview_cache WHERE expireAtMillis <= ?";
            }
        };
    }

    /**
     * Runs the insert-or-update inside one transaction so the failed insert and the fallback
     * update commit or roll back together, then resumes the continuation with OooOOo_2.OooO00o.
     */
    @Override
    public Object upsert(final TelegramWebPreviewCacheEntity entity, OooO0o0_2<? super OooOOo_2> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<OooOOo_2>() {
            public OooOOo_2 call() {
                database.beginTransaction();
                try {
                    upsertAdapter.upsert(entity);
                    // Must run before endTransaction; if upsert throws, this is skipped and
                    // endTransaction in finally rolls the work back before the exception reaches
                    // the caller.
                    database.setTransactionSuccessful();
                    return OooOOo_2.OooO00o;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Removes the row for one username; a username with no row is not an error and simply changes
     * nothing.
     */
    @Override
    public Object delete(final String username, OooO0o0_2<? super OooOOo_2> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<OooOOo_2>() {
            public OooOOo_2 call() {
                SupportSQLiteStatement stmt = deleteByUsernameStatement.acquire();
                // A null username binds NULL, and because username = NULL never matches in SQL,
                // the delete then removes no rows.
                if (username == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, username);
                }
                database.beginTransaction();
                try {
                    stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return OooOOo_2.OooO00o;
                } finally {
                    database.endTransaction();
                    // Released after endTransaction inside finally, so the shared statement
                    // returns for reuse even when the delete throws.
                    deleteByUsernameStatement.release(stmt);
                }
            }
        }, continuation);
    }

    /**
     * Resolves to the number of deleted rows. Example: rows expiring at 1000, 2000 and 3000 with
     * an argument of 2000 remove the first two and resolve to 2.
     */
    @Override
    public Object deleteExpired(final long expireAtMillis, OooO0o0_2<? super Integer> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
            public Integer call() {
                SupportSQLiteStatement stmt = deleteExpiredStatement.acquire();
                stmt.bindLong(1, expireAtMillis);
                database.beginTransaction();
                try {
                    // executeUpdateDelete gives the affected row count, boxed to Integer for the
                    // continuation.
                    Integer result = stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return result;
                } finally {
                    database.endTransaction();
                    deleteExpiredStatement.release(stmt);
                }
            }
        }, continuation);
    }

    /**
     * Resolves to the stored entity for a username, or null when no row matches.
     */
    @Override
    public Object find(String username, OooO0o0_2<? super TelegramWebPreviewCacheEntity> continuation) {
        String sql = "SELECT * FROM telegram_web_preview_cache WHERE username = ? LIMIT 1";
        // Pooled query with one bind slot; it is bound here on the caller's thread and released in
        // the callable's finally block, after the cursor is closed.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        // A null username binds NULL, which matches no row, so the result is null.
        if (username == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, username);
        }
        CancellationSignal signal = DBUtil.createCancellationSignal();
        // Passes false for the transaction flag because this call only reads.
        return CoroutinesRoom.execute(database, false, signal, new Callable<TelegramWebPreviewCacheEntity>() {
            public TelegramWebPreviewCacheEntity call() {
                Cursor cursor = DBUtil.query(database, query, false, (CancellationSignal) null);
                try {
                    // Indexes are looked up by column name, so the mapping doesn't depend on the
                    // column order SELECT * returns; a missing column makes getColumnIndexOrThrow
                    // throw.
                    int indexUsername = CursorUtil.getColumnIndexOrThrow(cursor, "username");
                    int indexTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    int indexDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
                    int indexImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "imageUrl");
                    int indexDisplayCountRaw = CursorUtil.getColumnIndexOrThrow(cursor, "displayCountRaw");
                    int indexKind = CursorUtil.getColumnIndexOrThrow(cursor, "kind");
                    int indexCacheState = CursorUtil.getColumnIndexOrThrow(cursor, "cacheState");
                    int indexExpireAtMillis = CursorUtil.getColumnIndexOrThrow(cursor, "expireAtMillis");
                    int indexUpdatedAtMillis = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAtMillis");
                    int indexLastErrorCode = CursorUtil.getColumnIndexOrThrow(cursor, "lastErrorCode");
                    TelegramWebPreviewCacheEntity entity = null;
                    // An empty cursor skips the mapping and leaves entity null; with LIMIT 1 at
                    // most one row is ever read.
                    if (cursor.moveToFirst()) {
                        String username = cursor.isNull(indexUsername) ? null : cursor.getString(indexUsername);
                        String title = cursor.isNull(indexTitle) ? null : cursor.getString(indexTitle);
                        String description = cursor.isNull(indexDescription) ? null : cursor.getString(indexDescription);
                        String imageUrl = cursor.isNull(indexImageUrl) ? null : cursor.getString(indexImageUrl);
                        String displayCountRaw = cursor.isNull(indexDisplayCountRaw) ? null : cursor.getString(indexDisplayCountRaw);
                        String kind = cursor.isNull(indexKind) ? null : cursor.getString(indexKind);
                        String cacheState = cursor.isNull(indexCacheState) ? null : cursor.getString(indexCacheState);
                        long expireAtMillis = cursor.getLong(indexExpireAtMillis);
                        long updatedAtMillis = cursor.getLong(indexUpdatedAtMillis);
                        String lastErrorCode = cursor.isNull(indexLastErrorCode) ? null : cursor.getString(indexLastErrorCode);
                        // Values go in the same order as the INSERT column list.
                        entity = new TelegramWebPreviewCacheEntity(
                                username,
                                title,
                                description,
                                imageUrl,
                                displayCountRaw,
                                kind,
                                cacheState,
                                expireAtMillis,
                                updatedAtMillis,
                                lastErrorCode
                        );
                    }
                    return entity;
                } finally {
                    // Closing the cursor before releasing the query keeps the pooled query in use
                    // until its results are no longer read.
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    /**
     * Returns Collections.emptyList(), which is immutable: adding to it throws
     * UnsupportedOperationException.
     */
    public static List<Object> emptyList() {
        return Collections.emptyList();
    }
}
