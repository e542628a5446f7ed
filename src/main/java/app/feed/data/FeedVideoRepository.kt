/*
 * Wraps the feed video and video hold DAOs of the default timeline database in suspend calls for
 * paging, counting, saving and lookups. Each DAO is fetched through getters on every access, so
 * nothing is cached here and no setup order is needed. ensureVideoData upserts the row for a
 * message, reusing any stored row so its other fields survive, while marking it watched and
 * setting its size.
 */
package app.feed.data

import app.db.migration.TimelineDatabaseHolder
import app.disk.api.toFeedVideoData
import com.lanmerex.channel.TimelineDatabase
import com.lanmerex.feed.FeedVideoDao
import com.lanmerex.feed.FeedVideoData
import com.lanmerex.feed.FeedVideoHold
import com.lanmerex.feed.FeedVideoHoldDao
import org.telegram.messenger.MessageObject

/**
 * Feed video repository
 */
class FeedVideoRepository {
    
    /**
     * This getter reads the holder's current default database on each access instead of keeping a
     * reference.
     */
    val database: TimelineDatabase
        get() = TimelineDatabaseHolder.defaultDatabase
    
    val videoDao: FeedVideoDao
        get() = database.feedVideoDao()
    
    val videoHoldDao: FeedVideoHoldDao
        get() = database.feedVideoHoldDao()
    
    /**
     * Get filtered and sorted videos for feed
     * 
     * @param channelIds Selected channel IDs
     * @param order Sort order
     * @param isVertical Filter by vertical/horizontal video, null for all
     * @param limit Page size
     * @param step Offset for pagination
     */
    suspend fun queryFilteredVideos(
        channelIds: List<Long>,
        order: Int,
        isVertical: Boolean?,
        removeGroupedVideo: Boolean,
        step: Int,
        limit: Int,
        hasViewed: Boolean,
        minSize: Int
    ): List<FeedVideoData> {
        // A null isVertical picks the DAO query without an orientation filter. A true or false
        // value is passed to the filtered query.
        return if (isVertical != null) {
            videoDao.getFilteredVideos(
                channelIds,
                order,
                isVertical,
                removeGroupedVideo,
                step,
                limit,
                hasViewed,
                minSize
            )
        }else {
            videoDao.getFilteredVideosNoFilterVertical(
                channelIds,
                order,
                removeGroupedVideo,
                step,
                limit,
                hasViewed,
                minSize
            )
        }
    }
    
    /**
     * Get video count by channel IDs
     */
    suspend fun countVideosByChannels(channelIds: List<Long>): Int {
        return videoDao.getVideoCountByChannelIds(channelIds)
    }
    
    /**
     * Save videos to database
     */
    suspend fun saveVideos(videos: List<FeedVideoData>) {
        videoDao.insertAll(videos)
    }
    
    /**
     * Save a video hold to database
     *
     * @param videoData The video hold to save
     */
    suspend fun saveVideoHold(videoData: FeedVideoHold) {
        videoHoldDao.insertOrUpdate(videoData)
    }

    suspend fun getAllVideos() = videoDao.getAllWithSize0()

    suspend fun getVideoHold(id: Long): FeedVideoHold? {
        return videoHoldDao.queryVideoHold(id)
    }

    
    suspend fun ensureVideoData(messageObject: MessageObject) {
        //这是entity 也是 data，返回一个data。需要用entity的id修改内容。
        val existedDataEntity = videoDao.queryVideoItem(-messageObject.dialogId, messageObject.id)
        // A new row is built from the message only when none is stored, which keeps a saved row's
        // existing fields intact.
        val newData = existedDataEntity ?: messageObject.toFeedVideoData(true)
        // copy changes only these two fields. The size becomes 0 when the message has no document.
        val tempData = newData.copy(
            isWatched = true,
            size = messageObject.document?.size ?: 0L,
        )
        // The row is written back with insertOrUpdate whether it was found in the database or
        // newly built.
        videoDao.insertOrUpdate(tempData)
    }

    companion object
    
}
