package com.lanmerex.music.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import app.music.model.MusicInfoLight;
import app.music.model.MusicInfoWithMessage;

/**
 * What Room generates for MusicInfoDao, over the music_info and message tables of TimelineDatabase.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MusicInfoDao_Impl implements MusicInfoDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<MusicInfo> insertMusic;

  private final EntityInsertionAdapter<Message> insertMessage;

  public MusicInfoDao_Impl(RoomDatabase database) {
    this.db = database;
    this.insertMusic = new EntityInsertionAdapter<MusicInfo>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `music_info` (`p_fid`,`fid`,`msg_id`,`group_id`,`title`,`img_url`,`author`,`description`,`filename`,`link`,`msg_type`,`ct`,`stat`,`sortIdx`,`unit_token`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MusicInfo value) {
        stmt.bindString(1, value.getPFid());
        stmt.bindString(2, value.getFid());
        stmt.bindLong(3, value.getMsgId());
        stmt.bindLong(4, value.getGroupId());
        bindText(stmt, 5, value.getTitle());
        bindText(stmt, 6, value.getImgUrl());
        bindText(stmt, 7, value.getAuthor());
        bindText(stmt, 8, value.getDescription());
        bindText(stmt, 9, value.getFilename());
        bindText(stmt, 10, value.getLink());
        stmt.bindLong(11, value.getMsgType());
        if (value.getCt() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getCt());
        }
        stmt.bindLong(13, value.getStat());
        stmt.bindLong(14, value.getSortIdx());
        stmt.bindLong(15, value.getUnitToken());
      }
    };
    this.insertMessage = new EntityInsertionAdapter<Message>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `message` (`group_id`,`msg_id`,`message`,`group_msg_id`,`ct`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        stmt.bindLong(1, value.getGroupId());
        stmt.bindLong(2, value.getMsgId());
        bindText(stmt, 3, value.getMessage());
        stmt.bindString(4, value.getGroupMsgId());
        stmt.bindLong(5, value.getCt());
      }
    };
  }

  private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  private static String placeholders(int count) {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < count; i++) {
      builder.append(i == 0 ? "?" : ",?");
    }
    return builder.toString();
  }

  /** Runs one changing statement with string arguments inside a transaction. */
  private void execute(String sql, List<String> args) {
    db.assertNotSuspendingTransaction();
    SupportSQLiteStatement stmt = db.compileStatement(sql);
    for (int i = 0; i < args.size(); i++) {
      bindText(stmt, i + 1, args.get(i));
    }
    db.beginTransaction();
    try {
      stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      try {
        stmt.close();
      } catch (Exception ignored) {
        // The statement is no longer needed.
      }
    }
  }

  private Cursor query(String sql, List<String> args) {
    RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, args.size());
    for (int i = 0; i < args.size(); i++) {
      if (args.get(i) == null) {
        statement.bindNull(i + 1);
      } else {
        statement.bindString(i + 1, args.get(i));
      }
    }
    db.assertNotSuspendingTransaction();
    return DBUtil.query(db, statement, false, null);
  }

  private static List<String> args(String first, List<String> rest) {
    List<String> list = new ArrayList<>();
    if (first != null) {
      list.add(first);
    }
    if (rest != null) {
      list.addAll(rest);
    }
    return list;
  }

  @Override
  public void insertAllMusic(List<MusicInfo> musicInfos) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      insertMusic.insert(musicInfos);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void insertAllMessage(List<Message> messageList) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      insertMessage.insert(messageList);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  private static String text(Cursor cursor, int index) {
    return cursor.isNull(index) ? null : cursor.getString(index);
  }

  private static Long longOrNull(Cursor cursor, int index) {
    return cursor.isNull(index) ? null : cursor.getLong(index);
  }

  @Override
  public List<MusicInfoWithMessage> getFolderAllMusic(String parentFid) {
    // The track's cached message joins in by its group and message id.
    Cursor cursor = query("SELECT m.fid, m.group_id, m.unit_token, m.msg_id, m.title, m.img_url, m.description, m.filename, m.link, m.author, m.msg_type, m.ct, m.stat, m.sortIdx, g.message "
        + "FROM music_info m LEFT JOIN message g ON g.group_msg_id = (m.group_id || m.msg_id) WHERE m.p_fid = ? ORDER BY m.sortIdx DESC", args(parentFid, null));
    try {
      List<MusicInfoWithMessage> result = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        result.add(new MusicInfoWithMessage(text(cursor, 0), cursor.getInt(3), cursor.getLong(1), cursor.getLong(2),
            text(cursor, 4), text(cursor, 5), text(cursor, 6), text(cursor, 7), text(cursor, 8), text(cursor, 9),
            cursor.getInt(10), longOrNull(cursor, 11), cursor.getInt(12), cursor.getLong(13), text(cursor, 14)));
      }
      return result;
    } finally {
      cursor.close();
    }
  }

  @Override
  public List<MusicInfoLight> getFolderAllMusicLight(String parentFid) {
    Cursor cursor = query("SELECT m.fid, m.group_id, m.unit_token, m.msg_id, m.sortIdx, m.ct, m.link FROM music_info m WHERE m.p_fid = ? ORDER BY m.sortIdx DESC", args(parentFid, null));
    try {
      List<MusicInfoLight> result = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        result.add(new MusicInfoLight(text(cursor, 0), cursor.getInt(3), cursor.getLong(1), cursor.getLong(2),
            cursor.getLong(4), longOrNull(cursor, 5), text(cursor, 6)));
      }
      return result;
    } finally {
      cursor.close();
    }
  }

  @Override
  public List<String> getAllMessageData(List<String> groupMsgPairs) {
    Cursor cursor = query("SELECT message FROM message WHERE group_msg_id IN (" + placeholders(groupMsgPairs.size()) + ")", args(null, groupMsgPairs));
    try {
      List<String> result = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        result.add(text(cursor, 0));
      }
      return result;
    } finally {
      cursor.close();
    }
  }

  @Override
  public void deleteAllMessageIn(List<String> ids) {
    execute("DELETE FROM message WHERE group_msg_id IN (" + placeholders(ids.size()) + ")", ids);
  }

  @Override
  public String getMusicLink(String parentFid, String fid) {
    List<String> a = args(parentFid, null);
    a.add(fid);
    Cursor cursor = query("SELECT link FROM music_info WHERE p_fid = ? AND fid = ?", a);
    try {
      return cursor.moveToFirst() ? text(cursor, 0) : null;
    } finally {
      cursor.close();
    }
  }

  @Override
  public void deleteByFidsUnderParentFid(String parentFid, List<String> fids) {
    execute("DELETE FROM music_info WHERE p_fid = ? AND fid IN (" + placeholders(fids.size()) + ")", args(parentFid, fids));
  }

  @Override
  public void deleteAllMusicInFolder(List<String> folderId) {
    execute("DELETE FROM music_info WHERE p_fid IN (" + placeholders(folderId.size()) + ")", folderId);
  }

  @Override
  public void deleteAllInFolder(String folderId) {
    execute("DELETE FROM music_info WHERE p_fid = ?", args(folderId, null));
  }

  @Override
  public void deleteAllMusic() {
    execute("DELETE FROM music_info", new ArrayList<>());
  }

  @Override
  public void deleteAllMessage() {
    execute("DELETE FROM message", new ArrayList<>());
  }

  @Override
  public List<String> getAllFolderIds() {
    Cursor cursor = query("SELECT DISTINCT m.p_fid FROM music_info m", new ArrayList<>());
    try {
      List<String> result = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        result.add(text(cursor, 0));
      }
      return result;
    } finally {
      cursor.close();
    }
  }

  @Override
  public void deleteMessagesBeforeCt(long ct) {
    execute("DELETE FROM message WHERE ct < ?", args(String.valueOf(ct), null));
  }

  @Override
  public int getMessageCount() {
    Cursor cursor = query("SELECT COUNT(*) FROM message", new ArrayList<>());
    try {
      return cursor.moveToFirst() ? cursor.getInt(0) : 0;
    } finally {
      cursor.close();
    }
  }

  @Override
  public void deleteMessagesAfter(int count) {
    execute("DELETE FROM message WHERE group_msg_id NOT IN (SELECT group_msg_id FROM message ORDER BY ct DESC LIMIT ?)", args(String.valueOf(count), null));
  }

  @Override
  public void updateCt(List<String> ids, long newCt) {
    execute("UPDATE message SET ct = ? WHERE group_msg_id IN (" + placeholders(ids.size()) + ")", args(String.valueOf(newCt), ids));
  }
}
