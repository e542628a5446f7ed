package com.lanmerex.channel;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.lanmerex.download.DownloadInfoDao;
import com.lanmerex.download.DownloadInfoDao_Impl;
import com.lanmerex.recent.entity.RecentDialogInfoDao;
import com.lanmerex.recent.entity.RecentDialogInfoDao_Impl;
import com.lanmerex.recentplay.RecentPlayInfoDao;
import com.lanmerex.recentplay.RecentPlayInfoDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What Room would generate for TimelineDatabase: the tables of schema 10 (the auto migrations 1-4
 * and app.db.migration 6-10 add them step by step on older files) and one DAO instance each.
 */
public final class TimelineDatabase_Impl extends TimelineDatabase {
    private static final String[] TABLES = {"download_info", "recent_play_info", "recent_dialog", "text_records", "message", "music_info", "channel_messages", "channels_setting", "user_local_setting", "feed_video_data", "feed_video_hold", "evravio_download_forward_task", "evravio_download_forward_task_item"};

    private volatile DownloadInfoDao downloadInfoDao;
    private volatile RecentPlayInfoDao recentPlayInfoDao;
    private volatile RecentDialogInfoDao recentDialogInfoDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(10) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `download_info` (`documentId` INTEGER NOT NULL, `fileName` TEXT NOT NULL, `filePath` TEXT NOT NULL, `fileSize` INTEGER NOT NULL, `fileMime` TEXT NOT NULL, `duration` INTEGER NOT NULL, `messageData` BLOB, `hash` INTEGER NOT NULL, `state` INTEGER NOT NULL, `date` INTEGER NOT NULL, `watchTime` INTEGER NOT NULL, `mid` INTEGER NOT NULL, `dialogId` INTEGER NOT NULL, `privateFlag` TEXT NOT NULL DEFAULT 'publicFolder', `waitDownloadOrder` INTEGER NOT NULL DEFAULT -1, PRIMARY KEY(`documentId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `recent_play_info` (`documentId` INTEGER NOT NULL, `fileName` TEXT NOT NULL, `fileSize` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `messageData` BLOB, `hash` INTEGER NOT NULL, `lastWatchTimeMs` INTEGER NOT NULL, `messageId` INTEGER NOT NULL, `dialogId` INTEGER NOT NULL, `curWatchPosMs` INTEGER NOT NULL, `progress` REAL NOT NULL, `isDownloaded` INTEGER NOT NULL, `isPlayFinished` INTEGER NOT NULL, PRIMARY KEY(`documentId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `recent_dialog` (`id` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `text_records` (`cache_key` TEXT NOT NULL, `texts` TEXT NOT NULL, PRIMARY KEY(`cache_key`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `message` (`group_id` INTEGER NOT NULL, `msg_id` INTEGER NOT NULL, `message` TEXT, `group_msg_id` TEXT NOT NULL, `ct` INTEGER NOT NULL, PRIMARY KEY(`group_msg_id`))");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_message_group_msg_id` ON `message` (`group_msg_id`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `music_info` (`p_fid` TEXT NOT NULL, `fid` TEXT NOT NULL, `msg_id` INTEGER NOT NULL, `group_id` INTEGER NOT NULL, `title` TEXT, `img_url` TEXT, `author` TEXT, `description` TEXT, `filename` TEXT, `link` TEXT, `msg_type` INTEGER NOT NULL, `ct` INTEGER, `stat` INTEGER NOT NULL DEFAULT 0, `sortIdx` INTEGER NOT NULL DEFAULT 0, `unit_token` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`p_fid`, `fid`))");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_music_info_p_fid_fid` ON `music_info` (`p_fid`, `fid`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `channel_messages` (`minMid` INTEGER NOT NULL, `messageV2UId` INTEGER NOT NULL, `minIdMsgDate` INTEGER NOT NULL, `localMsgCount` INTEGER NOT NULL, `lastShowId` INTEGER NOT NULL, PRIMARY KEY(`messageV2UId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `channels_setting` (`channelId` INTEGER NOT NULL, `is_subscribed` INTEGER NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`channelId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `user_local_setting` (`input_key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`input_key`))");
                createFeedTables(db);
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'timeline-10')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                // Files made before the feed tables existed get them on open (same schema version).
                createFeedTables(db);
                internalInitInvalidationTracker(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "timeline-10", "timeline-10");
        SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(callback)
                .build();
        return config.sqliteOpenHelperFactory.create(configuration);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), TABLES);
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        for (String table : TABLES) {
            db.execSQL("DELETE FROM `" + table + "`");
        }
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> specs) {
        return Arrays.asList(new TimelineDatabase_AutoMigration_1_2_Impl(), new TimelineDatabase_AutoMigration_2_3_Impl(),
                new TimelineDatabase_AutoMigration_3_4_Impl());
    }

    @Override
    public DownloadInfoDao downloadInfoDao() {
        if (downloadInfoDao == null) {
            synchronized (this) {
                if (downloadInfoDao == null) {
                    downloadInfoDao = new DownloadInfoDao_Impl(this);
                }
            }
        }
        return downloadInfoDao;
    }

    @Override
    public RecentPlayInfoDao recentPlayInfoDao() {
        if (recentPlayInfoDao == null) {
            synchronized (this) {
                if (recentPlayInfoDao == null) {
                    recentPlayInfoDao = new RecentPlayInfoDao_Impl(this);
                }
            }
        }
        return recentPlayInfoDao;
    }

    @Override
    public RecentDialogInfoDao recentDialogInfoDao() {
        if (recentDialogInfoDao == null) {
            synchronized (this) {
                if (recentDialogInfoDao == null) {
                    recentDialogInfoDao = new RecentDialogInfoDao_Impl(this);
                }
            }
        }
        return recentDialogInfoDao;
    }

    private volatile org.telegram.messenger.webpage.TextDao textDao;

    @Override
    public org.telegram.messenger.webpage.TextDao textDao() {
        if (textDao == null) {
            synchronized (this) {
                if (textDao == null) {
                    textDao = new org.telegram.messenger.webpage.TextDao_Impl(this);
                }
            }
        }
        return textDao;
    }

    private volatile LocalChannelMsgDao localChannelMsgDao;

    @Override
    public LocalChannelMsgDao localChannelMsgDao() {
        if (localChannelMsgDao == null) {
            synchronized (this) {
                if (localChannelMsgDao == null) {
                    localChannelMsgDao = new LocalChannelMsgDao_Impl(this);
                }
            }
        }
        return localChannelMsgDao;
    }

    private volatile ChannelDao channelDao;

    @Override
    public ChannelDao channelDao() {
        if (channelDao == null) {
            synchronized (this) {
                if (channelDao == null) {
                    channelDao = new ChannelDao_Impl(this);
                }
            }
        }
        return channelDao;
    }

    private volatile com.lanmerex.music.dao.MusicInfoDao musicDao;

    @Override
    public com.lanmerex.music.dao.MusicInfoDao musicDao() {
        if (musicDao == null) {
            synchronized (this) {
                if (musicDao == null) {
                    musicDao = new com.lanmerex.music.dao.MusicInfoDao_Impl(this);
                }
            }
        }
        return musicDao;
    }

    private volatile com.lanmerex.config.dao.UserDataDao userLocalConfigDao;

    @Override
    public com.lanmerex.config.dao.UserDataDao userLocalConfigDao() {
        if (userLocalConfigDao == null) {
            synchronized (this) {
                if (userLocalConfigDao == null) {
                    userLocalConfigDao = new app.config.db.UserDataDaoImpl(this);
                }
            }
        }
        return userLocalConfigDao;
    }

    /** The video feed's two tables (FeedVideoData, FeedVideoHold). */
    static void createFeedTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `feed_video_data` (`mid` INTEGER NOT NULL, `channelId` INTEGER NOT NULL, `isWatched` INTEGER NOT NULL, `date` INTEGER NOT NULL, `messageData` BLOB, `durations` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `isVertical` INTEGER NOT NULL, `size` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`mid`, `channelId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `feed_video_hold` (`dialogId` INTEGER NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, PRIMARY KEY(`dialogId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `evravio_download_forward_task` (`taskKey` TEXT NOT NULL, `status` INTEGER NOT NULL, `retryCount` INTEGER NOT NULL, `pendingForwardCount` INTEGER NOT NULL, PRIMARY KEY(`taskKey`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `evravio_download_forward_task_item` (`itemKey` TEXT NOT NULL, `taskKey` TEXT NOT NULL, `messageKey` TEXT NOT NULL, `documentId` INTEGER NOT NULL, `attachFileName` TEXT NOT NULL, `localPath` TEXT NOT NULL, `status` INTEGER NOT NULL, `messageData` BLOB NOT NULL, `messageHash` INTEGER NOT NULL, `messageOrder` INTEGER NOT NULL, PRIMARY KEY(`itemKey`))");
    }

    private volatile com.lanmerex.feed.FeedVideoDao feedVideoDao;

    @Override
    public com.lanmerex.feed.FeedVideoDao feedVideoDao() {
        if (feedVideoDao == null) {
            synchronized (this) {
                if (feedVideoDao == null) {
                    feedVideoDao = new com.lanmerex.feed.FeedVideoDao_Impl(this);
                }
            }
        }
        return feedVideoDao;
    }

    private volatile com.lanmerex.feed.FeedVideoHoldDao feedVideoHoldDao;

    @Override
    public com.lanmerex.feed.FeedVideoHoldDao feedVideoHoldDao() {
        if (feedVideoHoldDao == null) {
            synchronized (this) {
                if (feedVideoHoldDao == null) {
                    feedVideoHoldDao = new app.feed.data.FeedVideoHoldDaoImpl(this);
                }
            }
        }
        return feedVideoHoldDao;
    }

    private volatile com.lanmerex.evravio.forward.EvravioDownloadForwardTaskDao evravioDownloadForwardTaskDao;

    @Override
    public com.lanmerex.evravio.forward.EvravioDownloadForwardTaskDao evravioDownloadForwardTaskDao() {
        if (evravioDownloadForwardTaskDao == null) {
            synchronized (this) {
                if (evravioDownloadForwardTaskDao == null) {
                    evravioDownloadForwardTaskDao = new com.lanmerex.evravio.forward.EvravioDownloadForwardTaskDao_Impl(this);
                }
            }
        }
        return evravioDownloadForwardTaskDao;
    }
}
