/*
 * Reads and writes rows of the download_info table as DownloadInfo objects through Room's
 * statement and cursor helpers. Adapters and shared statements are built once in the constructor.
 * The writers bind entity fields or arguments to them and run them inside a database transaction
 * that is marked successful only if the statement returns normally. The list readers select
 * thirteen columns in a fixed order and copy them by position into the DownloadInfo constructor.
 * The single-row reader finds columns by name instead. The privateFlag methods compile their
 * statement or query on each call and touch only that one column.
 */
package com.lanmerex.download;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room data-access implementation bound to one RoomDatabase. Every public method first calls
 * assertNotSuspendingTransaction, which makes Room reject a blocking call made from inside a
 * suspending Room transaction on the same thread.
 */
@SuppressWarnings("unchecked")
public final class DownloadInfoDao_Impl implements DownloadInfoDao {
  /**
   * Shared by every adapter and statement below. It also supplies begin/end transaction and
   * statement compilation for all methods.
   */
  private final RoomDatabase __db;

  /**
   * Upsert adapter used by insertOrUpdate. With INSERT OR REPLACE, SQLite deletes any row that
   * violates a uniqueness constraint and then inserts the new one. A second insert with the same
   * documentId therefore overwrites the stored row instead of failing.
   */
  private final EntityInsertionAdapter<DownloadInfo> __insertionAdapterOfDownloadInfo_1;

  /**
   * Deletes by documentId alone, so only that field of a passed entity matters to it.
   */
  private final EntityDeletionOrUpdateAdapter<DownloadInfo> __deletionAdapterOfDownloadInfo;

  /**
   * Rewrites all thirteen columns of the row whose documentId equals the entity's. Under OR ABORT,
   * a constraint violation aborts the statement and raises an exception.
   */
  private final EntityDeletionOrUpdateAdapter<DownloadInfo> __updateAdapterOfDownloadInfo;

