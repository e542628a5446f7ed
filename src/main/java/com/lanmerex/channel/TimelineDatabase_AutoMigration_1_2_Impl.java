/*
 * Migrates the timeline database from schema version 1 to 2 by adding the `download_info` table,
 * keyed by `documentId`.
 */
package com.lanmerex.channel;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class TimelineDatabase_AutoMigration_1_2_Impl extends Migration {
  public TimelineDatabase_AutoMigration_1_2_Impl() {
    super(1, 2);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    // IF NOT EXISTS lets this run without error when the table already exists. `messageData` is
    // the only nullable column.
    db.execSQL("CREATE TABLE IF NOT EXISTS `download_info` (`documentId` INTEGER NOT NULL, `fileName` TEXT NOT NULL, `filePath` TEXT NOT NULL, `fileSize` INTEGER NOT NULL, `fileMime` TEXT NOT NULL, `duration` INTEGER NOT NULL, `messageData` BLOB, `hash` INTEGER NOT NULL, `state` INTEGER NOT NULL, `date` INTEGER NOT NULL, `watchTime` INTEGER NOT NULL, `mid` INTEGER NOT NULL, `dialogId` INTEGER NOT NULL, PRIMARY KEY(`documentId`))");
  }
}
