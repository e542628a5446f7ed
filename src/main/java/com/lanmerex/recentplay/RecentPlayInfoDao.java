package com.lanmerex.recentplay;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Room DAO of the recent_play_info table (play history); RecentPlayInfoDao_Impl is its generated code.
 */
@Dao
public interface RecentPlayInfoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdate(RecentPlayInfo channel);

    @Delete
    void deleteList(List<RecentPlayInfo> infos);

    @Update
    void update(RecentPlayInfo info);

    @Query("DELETE FROM recent_play_info")
    void deleteAll();

    @Query("SELECT * FROM recent_play_info ORDER BY lastWatchTimeMs DESC")
    List<RecentPlayInfo> getAllSortByTime();

    @Query("SELECT * FROM recent_play_info WHERE documentId = :documentId")
    RecentPlayInfo queryByDocumentId(long documentId);

    @Query("SELECT * FROM recent_play_info WHERE messageId = :messageId AND dialogId = :dialogId")
    RecentPlayInfo queryByMsgIdAndDialogId(int messageId, long dialogId);

    @Query("SELECT * FROM recent_play_info ORDER BY lastWatchTimeMs DESC LIMIT :limit OFFSET :offset")
    List<RecentPlayInfo> queryTopNPlayHistory(int limit, int offset);

    @Query("SELECT * FROM recent_play_info WHERE progress < 0.99 ORDER BY lastWatchTimeMs DESC LIMIT :limit OFFSET :offset")
    List<RecentPlayInfo> queryTopUnFinishedPlayHistory(int limit, int offset);
}
