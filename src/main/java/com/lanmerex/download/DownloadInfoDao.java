package com.lanmerex.download;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Room DAO of the download_info table (download queue and saved files); DownloadInfoDao_Impl is its
 * generated code. state 0 is waiting or running, 1 is downloaded.
 */
@Dao
public interface DownloadInfoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdate(DownloadInfo channel);

    @Delete
    void deleteList(List<DownloadInfo> infos);

    @Update
    void update(DownloadInfo info);

    @Query("UPDATE download_info SET watchTime = :watchTime WHERE documentId = :documentId")
    void updateWatchByDocumentId(long documentId, long watchTime);

    @Query("DELETE FROM download_info WHERE documentId = :documentId")
    void deleteByDocumentId(long documentId);

    @Query("SELECT * FROM download_info")
    List<DownloadInfo> getAll();

    @Query("SELECT * FROM download_info WHERE documentId = :documentId")
    DownloadInfo queryByDocumentId(long documentId);

    @Query("SELECT * FROM download_info WHERE state = 0")
    List<DownloadInfo> getUnDownloadList();

    @Query("SELECT * FROM download_info WHERE state = 1")
    List<DownloadInfo> getDownloadedList();

    /** The record's download folder ("publicFolder" or "secretFolder"); insertOrUpdate and update leave the column out. */
    @Query("UPDATE download_info SET privateFlag = :privateFlag WHERE documentId = :documentId")
    void updatePrivateFlag(long documentId, String privateFlag);

    /** The stored download folder of the record, null without one. */
    @Query("SELECT privateFlag FROM download_info WHERE documentId = :documentId")
    String queryPrivateFlag(long documentId);
}
