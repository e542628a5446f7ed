/*
 * Room data-access contract for the text_records table, keyed by cache_key: insert-or-replace,
 * update, load, existence test and delete of one record. Each method takes a Continuation that
 * receives its result and returns the Object produced by Room's coroutine executor.
 */
package org.telegram.messenger.webpage;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

@Dao
public interface TextDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Object insertOrUpdate(TextRecord textRecord, Continuation<? super Unit> continuation);

    @Update
    Object update(TextRecord record, Continuation<? super Unit> continuation);

    /**
     * Resolves to null when no row has the given key.
     */
    @Query("SELECT * FROM text_records WHERE cache_key = :cacheKey")
    Object loadTexts(String cacheKey, Continuation<? super TextRecord> continuation);

    @Query("SELECT EXISTS(SELECT 1 FROM text_records WHERE cache_key = :cacheKey)")
    Object exists(String cacheKey, Continuation<? super Boolean> continuation);

    @Query("DELETE FROM text_records WHERE cache_key = :cacheKey")
    Object delete(String cacheKey, Continuation<? super Unit> continuation);
}
