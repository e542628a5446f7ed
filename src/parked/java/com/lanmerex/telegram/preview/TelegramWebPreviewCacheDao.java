/*
 * Room DAO for cached web previews, keyed by username. Each method is a Kotlin suspend function,
 * so Java callers must pass a Continuation.
 */
package com.lanmerex.telegram.preview;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Upsert;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

@Dao
public interface TelegramWebPreviewCacheDao {
    @Query("SELECT * FROM telegram_web_preview_cache WHERE username = :username LIMIT 1")
    Object find(String username, Continuation<? super TelegramWebPreviewCacheEntity> continuation);

    /**
     * Inserts the entity, or updates the existing row that has the same primary key.
     */
    @Upsert
    Object upsert(TelegramWebPreviewCacheEntity entity, Continuation<? super Unit> continuation);

    @Query("DELETE FROM telegram_web_preview_cache WHERE username = :username")
    Object delete(String username, Continuation<? super Unit> continuation);

    /**
     * The comparison is inclusive: an entry whose expireAtMillis equals nowMillis is removed. The
     * result is the number of rows deleted.
     */
    @Query("DELETE FROM telegram_web_preview_cache WHERE expireAtMillis <= :nowMillis")
    Object deleteExpired(long nowMillis, Continuation<? super Integer> continuation);
}
