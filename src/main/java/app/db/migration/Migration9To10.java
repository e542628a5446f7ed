/*
 * Adds privateFlag to download_info for schema 10. The NOT NULL column needs a default, so SQLite
 * fills existing rows with 'publicFolder'.
 */
package app.db.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 数据库升级 从第9版本升级为第10版本
 */
public class Migration9To10 extends Migration {

    public Migration9To10() {
        super(9, 10);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE `download_info` ADD COLUMN `privateFlag` TEXT NOT NULL DEFAULT 'publicFolder'");
    }

}
