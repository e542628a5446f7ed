package com.lanmerex.channel;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.lanmerex.download.DownloadInfo;
import com.lanmerex.download.DownloadInfoDao;
import com.lanmerex.recent.entity.RecentDialogInfo;
import com.lanmerex.recent.entity.RecentDialogInfoDao;
import com.lanmerex.recentplay.RecentPlayInfo;
import com.lanmerex.recentplay.RecentPlayInfoDao;

/**
 * The app's own per-account database (timeline_data_&lt;user id&gt;, opened by TimelineDatabaseHolder):
 * the download queue and saved files, play history and recent dialogs. TimelineDatabase_Impl is
 * what Room would generate for it; its schema is version 10 (see app.db.migration).
 */
@Database(entities = {DownloadInfo.class, RecentPlayInfo.class, RecentDialogInfo.class,
        com.lanmerex.feed.FeedVideoData.class, com.lanmerex.feed.FeedVideoHold.class}, version = 10)
public abstract class TimelineDatabase extends RoomDatabase {

    public abstract DownloadInfoDao downloadInfoDao();

    public abstract RecentPlayInfoDao recentPlayInfoDao();

    public abstract RecentDialogInfoDao recentDialogInfoDao();

    /** The article-translation text cache (text_records). */
    public abstract org.telegram.messenger.webpage.TextDao textDao();

    /** How much of each timeline channel's history is cached (channel_messages). */
    public abstract LocalChannelMsgDao localChannelMsgDao();

    /** The channels chosen for the timeline (channels_setting). */
    public abstract ChannelDao channelDao();

    /** The playlists' cached tracks and their messages (music_info, message). */
    public abstract com.lanmerex.music.dao.MusicInfoDao musicDao();

    /** The account's local key-value settings (user_local_setting), e.g. "select_group" and "flow_dialogs". */
    public abstract com.lanmerex.config.dao.UserDataDao userLocalConfigDao();

    /** The video feed's videos of the chosen groups (feed_video_data). */
    public abstract com.lanmerex.feed.FeedVideoDao feedVideoDao();

    /** How far each group's videos were synced into the feed (feed_video_hold). */
    public abstract com.lanmerex.feed.FeedVideoHoldDao feedVideoHoldDao();

    /** The queued download-then-forward tasks of app.evravio.forward. */
    public abstract com.lanmerex.evravio.forward.EvravioDownloadForwardTaskDao evravioDownloadForwardTaskDao();
}
