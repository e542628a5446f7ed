/*
 * Room data access for the feed_video_data table: inserts, updates, deletes, counts and filtered
 * random picks of rows keyed by channelId and mid. Every method returns Object and takes a
 * trailing continuation parameter, typed with the row, list, count or Unit the call yields, so
 * the outcome arrives through that parameter rather than as a direct return. The filter queries
 * below depend on date, isWatched, isVertical, durations and size being filled in on the rows
 * written here.
 */
package com.lanmerex.feed;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

@Dao
public interface FeedVideoDao {
    // 插入单条记录
    @Insert
    Object insert(FeedVideoData feedVideo, Continuation<? super Unit> continuation);

    /**
     * Both this and insertOrUpdate use REPLACE, so a row whose key already exists is replaced
     * instead of the call failing, as the plain insert above does under Room's default ABORT
     * strategy.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Object insertAll(List<FeedVideoData> data, Continuation<? super Unit> continuation);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Object insertOrUpdate(FeedVideoData feedVideo, Continuation<? super Unit> continuation);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Object insertOrUpdateAll(List<FeedVideoData> data, Continuation<? super Unit> continuation);
    // 更新单条记录
    @Update
    Object updateFeedVideo(FeedVideoData feedVideo, Continuation<? super Unit> continuation);

    /**
     * Each given row is matched to a stored one by primary key; rows with no stored match are
     * skipped, not inserted.
     */
    @Update
    Object updateAll(List<FeedVideoData> feedVideos, Continuation<? super Unit> continuation);
    // 查询所有记录
    @Query("SELECT * FROM feed_video_data")
    Object getAll(Continuation<? super List<FeedVideoData>> continuation);

    @Query("DELETE FROM feed_video_data WHERE channelId = :groupId AND mid = :msgId")
    Object deleteVideoItem(long groupId, int msgId, Continuation<? super Unit> continuation);


    /**
     * Yields a single row for the channel and message pair; if several rows match, Room hands back
     * the first.
     */
    @Query("SELECT * FROM feed_video_data WHERE channelId = :groupId AND mid = :msgId")
    Object queryVideoItem(long groupId, int msgId, Continuation<? super FeedVideoData> continuation);

    @Query("SELECT * FROM feed_video_data WHERE channelId = :groupId AND mid IN (:msgIds)")
    Object queryVideoItems(long groupId, List<Integer> msgIds, Continuation<? super List<FeedVideoData>> continuation);

    @Query("SELECT COUNT(*) FROM feed_video_data")
    Object count(Continuation<? super Integer> continuation);


    @Query("SELECT COUNT(*) FROM feed_video_data WHERE channelId = :channelId")
    Object getVideoCountByChannelId(long channelId, Continuation<? super Integer> continuation);

    @Query("SELECT COUNT(*) FROM feed_video_data WHERE channelId IN (:channelList)")
    Object getVideoCountByChannelIds(List<Long> channelList, Continuation<? super Integer> continuation);

    @Query("SELECT * FROM feed_video_data WHERE size = 0")
    Object getAllWithSize0(Continuation<? super List<FeedVideoData>> continuation);

    /**
     * The earliest date comes from an ascending sort cut to one row.
     */
    @Query("SELECT date FROM feed_video_data ORDER BY date ASC LIMIT 1")
    Object getMinDate(Continuation<? super Integer> continuation);

    /**
     * The bound is strict: a watched row dated exactly maxDate is left out, unlike dateLimit in
     * the filter queries, which is inclusive.
     */
    @Query("SELECT * FROM feed_video_data WHERE isWatched = 1 AND date < :maxDate")
    Object getWatchedItems(int maxDate, Continuation<? super List<FeedVideoData>> continuation);


    @Query("SELECT * FROM feed_video_data WHERE isWatched = 1")
    Object getWatchedItems(Continuation<? super List<FeedVideoData>> continuation);

    /**
     * Returns a random sample of at most limit rows. The date bound and the duration range are
     * inclusive: for example, startTime 10 and endTime 60 keep durations of 10 and 60. When
     * filterLargeFiles is false, the size clause is true for every row; when it is true, rows
     * above the fixed size bound are dropped. Because of RANDOM() ordering, two calls with the
     * same arguments can return different rows.
     */
    @Query("SELECT * FROM feed_video_data WHERE " +
            "(channelId IN (:channelList)) AND " +
            "(date <= :dateLimit) AND " +
            "(isVertical = :isVertical) AND " +
            "isWatched = :isWatched AND " +
            "(durations >= :startTime AND durations <= :endTime) AND " +
            "(:filterLargeFiles = 0 OR size <= 524288000 * 2) " +
            "ORDER BY RANDOM() LIMIT :limit")
    Object getFilteredVideos(List<Long> channelList,
                             int dateLimit,
                             boolean isVertical,
                             boolean isWatched,
                             int startTime,
                             int endTime,
                             boolean filterLargeFiles,
                             int limit,
                             Continuation<? super List<FeedVideoData>> continuation);

    /**
     * Same as getFilteredVideos but with no isVertical clause, so rows of either orientation are
     * eligible.
     */
    @Query("SELECT * FROM feed_video_data WHERE " +
            "(channelId IN (:channelList)) AND " +
            "(date <= :dateLimit) AND " +
            "isWatched = :isWatched AND " +
            "(durations >= :startTime AND durations <= :endTime) AND " +
            "(:filterLargeFiles = 0 OR size <= 524288000 * 2) " +
            "ORDER BY RANDOM() LIMIT :limit")
    Object getFilteredVideosNoFilterVertical(List<Long> channelList,
                             int dateLimit,
                             boolean isWatched,
                             int startTime,
                             int endTime,
                             boolean filterLargeFiles,
                             int limit,
                             Continuation<? super List<FeedVideoData>> continuation);


}
