/*
 * Room migration from schema 7 to 8. It adds a message table keyed by group_msg_id and a
 * music_info table keyed by the pair p_fid and fid, and gives each table an index on its key
 * columns.
 */
package app.db.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration7To8 extends Migration {

    public Migration7To8() {
        // Room uses this migration for the 7 to 8 step of an upgrade path.
        super(7, 8);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {

        database.execSQL("CREATE TABLE IF NOT EXISTS `message` (`group_id` INTEGER NOT NULL, `msg_id` INTEGER NOT NULL, `message` TEXT, `group_msg_id` TEXT NOT NULL, `ct` INTEGER NOT NULL, PRIMARY KEY(`group_msg_id`))");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_message_group_msg_id` ON `message` (`group_msg_id`)");

        //创建音乐信息表
        database.execSQL("CREATE TABLE IF NOT EXISTS `music_info` (`p_fid` TEXT NOT NULL, `fid` TEXT NOT NULL, `msg_id` INTEGER NOT NULL, `group_id` INTEGER NOT NULL, `title` TEXT, `img_url` TEXT, `author` TEXT, `description` TEXT, `filename` TEXT, `link` TEXT, `msg_type` INTEGER NOT NULL, `ct` INTEGER, `stat` INTEGER NOT NULL DEFAULT 0, `sortIdx` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`p_fid`, `fid`))");
        // stat and sortIdx default to 0, so inserts that omit them still satisfy their NOT NULL
        // constraints.
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_music_info_p_fid_fid` ON `music_info` (`p_fid`, `fid`)");
    }
}
