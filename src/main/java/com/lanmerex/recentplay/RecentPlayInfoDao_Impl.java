/*
 * Stores and reads play-history rows in the SQLite table recent_play_info through Room, turning
 * each RecentPlayInfo into a row and back. The constructor builds one statement adapter per kind
 * of write, and each write method runs its adapter inside a transaction that is only marked
 * successful after the statement returns. Read methods acquire a RoomSQLiteQuery, bind their
 * arguments, run it through DBUtil.query and copy each cursor row field by field into a new
 * RecentPlayInfo. Booleans travel as integers 1 and 0, and fileName and messageData are the only
 * fields that may be NULL. Each read method closes its cursor and releases its query in a finally
 * block, so a failed read does not leak them.
 */
package com.lanmerex.recentplay;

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

/**
 * Implements RecentPlayInfoDao on one RoomDatabase; all fields are final and set in the
 * constructor, so nothing about the instance changes between calls.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RecentPlayInfoDao_Impl implements RecentPlayInfoDao {
  // Database that every statement below is compiled against and whose transactions wrap each
  // write; each method calls assertNotSuspendingTransaction on it before touching the table.
  private final RoomDatabase __db;

  // Upsert adapter behind insertOrUpdate; OR REPLACE means that when the new row clashes with an
  // existing one on its key (the delete and update adapters key rows by documentId), the old row
  // is removed and the new one written in its place instead of the insert failing.
  private final EntityInsertionAdapter<RecentPlayInfo> __insertionAdapterOfRecentPlayInfo_1;

  // Deletes one row per entity, matched only by documentId; every other field of the passed object
  // is ignored, so a stale copy still deletes the current row.
  private final EntityDeletionOrUpdateAdapter<RecentPlayInfo> __deletionAdapterOfRecentPlayInfo;

  // Rewrites all thirteen columns of the row whose documentId matches the entity; OR ABORT makes a
  // constraint failure abort the statement and throw rather than replace anything.
  private final EntityDeletionOrUpdateAdapter<RecentPlayInfo> __updateAdapterOfRecentPlayInfo;

  // Reusable statement for deleteAll; it is compiled once and borrowed with acquire and handed
  // back with release on each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Builds the adapters and statements up front; their SQL is supplied by createQuery and only
  // compiled when a statement is first acquired.
  public RecentPlayInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    new EntityInsertionAdapter<RecentPlayInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `recent_play_info` (`documentId`,`fileName`,`fileSize`,`durationMs`,`messageData`,`hash`,`lastWatchTimeMs`,`messageId`,`dialogId`,`curWatchPosMs`,`progress`,`isDownloaded`,`isPlayFinished`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentPlayInfo value) {
        stmt.bindLong(1, value.getDocumentId());
        if (value.getFileName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileName());
        }
        stmt.bindLong(3, value.getFileSize());
        stmt.bindLong(4, value.getDurationMs());
        if (value.getMessageData() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindBlob(5, value.getMessageData());
        }
        stmt.bindLong(6, value.getHash());
        stmt.bindLong(7, value.getLastWatchTimeMs());
        stmt.bindLong(8, value.getMessageId());
        stmt.bindLong(9, value.getDialogId());
        stmt.bindLong(10, value.getCurWatchPosMs());
        stmt.bindDouble(11, value.getProgress());
        final int _tmp;
        _tmp = value.isDownloaded() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isPlayFinished() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
      }
    };
    this.__insertionAdapterOfRecentPlayInfo_1 = new EntityInsertionAdapter<RecentPlayInfo>(__db) {
      @Override
      public String createQuery() {
        // Column order in this list fixes the parameter indexes 1 to 13 used by bind below; adding
        // or moving a column means changing both together.
        return "INSERT OR REPLACE INTO `recent_play_info` (`documentId`,`fileName`,`fileSize`,`durationMs`,`messageData`,`hash`,`lastWatchTimeMs`,`messageId`,`dialogId`,`curWatchPosMs`,`progress`,`isDownloaded`,`isPlayFinished`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies every field into its parameter in column order; for the two nullable fields the
      // null check binds SQL NULL instead of calling bindString or bindBlob with null, so a
      // missing file name or message blob is stored as NULL.
      @Override
      public void bind(SupportSQLiteStatement stmt, RecentPlayInfo value) {
        stmt.bindLong(1, value.getDocumentId());
        if (value.getFileName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileName());
        }
        stmt.bindLong(3, value.getFileSize());
        stmt.bindLong(4, value.getDurationMs());
        if (value.getMessageData() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindBlob(5, value.getMessageData());
        }
        stmt.bindLong(6, value.getHash());
        stmt.bindLong(7, value.getLastWatchTimeMs());
        stmt.bindLong(8, value.getMessageId());
        stmt.bindLong(9, value.getDialogId());
        stmt.bindLong(10, value.getCurWatchPosMs());
        // progress is a float on the entity but is bound as a double; the read methods narrow it
        // back with getFloat, so the stored value round-trips to the same float.
        stmt.bindDouble(11, value.getProgress());
        final int _tmp;
        // Booleans are stored as 1 or 0; the read methods treat any nonzero integer as true, so a
        // row edited to hold 2 still reads as downloaded.
        _tmp = value.isDownloaded() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isPlayFinished() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
      }
    };
    this.__deletionAdapterOfRecentPlayInfo = new EntityDeletionOrUpdateAdapter<RecentPlayInfo>(__db) {
      @Override
      public String createQuery() {
        // Key-only delete; a documentId with no matching row affects zero rows and raises no
        // error.
        return "DELETE FROM `recent_play_info` WHERE `documentId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentPlayInfo value) {
        // Only the key is bound, matching the single parameter in the DELETE statement.
        stmt.bindLong(1, value.getDocumentId());
      }
    };
    this.__updateAdapterOfRecentPlayInfo = new EntityDeletionOrUpdateAdapter<RecentPlayInfo>(__db) {
      @Override
      public String createQuery() {
        // Fourteen parameters: the thirteen SET values followed by the key in the WHERE clause;
        // since documentId is also in the SET list with the same value, the row keeps its key.
        return "UPDATE OR ABORT `recent_play_info` SET `documentId` = ?,`fileName` = ?,`fileSize` = ?,`durationMs` = ?,`messageData` = ?,`hash` = ?,`lastWatchTimeMs` = ?,`messageId` = ?,`dialogId` = ?,`curWatchPosMs` = ?,`progress` = ?,`isDownloaded` = ?,`isPlayFinished` = ? WHERE `documentId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentPlayInfo value) {
        stmt.bindLong(1, value.getDocumentId());
        if (value.getFileName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileName());
        }
        stmt.bindLong(3, value.getFileSize());
        stmt.bindLong(4, value.getDurationMs());
        if (value.getMessageData() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindBlob(5, value.getMessageData());
        }
        stmt.bindLong(6, value.getHash());
        stmt.bindLong(7, value.getLastWatchTimeMs());
        stmt.bindLong(8, value.getMessageId());
        stmt.bindLong(9, value.getDialogId());
        stmt.bindLong(10, value.getCurWatchPosMs());
        stmt.bindDouble(11, value.getProgress());
        final int _tmp;
        _tmp = value.isDownloaded() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isPlayFinished() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
        // The fourteenth parameter is the entity's own documentId, so update can only change the
        // row that already has this id; if none exists, nothing is written and no row is inserted.
        stmt.bindLong(14, value.getDocumentId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so running this empties the whole table.
        final String _query = "DELETE FROM recent_play_info";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM recent_play_info WHERE documentId = ?";
        return _query;
      }
    };
  }

  // Upserts one entity; setTransactionSuccessful runs only after insert returns, so if insert
  // throws, endTransaction in finally rolls back and the exception reaches the caller.
  @Override
  public void insertOrUpdate(final RecentPlayInfo channel) {
    // Room check that throws if the calling thread is inside a suspending transaction, where a
    // blocking call like this one is not allowed; every method here makes the same check before
    // its query or transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecentPlayInfo_1.insert(channel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes every entity in the list inside one transaction, so either all matching rows go or, if
  // one delete throws, none do; an empty list runs no delete and commits an empty transaction.
  @Override
  public void deleteList(final List<RecentPlayInfo> infos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfRecentPlayInfo.handleMultiple(infos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates one row by documentId inside a transaction; on failure the finally block ends the
  // transaction without marking it successful, which rolls it back.
  @Override
  public void update(final RecentPlayInfo info) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfRecentPlayInfo.handle(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Clears the table. The shared statement is acquired before the transaction starts and released
  // in finally after endTransaction, so it returns to reuse even when the delete throws.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Returns every row with the most recent lastWatchTimeMs first; an empty table yields an empty
  // list, never null, because the list is created before the loop.
  @Override
  public List<RecentPlayInfo> getAllSortByTime() {
    // Each column is listed with an alias in a fixed order, which is what lets the indexes below
    // be the constants 0 to 12 instead of lookups by name; reordering this SELECT means
    // renumbering them.
    final String _sql = "SELECT `recent_play_info`.`documentId` AS `documentId`, `recent_play_info`.`fileName` AS `fileName`, `recent_play_info`.`fileSize` AS `fileSize`, `recent_play_info`.`durationMs` AS `durationMs`, `recent_play_info`.`messageData` AS `messageData`, `recent_play_info`.`hash` AS `hash`, `recent_play_info`.`lastWatchTimeMs` AS `lastWatchTimeMs`, `recent_play_info`.`messageId` AS `messageId`, `recent_play_info`.`dialogId` AS `dialogId`, `recent_play_info`.`curWatchPosMs` AS `curWatchPosMs`, `recent_play_info`.`progress` AS `progress`, `recent_play_info`.`isDownloaded` AS `isDownloaded`, `recent_play_info`.`isPlayFinished` AS `isPlayFinished` FROM recent_play_info ORDER BY lastWatchTimeMs DESC";
    // Zero bind arguments, since this query takes no parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks DBUtil not to copy the cursor into memory, and null means no cancellation signal;
    // the cursor stays live until closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDocumentId = 0;
      final int _cursorIndexOfFileName = 1;
      final int _cursorIndexOfFileSize = 2;
      final int _cursorIndexOfDurationMs = 3;
      final int _cursorIndexOfMessageData = 4;
      final int _cursorIndexOfHash = 5;
      final int _cursorIndexOfLastWatchTimeMs = 6;
      final int _cursorIndexOfMessageId = 7;
      final int _cursorIndexOfDialogId = 8;
      final int _cursorIndexOfCurWatchPosMs = 9;
      final int _cursorIndexOfProgress = 10;
      final int _cursorIndexOfIsDownloaded = 11;
      final int _cursorIndexOfIsPlayFinished = 12;
      // Presized to the cursor's row count so the list does not grow while rows are added.
      final List<RecentPlayInfo> _result = new ArrayList<RecentPlayInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RecentPlayInfo _item;
        final long _tmpDocumentId;
        _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
        final String _tmpFileName;
        // Checks for NULL before getString so a NULL file name becomes a Java null and not
        // whatever the cursor would return for it.
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final long _tmpDurationMs;
        _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
        final byte[] _tmpMessageData;
        // Same NULL guard for the blob column, keeping messageData null when nothing was stored.
        if (_cursor.isNull(_cursorIndexOfMessageData)) {
          _tmpMessageData = null;
        } else {
          _tmpMessageData = _cursor.getBlob(_cursorIndexOfMessageData);
        }
        final int _tmpHash;
        _tmpHash = _cursor.getInt(_cursorIndexOfHash);
        final long _tmpLastWatchTimeMs;
        _tmpLastWatchTimeMs = _cursor.getLong(_cursorIndexOfLastWatchTimeMs);
        final int _tmpMessageId;
        _tmpMessageId = _cursor.getInt(_cursorIndexOfMessageId);
        final long _tmpDialogId;
        _tmpDialogId = _cursor.getLong(_cursorIndexOfDialogId);
        final long _tmpCurWatchPosMs;
        _tmpCurWatchPosMs = _cursor.getLong(_cursorIndexOfCurWatchPosMs);
        final float _tmpProgress;
        // Read back as a float to match how progress is held on the entity, undoing the double
        // used when binding.
        _tmpProgress = _cursor.getFloat(_cursorIndexOfProgress);
        final boolean _tmpIsDownloaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDownloaded);
        // Any nonzero integer becomes true; for example 0 gives false and 1 gives true, matching
        // the 1 and 0 written by the adapters.
        _tmpIsDownloaded = _tmp != 0;
        final boolean _tmpIsPlayFinished;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsPlayFinished);
        _tmpIsPlayFinished = _tmp_1 != 0;
        // The arguments follow the RecentPlayInfo constructor's parameter order, which differs
        // from no column here but must be kept in step if either changes.
        _item = new RecentPlayInfo(_tmpDocumentId,_tmpFileName,_tmpFileSize,_tmpDurationMs,_tmpMessageData,_tmpHash,_tmpLastWatchTimeMs,_tmpMessageId,_tmpDialogId,_tmpCurWatchPosMs,_tmpProgress,_tmpIsDownloaded,_tmpIsPlayFinished);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the query returns both resources even when building an
      // item throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one row by documentId. SELECT * gives no fixed column order, so each index is found
  // by name, and getColumnIndexOrThrow throws if a column is missing from the table.
  @Override
  public RecentPlayInfo queryByDocumentId(final long documentId) {
    final String _sql = "SELECT * FROM recent_play_info WHERE documentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // documentId is bound as the only parameter, at index 1 since SQLite parameters count from 1.
    _statement.bindLong(_argIndex, documentId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "documentId");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
      final int _cursorIndexOfMessageData = CursorUtil.getColumnIndexOrThrow(_cursor, "messageData");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfLastWatchTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastWatchTimeMs");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDialogId = CursorUtil.getColumnIndexOrThrow(_cursor, "dialogId");
      final int _cursorIndexOfCurWatchPosMs = CursorUtil.getColumnIndexOrThrow(_cursor, "curWatchPosMs");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
      final int _cursorIndexOfIsPlayFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "isPlayFinished");
      final RecentPlayInfo _result;
      // moveToFirst returns false on an empty result, which is the only path to a null return;
      // when a row exists just that first row is read.
      if (_cursor.moveToFirst()) {
        final long _tmpDocumentId;
        _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final long _tmpDurationMs;
        _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
        final byte[] _tmpMessageData;
        if (_cursor.isNull(_cursorIndexOfMessageData)) {
          _tmpMessageData = null;
        } else {
          _tmpMessageData = _cursor.getBlob(_cursorIndexOfMessageData);
        }
        final int _tmpHash;
        _tmpHash = _cursor.getInt(_cursorIndexOfHash);
        final long _tmpLastWatchTimeMs;
        _tmpLastWatchTimeMs = _cursor.getLong(_cursorIndexOfLastWatchTimeMs);
        final int _tmpMessageId;
        _tmpMessageId = _cursor.getInt(_cursorIndexOfMessageId);
        final long _tmpDialogId;
        _tmpDialogId = _cursor.getLong(_cursorIndexOfDialogId);
        final long _tmpCurWatchPosMs;
        _tmpCurWatchPosMs = _cursor.getLong(_cursorIndexOfCurWatchPosMs);
        final float _tmpProgress;
        _tmpProgress = _cursor.getFloat(_cursorIndexOfProgress);
        final boolean _tmpIsDownloaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _tmpIsDownloaded = _tmp != 0;
        final boolean _tmpIsPlayFinished;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsPlayFinished);
        _tmpIsPlayFinished = _tmp_1 != 0;
        _result = new RecentPlayInfo(_tmpDocumentId,_tmpFileName,_tmpFileSize,_tmpDurationMs,_tmpMessageData,_tmpHash,_tmpLastWatchTimeMs,_tmpMessageId,_tmpDialogId,_tmpCurWatchPosMs,_tmpProgress,_tmpIsDownloaded,_tmpIsPlayFinished);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Finds the row for a message in a dialog; if several rows share this pair, only the first the
  // cursor yields is returned, and with no ORDER BY that choice follows SQLite's scan order.
  @Override
  public RecentPlayInfo queryByMsgIdAndDialogId(final int messageId, final long dialogId) {
    final String _sql = "SELECT * FROM recent_play_info WHERE messageId = ? AND dialogId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // messageId is an int but is bound with bindLong, which widens it without changing its value;
    // it is read back with getInt.
    _statement.bindLong(_argIndex, messageId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, dialogId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "documentId");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
      final int _cursorIndexOfMessageData = CursorUtil.getColumnIndexOrThrow(_cursor, "messageData");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfLastWatchTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastWatchTimeMs");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDialogId = CursorUtil.getColumnIndexOrThrow(_cursor, "dialogId");
      final int _cursorIndexOfCurWatchPosMs = CursorUtil.getColumnIndexOrThrow(_cursor, "curWatchPosMs");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
      final int _cursorIndexOfIsPlayFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "isPlayFinished");
      final RecentPlayInfo _result;
      // No match gives null, so callers must check for null before using the result.
      if (_cursor.moveToFirst()) {
        final long _tmpDocumentId;
        _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final long _tmpDurationMs;
        _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
        final byte[] _tmpMessageData;
        if (_cursor.isNull(_cursorIndexOfMessageData)) {
          _tmpMessageData = null;
        } else {
          _tmpMessageData = _cursor.getBlob(_cursorIndexOfMessageData);
        }
        final int _tmpHash;
        _tmpHash = _cursor.getInt(_cursorIndexOfHash);
        final long _tmpLastWatchTimeMs;
        _tmpLastWatchTimeMs = _cursor.getLong(_cursorIndexOfLastWatchTimeMs);
        final int _tmpMessageId;
        _tmpMessageId = _cursor.getInt(_cursorIndexOfMessageId);
        final long _tmpDialogId;
        _tmpDialogId = _cursor.getLong(_cursorIndexOfDialogId);
        final long _tmpCurWatchPosMs;
        _tmpCurWatchPosMs = _cursor.getLong(_cursorIndexOfCurWatchPosMs);
        final float _tmpProgress;
        _tmpProgress = _cursor.getFloat(_cursorIndexOfProgress);
        final boolean _tmpIsDownloaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _tmpIsDownloaded = _tmp != 0;
        final boolean _tmpIsPlayFinished;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsPlayFinished);
        _tmpIsPlayFinished = _tmp_1 != 0;
        _result = new RecentPlayInfo(_tmpDocumentId,_tmpFileName,_tmpFileSize,_tmpDurationMs,_tmpMessageData,_tmpHash,_tmpLastWatchTimeMs,_tmpMessageId,_tmpDialogId,_tmpCurWatchPosMs,_tmpProgress,_tmpIsDownloaded,_tmpIsPlayFinished);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Pages through history newest first; for example limit 20 with offset 40 returns the 41st to
  // 60th most recently watched rows, and an offset past the end yields an empty list. In SQLite a
  // negative limit removes the cap.
  @Override
  public List<RecentPlayInfo> queryTopNPlayHistory(final int limit, final int offset) {
    final String _sql = "SELECT * FROM recent_play_info ORDER BY lastWatchTimeMs DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // limit and offset are bound in the same order as the two placeholders in the SQL; swapping
    // them would swap page size and start position.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "documentId");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
      final int _cursorIndexOfMessageData = CursorUtil.getColumnIndexOrThrow(_cursor, "messageData");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfLastWatchTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastWatchTimeMs");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDialogId = CursorUtil.getColumnIndexOrThrow(_cursor, "dialogId");
      final int _cursorIndexOfCurWatchPosMs = CursorUtil.getColumnIndexOrThrow(_cursor, "curWatchPosMs");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
      final int _cursorIndexOfIsPlayFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "isPlayFinished");
      // Presized with the cursor's count, which is at most limit rows here.
      final List<RecentPlayInfo> _result = new ArrayList<RecentPlayInfo>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop body runs once per row and not at all
      // for an empty page.
      while (_cursor.moveToNext()) {
        final RecentPlayInfo _item;
        final long _tmpDocumentId;
        _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final long _tmpDurationMs;
        _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
        final byte[] _tmpMessageData;
        if (_cursor.isNull(_cursorIndexOfMessageData)) {
          _tmpMessageData = null;
        } else {
          _tmpMessageData = _cursor.getBlob(_cursorIndexOfMessageData);
        }
        final int _tmpHash;
        _tmpHash = _cursor.getInt(_cursorIndexOfHash);
        final long _tmpLastWatchTimeMs;
        _tmpLastWatchTimeMs = _cursor.getLong(_cursorIndexOfLastWatchTimeMs);
        final int _tmpMessageId;
        _tmpMessageId = _cursor.getInt(_cursorIndexOfMessageId);
        final long _tmpDialogId;
        _tmpDialogId = _cursor.getLong(_cursorIndexOfDialogId);
        final long _tmpCurWatchPosMs;
        _tmpCurWatchPosMs = _cursor.getLong(_cursorIndexOfCurWatchPosMs);
        final float _tmpProgress;
        _tmpProgress = _cursor.getFloat(_cursorIndexOfProgress);
        final boolean _tmpIsDownloaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _tmpIsDownloaded = _tmp != 0;
        final boolean _tmpIsPlayFinished;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsPlayFinished);
        _tmpIsPlayFinished = _tmp_1 != 0;
        _item = new RecentPlayInfo(_tmpDocumentId,_tmpFileName,_tmpFileSize,_tmpDurationMs,_tmpMessageData,_tmpHash,_tmpLastWatchTimeMs,_tmpMessageId,_tmpDialogId,_tmpCurWatchPosMs,_tmpProgress,_tmpIsDownloaded,_tmpIsPlayFinished);
        // Rows are appended in cursor order, so the list keeps the newest-first ordering from the
        // SQL.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same paging as queryTopNPlayHistory but only rows whose progress is below 0.99: a row at 0.5
  // or 0.985 is returned, while one at 0.99 or 1.0 is not. The filter reads the progress column
  // only, not isPlayFinished, so the two can disagree.
  @Override
  public List<RecentPlayInfo> queryTopUnFinishedPlayHistory(final int limit, final int offset) {
    // The threshold is a literal in the SQL, so changing it means editing this string rather than
    // passing an argument.
    final String _sql = "SELECT * FROM recent_play_info WHERE progress < 0.99 ORDER BY lastWatchTimeMs DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "documentId");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
      final int _cursorIndexOfMessageData = CursorUtil.getColumnIndexOrThrow(_cursor, "messageData");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfLastWatchTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastWatchTimeMs");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDialogId = CursorUtil.getColumnIndexOrThrow(_cursor, "dialogId");
      final int _cursorIndexOfCurWatchPosMs = CursorUtil.getColumnIndexOrThrow(_cursor, "curWatchPosMs");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
      final int _cursorIndexOfIsPlayFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "isPlayFinished");
      // The list size equals the number of rows that passed the progress filter within the page,
      // not the full limit.
      final List<RecentPlayInfo> _result = new ArrayList<RecentPlayInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RecentPlayInfo _item;
        final long _tmpDocumentId;
        _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final long _tmpDurationMs;
        _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
        final byte[] _tmpMessageData;
        if (_cursor.isNull(_cursorIndexOfMessageData)) {
          _tmpMessageData = null;
        } else {
          _tmpMessageData = _cursor.getBlob(_cursorIndexOfMessageData);
        }
        final int _tmpHash;
        _tmpHash = _cursor.getInt(_cursorIndexOfHash);
        final long _tmpLastWatchTimeMs;
        _tmpLastWatchTimeMs = _cursor.getLong(_cursorIndexOfLastWatchTimeMs);
        final int _tmpMessageId;
        _tmpMessageId = _cursor.getInt(_cursorIndexOfMessageId);
        final long _tmpDialogId;
        _tmpDialogId = _cursor.getLong(_cursorIndexOfDialogId);
        final long _tmpCurWatchPosMs;
        _tmpCurWatchPosMs = _cursor.getLong(_cursorIndexOfCurWatchPosMs);
        final float _tmpProgress;
        // Read as float after the SQL comparison was made on the stored value, so a row returned
        // here has a progress below the threshold as SQLite compared it.
        _tmpProgress = _cursor.getFloat(_cursorIndexOfProgress);
        final boolean _tmpIsDownloaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _tmpIsDownloaded = _tmp != 0;
        final boolean _tmpIsPlayFinished;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsPlayFinished);
        _tmpIsPlayFinished = _tmp_1 != 0;
        _item = new RecentPlayInfo(_tmpDocumentId,_tmpFileName,_tmpFileSize,_tmpDurationMs,_tmpMessageData,_tmpHash,_tmpLastWatchTimeMs,_tmpMessageId,_tmpDialogId,_tmpCurWatchPosMs,_tmpProgress,_tmpIsDownloaded,_tmpIsPlayFinished);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list, since every column maps directly to a primitive, String or byte array
  // and no type converter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
