/*
 * Room migration from schema 6 to 7. It creates text_records, which maps each unique cache_key to
 * a non-null texts string.
 */
package app.db.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration6To7 extends Migration {
    public Migration6To7() {
        super(6, 7);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // 创建文本记录表
        database.execSQL("CREATE TABLE IF NOT EXISTS `text_records` " +
                "(`cache_key` TEXT NOT NULL, " +
                "`texts` TEXT NOT NULL, " +
                "PRIMARY KEY(`cache_key`))");
    }
}
