/*
 * Room data access for the recent_dialog table of (id, time) rows. Writes go through an INSERT OR
 * REPLACE adapter, so a row that conflicts on a key replaces the old one instead of failing. Each
 * write and delete runs in its own transaction, and getAll returns every row newest first. The
 * delete statements built in the constructor are shared and reused across calls through acquire
 * and release.
 */
package com.lanmerex.recent.entity;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RecentDialogInfoDao_Impl implements RecentDialogInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RecentDialogInfo> __insertionAdapterOfRecentDialogInfo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDataById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllData;

  public RecentDialogInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds id to placeholder 1 and time to placeholder 2, matching the column order in the insert
    // query.
    this.__insertionAdapterOfRecentDialogInfo = new EntityInsertionAdapter<RecentDialogInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `recent_dialog` (`id`,`time`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentDialogInfo value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTime());
      }
    };
    this.__preparedStmtOfDeleteDataById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM recent_dialog WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM recent_dialog";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM recent_dialog WHERE id NOT IN (SELECT id FROM recent_dialog ORDER BY time DESC LIMIT 500)";
        return _query;
      }
    };
  }

  @Override
  public void update(final RecentDialogInfo info) {
    // Room's guard against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecentDialogInfo.insert(info);
      // Marking success before endTransaction commits; if insert throws, endTransaction runs
      // without it and the insert is rolled back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAllData(final List<RecentDialogInfo> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted inside one transaction, so either every row commits or none do.
      __insertionAdapterOfRecentDialogInfo.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteDataById(final long id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound before the transaction opens and released in finally, so later
    // calls can reuse it even after a failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDataById.acquire();
    int _argIndex = 1;
    // Index 1 is the single placeholder in the delete-by-id query.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteDataById.release(_stmt);
    }
  }

  @Override
  public void deleteAllData() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllData.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllData.release(_stmt);
    }
  }

  @Override
  public List<RecentDialogInfo> getAll() {
    final String _sql = "SELECT `recent_dialog`.`id` AS `id`, `recent_dialog`.`time` AS `time` FROM recent_dialog ORDER BY time DESC";
    // The query has no placeholders, so it is acquired with zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks Room not to copy the cursor first, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sizing the list from the row count avoids regrowth while reading.
      final List<RecentDialogInfo> _result = new ArrayList<RecentDialogInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecentDialogInfo _item;
        final long _tmpId;
        // Columns are read by position, 0 for id and 1 for time, matching the SELECT order.
        _tmpId = _cursor.getLong(0);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(1);
        _item = new RecentDialogInfo(_tmpId,_tmpTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released even if reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed because both columns are plain longs.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
