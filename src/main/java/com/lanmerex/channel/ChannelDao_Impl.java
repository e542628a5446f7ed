/*
 * Implements ChannelDao over Room for the channels_setting table, storing each ChannelSettingData
 * as channelId, an is_subscribed flag written as 0 or 1, and date. The constructor builds the
 * statement adapters once; each write method then runs an adapter or the shared delete statement
 * inside its own transaction, marking success only after the statement returns, so a thrown
 * exception rolls the work back. Each read method acquires a RoomSQLiteQuery, runs it through
 * DBUtil.query, maps the cursor rows to new ChannelSettingData objects, and closes the cursor and
 * releases the query in finally.
 */
package com.lanmerex.channel;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChannelDao_Impl implements ChannelDao {
  // Database that every statement and query runs against; it also supplies the transaction calls
  // that wrap each write.
  private final RoomDatabase db;

  // Insert adapter using INSERT OR REPLACE, so a row clashing on a unique constraint replaces the
  // existing row instead of failing.
  private final EntityInsertionAdapter<ChannelSettingData> __insertionAdapterOfChannelSettingData_1;

  // Update adapter that rewrites all three columns of the row whose channelId equals the entity's
  // own channelId.
  private final EntityDeletionOrUpdateAdapter<ChannelSettingData> __updateAdapterOfChannelSettingData;

  // Delete statement shared across calls; each acquire must be paired with a release so the
  // compiled statement can be reused.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByChannelId;

  public ChannelDao_Impl(RoomDatabase database) {
    this.db = database;
    new EntityInsertionAdapter<ChannelSettingData>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `channels_setting` (`channelId`,`is_subscribed`,`date`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChannelSettingData value) {
        stmt.bindLong(1, value.getChannelId());
        final int _tmp = value.isSubscribed() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getJoinDate());
      }
    };
    this.__insertionAdapterOfChannelSettingData_1 = new EntityInsertionAdapter<ChannelSettingData>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `channels_setting` (`channelId`,`is_subscribed`,`date`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChannelSettingData value) {
        stmt.bindLong(1, value.getChannelId());
        // SQLite has no boolean type, so true is written as 1 and false as 0; the readers below
        // map any nonzero value back to true.
        final int _tmp = value.isSubscribed() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getJoinDate());
      }
    };
    this.__updateAdapterOfChannelSettingData = new EntityDeletionOrUpdateAdapter<ChannelSettingData>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `channels_setting` SET `channelId` = ?,`is_subscribed` = ?,`date` = ? WHERE `channelId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChannelSettingData value) {
        stmt.bindLong(1, value.getChannelId());
        final int _tmp = value.isSubscribed() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getJoinDate());
        // The fourth parameter fills the WHERE clause with the same channelId, so a channelId with
        // no existing row updates nothing.
        stmt.bindLong(4, value.getChannelId());
      }
    };
    this.__preparedStmtOfDeleteByChannelId = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM channels_setting WHERE channelId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertOrUpdate(final ChannelSettingData channel) {
    // Room rejects this blocking call when it is made during a suspending transaction.
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      this.__insertionAdapterOfChannelSettingData_1.insert(channel);
      // Marked successful only after insert returns; if insert throws, endTransaction in finally
      // rolls the insert back.
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<ChannelSettingData> users) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Runs the update once per list element inside this single transaction, so one failure
      // undoes every element's update.
      this.__updateAdapterOfChannelSettingData.handleMultiple(users);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void updateChannel(final ChannelSettingData channel) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // A channelId matching no row leaves the table unchanged without an error; the affected-row
      // count from handle is discarded.
      this.__updateAdapterOfChannelSettingData.handle(channel);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void deleteByChannelId(final long channelId) {
    this.db.assertNotSuspendingTransaction();
    // The shared statement is bound before the transaction begins and is released only after the
    // transaction ends.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByChannelId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, channelId);
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      // Release runs even when the delete throws, so later calls can reuse the compiled statement.
      this.__preparedStmtOfDeleteByChannelId.release(_stmt);
    }
  }

  @Override
  public List<ChannelSettingData> getAll() {
    final String _sql = "SELECT `channels_setting`.`channelId` AS `channelId`, `channels_setting`.`is_subscribed` AS `is_subscribed`, `channels_setting`.`date` AS `date` FROM channels_setting";
    // Zero bind arguments, since the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      // The row count presizes the list; an empty table yields an empty list, never null.
      final List<ChannelSettingData> _result = new ArrayList<ChannelSettingData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChannelSettingData _item;
        final long _tmpChannelId;
        // Fixed indices 0, 1 and 2 follow the column order written out in the SELECT, so no lookup
        // by name is needed.
        _tmpChannelId = _cursor.getLong(0);
        final boolean _tmpIsSubscribed;
        final int _tmp;
        _tmp = _cursor.getInt(1);
        // Any nonzero stored value reads back as subscribed.
        _tmpIsSubscribed = _tmp != 0;
        final long _tmpJoinDate;
        _tmpJoinDate = _cursor.getLong(2);
        _item = new ChannelSettingData(_tmpChannelId,_tmpIsSubscribed,_tmpJoinDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChannelSettingData> getSubscribedChannels() {
    // Filters on the stored value 1, which is what the writers use for a subscribed flag.
    final String _sql = "SELECT `channels_setting`.`channelId` AS `channelId`, `channels_setting`.`is_subscribed` AS `is_subscribed`, `channels_setting`.`date` AS `date` FROM channels_setting WHERE is_subscribed = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      final List<ChannelSettingData> _result = new ArrayList<ChannelSettingData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChannelSettingData _item;
        final long _tmpChannelId;
        _tmpChannelId = _cursor.getLong(0);
        final boolean _tmpIsSubscribed;
        final int _tmp;
        _tmp = _cursor.getInt(1);
        _tmpIsSubscribed = _tmp != 0;
        final long _tmpJoinDate;
        _tmpJoinDate = _cursor.getLong(2);
        _item = new ChannelSettingData(_tmpChannelId,_tmpIsSubscribed,_tmpJoinDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChannelSettingData getChannelSettings(final long channelId) {
    // SELECT * leaves column order to the table definition, so indices are looked up by name below
    // and a missing column throws.
    final String _sql = "SELECT * FROM channels_setting WHERE channelId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, channelId);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfIsSubscribed = CursorUtil.getColumnIndexOrThrow(_cursor, "is_subscribed");
      final int _cursorIndexOfJoinDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final ChannelSettingData _result;
      // Only the first matching row is read; with no match the method returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        final long _tmpChannelId;
        _tmpChannelId = _cursor.getLong(_cursorIndexOfChannelId);
        final boolean _tmpIsSubscribed;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSubscribed);
        _tmpIsSubscribed = _tmp != 0;
        final long _tmpJoinDate;
        _tmpJoinDate = _cursor.getLong(_cursorIndexOfJoinDate);
        _result = new ChannelSettingData(_tmpChannelId,_tmpIsSubscribed,_tmpJoinDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty list: every column maps directly to a long or an int flag, so no type converters are
  // required.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