  /**
   * Reusable "set watchTime by documentId" statement, borrowed with acquire and handed back with
   * release.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateWatchByDocumentId;

  /**
   * Reusable "delete by documentId" statement, borrowed and returned the same way as the watchTime
   * statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByDocumentId;

  /**
   * Only supplies the SQL text and binding logic here. Room compiles each statement when it is
   * first acquired and reuses it afterwards.
   */
  public DownloadInfoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    new EntityInsertionAdapter<DownloadInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `download_info` (`documentId`,`fileName`,`filePath`,`fileSize`,`fileMime`,`duration`,`messageData`,`hash`,`state`,`date`,`watchTime`,`mid`,`dialogId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, final DownloadInfo entity) {
        stmt.bindLong(1, entity.getDocumentId());
        if (entity.getFileName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getFileName());
        }
        if (entity.getFilePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.getFilePath());
        }
        stmt.bindLong(4, entity.getFileSize());
        if (entity.getFileMime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.getFileMime());
        }
        stmt.bindLong(6, entity.getDuration());
        if (entity.getMessageData() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindBlob(7, entity.getMessageData());
        }
        stmt.bindLong(8, entity.getHash());
        stmt.bindLong(9, entity.getState());
        stmt.bindLong(10, entity.getDate());
        stmt.bindLong(11, entity.getWatchTime());
        stmt.bindLong(12, entity.getMid());
        stmt.bindLong(13, entity.getDialogId());
      }
    };
    this.__insertionAdapterOfDownloadInfo_1 = new EntityInsertionAdapter<DownloadInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `download_info` (`documentId`,`fileName`,`filePath`,`fileSize`,`fileMime`,`duration`,`messageData`,`hash`,`state`,`date`,`watchTime`,`mid`,`dialogId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, final DownloadInfo entity) {
        stmt.bindLong(1, entity.getDocumentId());
        if (entity.getFileName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getFileName());
        }
        if (entity.getFilePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.getFilePath());
        }
        stmt.bindLong(4, entity.getFileSize());
        if (entity.getFileMime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.getFileMime());
        }
        stmt.bindLong(6, entity.getDuration());
        // messageData is stored as a raw BLOB, and a null array becomes SQL NULL rather than an
        // empty blob.
        if (entity.getMessageData() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindBlob(7, entity.getMessageData());
        }
        stmt.bindLong(8, entity.getHash());
        stmt.bindLong(9, entity.getState());
        stmt.bindLong(10, entity.getDate());
        stmt.bindLong(11, entity.getWatchTime());
        stmt.bindLong(12, entity.getMid());
        stmt.bindLong(13, entity.getDialogId());
      }
    };
    // Binds only the key, so a stale entity whose other fields differ from the stored row still
    // deletes that row.
    this.__deletionAdapterOfDownloadInfo = new EntityDeletionOrUpdateAdapter<DownloadInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `download_info` WHERE `documentId` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, final DownloadInfo entity) {
        stmt.bindLong(1, entity.getDocumentId());
      }
    };
    this.__updateAdapterOfDownloadInfo = new EntityDeletionOrUpdateAdapter<DownloadInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `download_info` SET `documentId` = ?,`fileName` = ?,`filePath` = ?,`fileSize` = ?,`fileMime` = ?,`duration` = ?,`messageData` = ?,`hash` = ?,`state` = ?,`date` = ?,`watchTime` = ?,`mid` = ?,`dialogId` = ? WHERE `documentId` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, final DownloadInfo entity) {
        stmt.bindLong(1, entity.getDocumentId());
        if (entity.getFileName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getFileName());
        }
        if (entity.getFilePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.getFilePath());
        }
        stmt.bindLong(4, entity.getFileSize());
        if (entity.getFileMime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.getFileMime());
        }
        stmt.bindLong(6, entity.getDuration());
        if (entity.getMessageData() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindBlob(7, entity.getMessageData());
        }
        stmt.bindLong(8, entity.getHash());
        stmt.bindLong(9, entity.getState());
        stmt.bindLong(10, entity.getDate());
        stmt.bindLong(11, entity.getWatchTime());
        stmt.bindLong(12, entity.getMid());
        stmt.bindLong(13, entity.getDialogId());
        // Parameter 14 is the WHERE key, taken from the same getter as parameter 1, so the key
        // column is rewritten to its own value. For example, an entity with documentId 42 yields
        // SET documentId = 42 ... WHERE documentId = 42. If no row 42 exists, nothing changes and
        // nothing is inserted.
        stmt.bindLong(14, entity.getDocumentId());
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE download_info SET state = ? WHERE documentId = ?";
        return _query;
      }
    };
    // Parameter 1 is the new watchTime and parameter 2 the documentId, the reverse of
    // updateWatchByDocumentId's argument order.
    this.__preparedStmtOfUpdateWatchByDocumentId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE download_info SET watchTime = ? WHERE documentId = ?";
        return _query;
      }
    };
    // The single parameter is the documentId of the row to remove.
    this.__preparedStmtOfDeleteByDocumentId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM download_info WHERE documentId = ?";
        return _query;
      }
    };
  }

  /**
   * Runs the REPLACE insert in its own transaction. setTransactionSuccessful is reached only when
   * insert returns, so endTransaction in finally commits on success and rolls back if the insert
   * throws.
   */
  @Override
  public void insertOrUpdate(final DownloadInfo channel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDownloadInfo_1.insert(channel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handleMultiple runs the delete once per list element inside one transaction, so either all
   * rows go or, on an exception, none do. An empty list commits an empty transaction. The
   * affected-row count that handleMultiple returns is dropped.
   */
  @Override
  public void deleteList(final List<DownloadInfo> infos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDownloadInfo.handleMultiple(infos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handle returns the number of rows changed, and that number is discarded. An update for a
   * documentId with no stored row finishes silently with nothing written.
   */
  @Override
  public void update(final DownloadInfo info) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDownloadInfo.handle(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The statement is borrowed and bound before the transaction opens. For example, (42, 9000)
   * executes SET watchTime = 9000 WHERE documentId = 42.
   */
  @Override
  public void updateWatchByDocumentId(final long documentId, final long watchTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWatchByDocumentId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, watchTime);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, documentId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction and inside finally, so the shared statement goes back for
      // reuse even when the update throws.
      __preparedStmtOfUpdateWatchByDocumentId.release(_stmt);
    }
  }

  /**
   * Same borrow, bind, execute and release sequence as updateWatchByDocumentId. A documentId with
   * no row deletes nothing and raises no error.
   */
  @Override
  public void deleteByDocumentId(final long documentId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByDocumentId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, documentId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByDocumentId.release(_stmt);
    }
  }

  /**
   * The explicit column list fixes each column's position (documentId at 0 through dialogId at
   * 12), so the loop reads by index without name lookups. Reordering the SELECT requires
   * reordering the reads. An empty table yields an empty list, never null.
   */
  @Override
  public List<DownloadInfo> getAll() {
    final String _sql = "SELECT `download_info`.`documentId` AS `documentId`, `download_info`.`fileName` AS `fileName`, `download_info`.`filePath` AS `filePath`, `download_info`.`fileSize` AS `fileSize`, `download_info`.`fileMime` AS `fileMime`, `download_info`.`duration` AS `duration`, `download_info`.`messageData` AS `messageData`, `download_info`.`hash` AS `hash`, `download_info`.`state` AS `state`, `download_info`.`date` AS `date`, `download_info`.`watchTime` AS `watchTime`, `download_info`.`mid` AS `mid`, `download_info`.`dialogId` AS `dialogId` FROM download_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the prepared query and returns a cursor over the whole table. The cursor must be closed
    // and the query released, which the finally block does.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Presized from the row count, so the list does not grow while rows are added.
      final List<DownloadInfo> _result = new ArrayList<DownloadInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DownloadInfo _item;
        final long _tmpDocumentId;
        _tmpDocumentId = _cursor.getLong(0);
        final String _tmpFileName;
        if (_cursor.isNull(1)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(1);
        }
        final String _tmpFilePath;
        if (_cursor.isNull(2)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(2);
        }
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(3);
        final String _tmpFileMime;
        if (_cursor.isNull(4)) {
          _tmpFileMime = null;
        } else {
          _tmpFileMime = _cursor.getString(4);
        }
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(5);
        final byte[] _tmpMessageData;
        if (_cursor.isNull(6)) {
          _tmpMessageData = null;
        } else {
          _tmpMessageData = _cursor.getBlob(6);
        }
        final int _tmpHash;
        _tmpHash = _cursor.getInt(7);
        final int _tmpState;
        _tmpState = _cursor.getInt(8);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(9);
        final long _tmpWatchTime;
        _tmpWatchTime = _cursor.getLong(10);
        final int _tmpMid;
        _tmpMid = _cursor.getInt(11);
        final long _tmpDialogId;
        _tmpDialogId = _cursor.getLong(12);
        // Constructor arguments follow the same thirteen-column order as the SELECT and the insert
        // bindings.
        _item = new DownloadInfo(_tmpDocumentId,_tmpFileName,_tmpFilePath,_tmpFileSize,_tmpFileMime,_tmpDuration,_tmpMessageData,_tmpHash,_tmpState,_tmpDate,_tmpWatchTime,_tmpMid,_tmpDialogId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the RoomSQLiteQuery is released back to Room's pool of
      // reusable query objects.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the matching row as a DownloadInfo, or null when no row has that documentId.
   */
  @Override
  public DownloadInfo queryByDocumentId(final long documentId) {
    // Uses SELECT *, so column positions are not fixed here. Each needed column is resolved by
    // name below, and any extra columns the star returns are ignored.
    final String _sql = "SELECT * FROM download_info WHERE documentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, documentId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow raises an exception if a named column is absent from the result,
      // instead of reading a wrong index.
      final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "documentId");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfFileMime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileMime");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfMessageData = CursorUtil.getColumnIndexOrThrow(_cursor, "messageData");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfWatchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "watchTime");
      final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
      final int _cursorIndexOfDialogId = CursorUtil.getColumnIndexOrThrow(_cursor, "dialogId");
      final DownloadInfo _result;
      // Only the first row is mapped. If several rows matched, the others would be ignored.
      if(_cursor.moveToFirst()) {
        final long _tmpDocumentId;
        _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final String _tmpFileMime;
        if (_cursor.isNull(_cursorIndexOfFileMime)) {
          _tmpFileMime = null;
        } else {
          _tmpFileMime = _cursor.getString(_cursorIndexOfFileMime);
        }
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final byte[] _tmpMessageData;
        if (_cursor.isNull(_cursorIndexOfMessageData)) {
          _tmpMessageData = null;
        } else {
          _tmpMessageData = _cursor.getBlob(_cursorIndexOfMessageData);
        }
        final int _tmpHash;
        _tmpHash = _cursor.getInt(_cursorIndexOfHash);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final long _tmpWatchTime;
        _tmpWatchTime = _cursor.getLong(_cursorIndexOfWatchTime);
        final int _tmpMid;
        _tmpMid = _cursor.getInt(_cursorIndexOfMid);
        final long _tmpDialogId;
        _tmpDialogId = _cursor.getLong(_cursorIndexOfDialogId);
        _result = new DownloadInfo(_tmpDocumentId,_tmpFileName,_tmpFilePath,_tmpFileSize,_tmpFileMime,_tmpDuration,_tmpMessageData,_tmpHash,_tmpState,_tmpDate,_tmpWatchTime,_tmpMid,_tmpDialogId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same mapping as getAll, restricted to rows whose state is 0.
   */
  @Override
  public List<DownloadInfo> getUnDownloadList() {
    final String _sql = "SELECT `download_info`.`documentId` AS `documentId`, `download_info`.`fileName` AS `fileName`, `download_info`.`filePath` AS `filePath`, `download_info`.`fileSize` AS `fileSize`, `download_info`.`fileMime` AS `fileMime`, `download_info`.`duration` AS `duration`, `download_info`.`messageData` AS `messageData`, `download_info`.`hash` AS `hash`, `download_info`.`state` AS `state`, `download_info`.`date` AS `date`, `download_info`.`watchTime` AS `watchTime`, `download_info`.`mid` AS `mid`, `download_info`.`dialogId` AS `dialogId` FROM download_info WHERE state = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DownloadInfo> _result = new ArrayList<DownloadInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DownloadInfo _item;
        final long _tmpDocumentId;
        _tmpDocumentId = _cursor.getLong(0);
        final String _tmpFileName;
        if (_cursor.isNull(1)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(1);
        }
        final String _tmpFilePath;
        if (_cursor.isNull(2)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(2);
        }
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(3);
        final String _tmpFileMime;
        if (_cursor.isNull(4)) {
          _tmpFileMime = null;
        } else {
          _tmpFileMime = _cursor.getString(4);
        }
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(5);
        final byte[] _tmpMessageData;
        if (_cursor.isNull(6)) {
          _tmpMessageData = null;
        } else {
          _tmpMessageData = _cursor.getBlob(6);
        }
        final int _tmpHash;
        _tmpHash = _cursor.getInt(7);
        final int _tmpState;
        _tmpState = _cursor.getInt(8);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(9);
        final long _tmpWatchTime;
        _tmpWatchTime = _cursor.getLong(10);
        final int _tmpMid;
        _tmpMid = _cursor.getInt(11);
        final long _tmpDialogId;
        _tmpDialogId = _cursor.getLong(12);
        _item = new DownloadInfo(_tmpDocumentId,_tmpFileName,_tmpFilePath,_tmpFileSize,_tmpFileMime,_tmpDuration,_tmpMessageData,_tmpHash,_tmpState,_tmpDate,_tmpWatchTime,_tmpMid,_tmpDialogId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same mapping again, restricted to rows whose state is 1. Rows with any other state value
   * appear in neither this list nor the state-0 list, but getAll still returns them.
   */
  @Override
  public List<DownloadInfo> getDownloadedList() {
    final String _sql = "SELECT `download_info`.`documentId` AS `documentId`, `download_info`.`fileName` AS `fileName`, `download_info`.`filePath` AS `filePath`, `download_info`.`fileSize` AS `fileSize`, `download_info`.`fileMime` AS `fileMime`, `download_info`.`duration` AS `duration`, `download_info`.`messageData` AS `messageData`, `download_info`.`hash` AS `hash`, `download_info`.`state` AS `state`, `download_info`.`date` AS `date`, `download_info`.`watchTime` AS `watchTime`, `download_info`.`mid` AS `mid`, `download_info`.`dialogId` AS `dialogId` FROM download_info WHERE state = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DownloadInfo> _result = new ArrayList<DownloadInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DownloadInfo _item;
        final long _tmpDocumentId;
        _tmpDocumentId = _cursor.getLong(0);
        final String _tmpFileName;
        if (_cursor.isNull(1)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(1);
        }
        final String _tmpFilePath;
        if (_cursor.isNull(2)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(2);
        }
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(3);
        final String _tmpFileMime;
        if (_cursor.isNull(4)) {
          _tmpFileMime = null;
        } else {
          _tmpFileMime = _cursor.getString(4);
        }
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(5);
        final byte[] _tmpMessageData;
        if (_cursor.isNull(6)) {
          _tmpMessageData = null;
        } else {
          _tmpMessageData = _cursor.getBlob(6);
        }
        final int _tmpHash;
        _tmpHash = _cursor.getInt(7);
        final int _tmpState;
        _tmpState = _cursor.getInt(8);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(9);
        final long _tmpWatchTime;
        _tmpWatchTime = _cursor.getLong(10);
        final int _tmpMid;
        _tmpMid = _cursor.getInt(11);
        final long _tmpDialogId;
        _tmpDialogId = _cursor.getLong(12);
        _item = new DownloadInfo(_tmpDocumentId,_tmpFileName,_tmpFilePath,_tmpFileSize,_tmpFileMime,_tmpDuration,_tmpMessageData,_tmpHash,_tmpState,_tmpDate,_tmpWatchTime,_tmpMid,_tmpDialogId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every field maps to a built-in cursor type (long, int, String or
   * byte array), so Room needs no type converters for this implementation.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Compiles a new statement on each call and closes it afterwards instead of using a shared
   * statement. The number of rows changed is not returned, so an unknown documentId gives no
   * signal.
   */
  @Override
  public void updatePrivateFlag(final long documentId, final String privateFlag) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __db.compileStatement("UPDATE download_info SET privateFlag = ? WHERE documentId = ?");
    try {
      _stmt.bindString(1, privateFlag);
      _stmt.bindLong(2, documentId);
      _stmt.executeUpdateDelete();
    } finally {
      // Closing sits in its own try so that an IOException from close is swallowed and cannot
      // replace an exception thrown by the update itself.
      try {
        _stmt.close();
      } catch (IOException ignored) {
      }
    }
  }

  /**
   * Reads one column for one documentId, binding the key at position 1 of the query acquired with
   * one argument slot.
   */
  @Override
  public String queryPrivateFlag(final long documentId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT privateFlag FROM download_info WHERE documentId = ?", 1);
    _statement.bindLong(1, documentId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Yields null in two cases, either no matching row or a stored NULL, and the caller cannot
      // tell them apart. Otherwise it yields the string from the first matching row.
      return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getString(0) : null;
    } finally {
      _cursor.close();
      // As in the other readers, the cursor is closed first and the query released afterwards,
      // including when reading throws.
      _statement.release();
    }
  }
}
