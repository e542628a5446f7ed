/*
 * Implements the Room DAO for the `channel_messages` table. Writes go through one
 * insert-or-replace adapter inside a transaction. Each read builds its SQL, binds arguments from a
 * pooled `RoomSQLiteQuery` and maps each cursor row into a `LocalChannelMsgInfo` through its
 * five-argument constructor. The cursor is closed and the statement released in a `finally` block.
 * Every method first asserts that no suspending transaction is open on the calling thread.
 */
package com.lanmerex.channel;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocalChannelMsgDao_Impl implements LocalChannelMsgDao {
  private final RoomDatabase __db;

  /**
   * Used by both write methods, so every write replaces a conflicting row rather than failing.
   */
  private final EntityInsertionAdapter<LocalChannelMsgInfo> __insertionAdapterOfLocalChannelMsgInfo;

  public LocalChannelMsgDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalChannelMsgInfo = new EntityInsertionAdapter<LocalChannelMsgInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE removes any row that clashes on a key or unique constraint and then inserts
        // the new one.
        return "INSERT OR REPLACE INTO `channel_messages` (`minMid`,`messageV2UId`,`minIdMsgDate`,`localMsgCount`,`lastShowId`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalChannelMsgInfo value) {
        // Placeholders are bound in the order of the column list, with all five values bound as
        // longs.
        stmt.bindLong(1, value.getMinMid());
        stmt.bindLong(2, value.getMessageV2UId());
        stmt.bindLong(3, value.getMinIdMsgDate());
        stmt.bindLong(4, value.getLocalMsgCount());
        stmt.bindLong(5, value.getLastShowId());
      }
    };
    new EntityInsertionAdapter<LocalChannelMsgInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `channel_messages` (`minMid`,`messageV2UId`,`minIdMsgDate`,`localMsgCount`,`lastShowId`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalChannelMsgInfo value) {
        stmt.bindLong(1, value.getMinMid());
        stmt.bindLong(2, value.getMessageV2UId());
        stmt.bindLong(3, value.getMinIdMsgDate());
        stmt.bindLong(4, value.getLocalMsgCount());
        stmt.bindLong(5, value.getLastShowId());
      }
    };
  }

  @Override
  public void insertOrUpdate(final LocalChannelMsgInfo message) {
    __db.assertNotSuspendingTransaction();
    // Wrapping the insert in a transaction means that if it throws, `endTransaction` runs without
    // `setTransactionSuccessful` and the change is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocalChannelMsgInfo.insert(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrUpdateAll(final List<LocalChannelMsgInfo> users) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so a failure on any element rolls back every
      // row inserted before it.
      __insertionAdapterOfLocalChannelMsgInfo.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LocalChannelMsgInfo> getAll() {
    final String _sql = "SELECT `channel_messages`.`minMid` AS `minMid`, `channel_messages`.`messageV2UId` AS `messageV2UId`, `channel_messages`.`minIdMsgDate` AS `minIdMsgDate`, `channel_messages`.`localMsgCount` AS `localMsgCount`, `channel_messages`.`lastShowId` AS `lastShowId` FROM channel_messages";
    // Takes a statement from Room's pool with zero bind arguments; it must be released after use,
    // which the `finally` block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sizes the list to the cursor's row count so it does not grow while rows are added.
      final List<LocalChannelMsgInfo> _result = new ArrayList<LocalChannelMsgInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocalChannelMsgInfo _item;
        final int _tmpMinMid;
        // Columns are read by fixed position 0 to 4, which works because the SELECT lists them
        // with aliases in constructor order. Only `messageV2UId` is read as a long; the other four
        // are read as ints.
        _tmpMinMid = _cursor.getInt(0);
        final long _tmpMessageV2UId;
        _tmpMessageV2UId = _cursor.getLong(1);
        final int _tmpMinIdMsgDate;
        _tmpMinIdMsgDate = _cursor.getInt(2);
        final int _tmpLocalMsgCount;
        _tmpLocalMsgCount = _cursor.getInt(3);
        final int _tmpLastShowId;
        _tmpLastShowId = _cursor.getInt(4);
        _item = new LocalChannelMsgInfo(_tmpMinMid,_tmpMessageV2UId,_tmpMinIdMsgDate,_tmpLocalMsgCount,_tmpLastShowId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing returns the statement to the pool, so it must come after the cursor has been
      // read and closed.
      _statement.release();
    }
  }

  @Override
  public LocalChannelMsgInfo queryByMessageV2UId(final long messageV2UId) {
    final String _sql = "SELECT * FROM channel_messages WHERE messageV2UId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, messageV2UId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // With `SELECT *` the column order is not fixed by the query, so indexes are looked up by
      // name. A missing column throws here, before any row is read.
      final int _cursorIndexOfMinMid = CursorUtil.getColumnIndexOrThrow(_cursor, "minMid");
      final int _cursorIndexOfMessageV2UId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageV2UId");
      final int _cursorIndexOfMinIdMsgDate = CursorUtil.getColumnIndexOrThrow(_cursor, "minIdMsgDate");
      final int _cursorIndexOfLocalMsgCount = CursorUtil.getColumnIndexOrThrow(_cursor, "localMsgCount");
      final int _cursorIndexOfLastShowId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastShowId");
      final LocalChannelMsgInfo _result;
      // Only the first matching row is used; if no row matches, the method returns null instead of
      // throwing.
      if(_cursor.moveToFirst()) {
        final int _tmpMinMid;
        _tmpMinMid = _cursor.getInt(_cursorIndexOfMinMid);
        final long _tmpMessageV2UId;
        _tmpMessageV2UId = _cursor.getLong(_cursorIndexOfMessageV2UId);
        final int _tmpMinIdMsgDate;
        _tmpMinIdMsgDate = _cursor.getInt(_cursorIndexOfMinIdMsgDate);
        final int _tmpLocalMsgCount;
        _tmpLocalMsgCount = _cursor.getInt(_cursorIndexOfLocalMsgCount);
        final int _tmpLastShowId;
        _tmpLastShowId = _cursor.getInt(_cursorIndexOfLastShowId);
        _result = new LocalChannelMsgInfo(_tmpMinMid,_tmpMessageV2UId,_tmpMinIdMsgDate,_tmpLocalMsgCount,_tmpLastShowId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LocalChannelMsgInfo> queryByMessageV2UIds(final List<Long> messageV2UIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM channel_messages WHERE messageV2UId IN (");
    final int _inputSize = messageV2UIds.size();
    // Emits one `?` per id, so three ids give `IN (?,?,?)` with bind arguments 1 to 3. An empty
    // list gives no placeholders and no bindings.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : messageV2UIds) {
      // A null element is bound as SQL NULL, which equality in IN never matches, so it yields no
      // row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMinMid = CursorUtil.getColumnIndexOrThrow(_cursor, "minMid");
      final int _cursorIndexOfMessageV2UId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageV2UId");
      final int _cursorIndexOfMinIdMsgDate = CursorUtil.getColumnIndexOrThrow(_cursor, "minIdMsgDate");
      final int _cursorIndexOfLocalMsgCount = CursorUtil.getColumnIndexOrThrow(_cursor, "localMsgCount");
      final int _cursorIndexOfLastShowId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastShowId");
      // Rows come back in whatever order SQLite returns them, with one entry per matching row, not
      // one per input id.
      final List<LocalChannelMsgInfo> _result = new ArrayList<LocalChannelMsgInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocalChannelMsgInfo _item_1;
        final int _tmpMinMid;
        _tmpMinMid = _cursor.getInt(_cursorIndexOfMinMid);
        final long _tmpMessageV2UId;
        _tmpMessageV2UId = _cursor.getLong(_cursorIndexOfMessageV2UId);
        final int _tmpMinIdMsgDate;
        _tmpMinIdMsgDate = _cursor.getInt(_cursorIndexOfMinIdMsgDate);
        final int _tmpLocalMsgCount;
        _tmpLocalMsgCount = _cursor.getInt(_cursorIndexOfLocalMsgCount);
        final int _tmpLastShowId;
        _tmpLastShowId = _cursor.getInt(_cursorIndexOfLastShowId);
        _item_1 = new LocalChannelMsgInfo(_tmpMinMid,_tmpMessageV2UId,_tmpMinIdMsgDate,_tmpLocalMsgCount,_tmpLastShowId);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every column maps to a primitive and no type converters are
   * needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
