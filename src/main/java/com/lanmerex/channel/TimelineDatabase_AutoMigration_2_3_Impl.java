/*
 * Migrates the timeline database from schema version 2 to 3 by creating the `recent_play_info`
 * table, keyed by `documentId`.
 */
package com.lanmerex.channel;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class TimelineDatabase_AutoMigration_2_3_Impl extends Migration {
  public TimelineDatabase_AutoMigration_2_3_Impl() {
    super(2, 3);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    // IF NOT EXISTS keeps a rerun harmless. `progress` is stored as REAL, the two `is` flags as
    // INTEGER, and `messageData` may be null.
    db.execSQL("CREATE TABLE IF NOT EXISTS `recent_play_info` (`documentId` INTEGER NOT NULL, `fileName` TEXT NOT NULL, `fileSize` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `messageData` BLOB, `hash` INTEGER NOT NULL, `lastWatchTimeMs` INTEGER NOT NULL, `messageId` INTEGER NOT NULL, `dialogId` INTEGER NOT NULL, `curWatchPosMs` INTEGER NOT NULL, `progress` REAL NOT NULL, `isDownloaded` INTEGER NOT NULL, `isPlayFinished` INTEGER NOT NULL, PRIMARY KEY(`documentId`))");
  }
}
