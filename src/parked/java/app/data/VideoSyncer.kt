/*
 * VideoSyncer pulls stored video records from a sync repository and turns them into message
 * objects, and balances trimming of pending videos against fetching new batches. fetchIds builds
 * the id list that every repository query receives: source ids plus negated store ids.
 * loadVideoMessages reads settings flags to build the query, filters the results by size, spreads
 * picks across channels, shuffles them, and maps each to a message. Until the "is_sync_video_size"
 * preference is set, each call also launches a background pass that copies document sizes into the
 * stored videos and then sets that preference.
 */
package app.data

import androidx.core.content.edit
import app.download.cache.MessageSerializer
import app.message.media.toMessageRecord
import app.prefs.PpPreferences
import app.schedule.SettingsProvider
import app.schedule.TrackNode
import app.sync.SyncRepository
import app.tabs.LinkedMessageObject
import app.video.VideoListSource
import app.video.VideoStore
import com.lanmerex.feed.FeedVideoData
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.max

class VideoSyncer(
    private val externalScope: CoroutineScope
) {

    private val videoSource: VideoListSource by lazy { VideoListSource() }
    private val videoStore: VideoStore by lazy { VideoStore() }
    private val syncRepository: SyncRepository by lazy { SyncRepository() }

    private suspend fun fetchIds(): List<Long> {
        val pending = videoSource.fetchVideoIds().toMutableList()
        val stored = videoStore.getStoredIds()
        // Stored ids are appended negated, so 42 becomes -42, and one list carries both sets with
        // the sign marking which ones came from the store.
        val minus = stored.map { id -> -id }
        pending.addAll(minus)
        return pending
    }

    /**
     * 消耗待拉取视频。
     */
    suspend fun processVideoBatch(keep: Int = 7, max: Int = 4) {
        try {
            val pendingIds = videoStore.getPendingIds()
            val syncedIds = videoSource.fetchVideoIds()

            if (pendingIds.isNotEmpty()) {
                // With the default max 4 and no synced ids, all 4 pending are trimmed. With synced
                // ids and 1 pending, 1 is trimmed and 3 are fetched; with 5 pending, 2 are trimmed
                // and 2 are fetched.
                val consumeCount = if (syncedIds.isEmpty()) {
                    max
                } else {
                    (max / 2).coerceAtMost(pendingIds.size)
                }

                videoStore.trim(keep, consumeCount)

                if (syncedIds.isNotEmpty()) {
                    // max(1, …) keeps at least one fetch even when consumeCount reaches max.
                    videoSource.fetchBatch(keep, max(1, max - consumeCount))
                }
            } else if (syncedIds.isNotEmpty()) {
                videoSource.fetchBatch(keep, max)
            }
        } catch (e: Throwable) {
            // Cancellation is rethrown so the caller's coroutine still cancels; any other failure
            // is only printed, and the batch is dropped.
            if (e is CancellationException) throw e
            e.printStackTrace()
        }
    }

    /**
     * 已同步视频不少于 10 条时加载视频消息，否则返回空列表。
     */
    suspend fun syncVideosIfNeeded(): List<LinkedMessageObject> {
        val existingIds = fetchIds()
        val existedCount = syncRepository.countVideos(existingIds)
        if (existedCount < 10) return emptyList()

        // Below 10 matching videos nothing is loaded. Above that, the call returns up to 50
        // messages and passes hasReaded as true.
        return loadVideoMessages(count = 50, hasReaded = true)
    }

    /**
     * 拉取视频消息并转换为 [LinkedMessageObject]。
     */
    suspend fun loadVideoMessages(
        count: Int = 50,
        fromDate: Int? = null,
        hasReaded: Boolean = false,
    ): List<LinkedMessageObject> {
        val existingIds = fetchIds()
        // Dates are Unix seconds, and a null fromDate means now.
        val fetchDate = fromDate ?: (System.currentTimeMillis() / 1000).toInt()
        val flags = SettingsProvider.settings().flags()
        val timeRange = TrackNode.delayRangeOf(SettingsProvider.settings())
        // Bit 6 wins over bit 7 when both are set, and null means neither is set.
        val isMixed: Boolean? = when {
            TrackNode.hasFlag(SettingsProvider.settings(), flags, 1 shl 6) -> false
            TrackNode.hasFlag(SettingsProvider.settings(), flags, 1 shl 7) -> true
            else -> null
        }
        val isLimitSize = TrackNode.hasFlag(SettingsProvider.settings(), flags, 1 shl 8)

        val videos = syncRepository.syncVideos(
            existingIds,
            fetchDate,
            isMixed,
            hasReaded,
            timeRange.first,
            timeRange.second,
            isLimitSize,
            100
        )

        val isPickupSize = PpPreferences
            .prefs()
            .getBoolean("is_sync_video_size", false)

        // The 1000 MiB cap (1,048,576,000 bytes) is applied here only while sizes are not yet
        // backfilled. After the preference is set, the list passes through unchanged.
        val filteredVideos = if (!isPickupSize && isLimitSize) {
            videos.filter { it.size <= 1000L * 1024 * 1024 }
        } else {
            videos
        }

        // pickupChannel divides by the number of channels, so an empty list must skip it to avoid
        // dividing by zero.
        val pickedVideos = if (filteredVideos.isNotEmpty()) {
            filteredVideos.pickupChannel(100)
                .shuffled()
                .take(count)
        } else filteredVideos

        val result = pickedVideos.mapNotNull { video ->
            video.messageData
                ?.let { MessageSerializer.toFileOwner(it) }
                ?.toMessageRecord()
        }

        if (!isPickupSize) {
            // This runs on externalScope, so it continues after this call returns and the result
            // does not wait for it. A video without a document gets size 0.
            externalScope.launch(Dispatchers.IO) {
                val allVideo = syncRepository.getAllVideos()
                val updateData = allVideo.map {
                    return@map it
                        .copy(
                            size = it.messageObject?.document?.size ?: 0L
                        )
                }
                syncRepository.updateVideos(updateData)
                PpPreferences.prefs().edit { putBoolean("is_sync_video_size", true) }
            }
        }

        return result
    }

    // Spreads count evenly over the channels; the first count % channels groups get one extra.
    private fun List<FeedVideoData>.pickupChannel(count: Int): List<FeedVideoData> {
        val groups = this.groupBy { it.channelId }
        // For example, 100 over 3 channels gives 33 each with remaining 1, so the first channel
        // takes 34. A channel with fewer videos gives all it has, so the total can fall short of
        // count.
        val disposeCount = count / groups.size
        var remaining = count % groups.size
        val result = ArrayList<FeedVideoData>()
        for ((_, group) in groups) {
            result.addAll(group.take(if (remaining > 0) disposeCount + 1 else disposeCount))
            remaining--
        }
        return result
    }

    companion object
}
