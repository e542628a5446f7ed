/*
 * Migrates from schema version 2 to 4's predecessor 3 to 4 by adding the two-column
 * `recent_dialog` table keyed by `id`.
 */
package com.lanmerex.channel;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class TimelineDatabase_AutoMigration_3_4_Impl extends Migration {
  public TimelineDatabase_AutoMigration_3_4_Impl() {
    super(3, 4);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS `recent_dialog` (`id` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
  }
}
