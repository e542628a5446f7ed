/*
 * Adds a unit_token column to music_info. Because the column is NOT NULL, SQLite needs the DEFAULT
 * 0, which it also writes into existing rows.
 */
package app.db.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 数据库迁移 8->9
 */
public class Migration8To9 extends Migration {

    public Migration8To9() {
        super(8, 9);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE `music_info` ADD COLUMN `unit_token` INTEGER NOT NULL DEFAULT 0");
    }
}
