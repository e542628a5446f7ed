package com.lanmerex.recent.entity;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Room DAO of the recent_dialog table; RecentDialogInfoDao_Impl is its generated code.
 */
@Dao
public interface RecentDialogInfoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void update(RecentDialogInfo info);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void updateAllData(List<RecentDialogInfo> data);

    @Query("DELETE FROM recent_dialog WHERE id = :id")
    void deleteDataById(long id);

    @Query("DELETE FROM recent_dialog")
    void deleteAllData();

    @Query("SELECT * FROM recent_dialog ORDER BY time DESC")
    List<RecentDialogInfo> getAll();
}
