package com.lanmerex.recent.entity;

import androidx.room.RoomDatabase;

/** A database holding only the recent_dialog table, to run RecentDialogInfoDao_Impl in tests. */
public abstract class RecentDialogTestDatabase extends RoomDatabase {
    public abstract RecentDialogInfoDao recentDialogInfoDao();
}
