/*
 * Room data access for feed_video_hold rows, looked up and deleted by dialogId; each method
 * returns Object and hands its outcome to the trailing continuation parameter.
 */
package com.lanmerex.feed;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

@Dao
public interface FeedVideoHoldDao {
    // 插入单条记录
    @Insert
    Object insert(FeedVideoHold feedVideoHold, Continuation<? super Unit> continuation);

    /**
     * With REPLACE, insertAll, insertOrUpdate and insertOrUpdateAll all overwrite a row whose key
     * already exists, while the plain insert keeps Room's default ABORT.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Object insertAll(List<FeedVideoHold> data, Continuation<? super Unit> continuation);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Object insertOrUpdate(FeedVideoHold feedVideoHold, Continuation<? super Unit> continuation);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Object insertOrUpdateAll(List<FeedVideoHold> data, Continuation<? super Unit> continuation);

    // 更新单条记录
    @Update
    Object updateVideoHold(FeedVideoHold feedVideo, Continuation<? super Unit> continuation);

    @Update
    Object updateAll(List<FeedVideoHold> feedVideoHolds, Continuation<? super Unit> continuation);

    // 查询所有记录
    @Query("SELECT * FROM feed_video_hold")
    Object getAll(Continuation<? super List<FeedVideoHold>> continuation);

    /**
     * The groupId argument is matched against the dialogId column, so every hold row for that
     * dialog is removed.
     */
    @Query("DELETE FROM feed_video_hold WHERE dialogId = :groupId")
    Object deleteVideoHold(long groupId, Continuation<? super Unit> continuation);

    /**
     * Yields one row; if several share the dialogId, the first is returned.
     */
    @Query("SELECT * FROM feed_video_hold WHERE dialogId = :groupId")
    Object queryVideoHold(long groupId, Continuation<? super FeedVideoHold> continuation);

    @Query("SELECT COUNT(*) FROM feed_video_hold")
    Object count(Continuation<? super Integer> continuation);
}
