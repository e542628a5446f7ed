/*
 * Builds the recommended video feed from stored FeedVideoData. Channel IDs come from the hole
 * syncer and the recommend loader's cache, a repository query filters videos by the user's filter
 * flags, and the results are spread across channels, shuffled and turned into ForwardMessageObject
 * items. processVideoBatches splits a fetch depth between the remote loader and the local hole
 * fetch. The three sources are created lazily on first use and shared by every method.
 */
package app.cache.settings

import app.cache.format.MessageByteConverter
import app.disk.api.toMessageHolder
import app.feed.data.FeedVideoRepository
import app.feed.recommend.RecommendVideoLoader
import app.feed.recommend.VideoHoleSyncer
import app.tabs.ForwardMessageObject
import app.videofilter.VideoFilterStore
import app.videofilter.getMuteDuration
import app.videofilter.hasFlag
import com.lanmerex.feed.FeedVideoData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lanmerex.prefs.LanmerexPrefs

/**
 * The given scope only hosts the one-time size backfill launched by loadVideoMessages.
 */
class VideoFeedRepository(private val scope: CoroutineScope) {

    private val localSourceLazy = lazy { createLocalSource() }
    private val remoteSourceLazy = lazy { createRemoteSource() }
    private val helperLazy = lazy { createHelper() }

    companion object {
        private fun createLocalSource() = VideoHoleSyncer()
        private fun createRemoteSource() = RecommendVideoLoader()
        private fun createHelper() = FeedVideoRepository()
    }

    /**
     * Caps how many videos each channel contributes, so that one busy channel cannot fill the
     * whole feed.
     */
    fun distributeByChannel(list: List<FeedVideoData>, count: Int): List<FeedVideoData> {
        // A LinkedHashMap keeps channels in first-seen order, and that order decides which
        // channels get the extra items.
        val channelIds = LinkedHashMap<Long, MutableList<FeedVideoData>>()
        list.forEach { item ->
            val key = item.channelId
            channelIds.getOrPut(key) { mutableListOf() }
            channelIds[key]!!.add(item)
        }
        val message = mutableListOf<FeedVideoData>()
        val channelCount = channelIds.size
        // The list must be non-empty, because the share is divided by the channel count. For
        // example, a count of 100 over 3 channels gives a base of 33 and a remainder of 1, so the
        // first channel takes up to 34 and the others take up to 33 each.
        var base = count / channelCount
        var remainder = count % channelCount
        channelIds.forEach { (_, entries) ->
            val i = if (remainder > 0) {
                base + 1
            } else {
                base
            }
            // A channel with fewer entries than its share gives fewer items, and the unused share
            // is not passed on, so the result can be shorter than the count.
            message.addAll(entries.take(i))
            remainder--
        }
        return message
    }

    suspend fun refreshVideos(): List<ForwardMessageObject> {
        val channelIds = loadSyncIds()
        val count = helperLazy.value.countVideosByChannels(channelIds)
        // A feed is only returned once the synced channels hold at least 10 videos in total.
        if (count < 10) {
            return emptyList()
        }
        return loadVideoMessages(includeHidden = true)
    }

    suspend fun loadSyncIds(): MutableList<Long> {
        // Tracked channel IDs
        val channelIds = localSourceLazy.value.queryMediaIds().toMutableList()

        // Cached channel IDs are added negated
        val emptyChannelIds = remoteSourceLazy.value.getCachedChannelIds()
        channelIds.addAll(emptyChannelIds.map { - it })

        return channelIds
    }

    suspend fun processVideoBatches(limit: Int = 7, depth: Int = 4) {
        // A failure in either fetch is printed and swallowed, so a remote failure also skips the
        // local fetch.
        runCatching {
            val remoteSource = remoteSourceLazy.value
            val localSource = localSourceLazy.value

            val emptyIds = remoteSource.loadEmptyList()
            if (emptyIds.isNotEmpty()) {
                val trackedIds = localSource.queryMediaIds()

                // distribute loads
                val remoteCount = if (!trackedIds.isEmpty()) {
                        (depth / 2).coerceAtMost(emptyIds.size)
                } else {
                    depth
                }
                remoteSource.loadRecommendVideos(count = limit, depth = remoteCount)

                // Local fetch fills the remaining depth
                if (!trackedIds.isNullOrEmpty()) {
                    // The holeCount is never below 1, so the local fetch still runs when the depth
                    // is 0.
                    val holeCount = maxOf(1, depth - remoteCount)
                    localSource.fetchHoleVideos(limit = limit, holeCount = holeCount)
                }
            } else {
                // Nothing to fetch remotely, only the local sync runs
                val trackedIds = localSource.queryMediaIds()
                if (!trackedIds.isNullOrEmpty()) {
                    localSource.fetchHoleVideos(limit = limit, holeCount = depth)
                }
            }
        }.onFailure { it.printStackTrace() }
    }

    suspend fun loadVideoMessages(limit: Int = 50, time: Int? = null, includeHidden: Boolean = false): List<ForwardMessageObject> {
        val channelIds = loadSyncIds()
        // The default cutoff is the current time in epoch seconds.
        val now = time ?: System.currentTimeMillis().div(1000).toInt()

        val store = VideoFilterStore.get()
        val filterValue = store.filterValue

        val muteDuration = VideoFilterStore.get().getMuteDuration()
        val minDuration = muteDuration.first
        val maxDuration = muteDuration.second

        // Flag 64 is checked first, so it wins over 128 when both are set.
        val muted: Boolean? =
            if (VideoFilterStore.get().hasFlag(filterValue, 64)) false
            else if (VideoFilterStore.get().hasFlag(filterValue, 128)) true
            else null
        val hasFilterSize = VideoFilterStore.get().hasFlag(filterValue, 256)

        var list = helperLazy.value.queryFilteredVideos(
            channelIds = channelIds,
            timeBefore = now,
            muted = muted,
            includeHidden = includeHidden,
            minDuration.toInt(),
            maxDuration.toInt(),
            hasFilterSize,
            count = 100
        )

        // Apply 1GB size filter if not yet synced and flag is enabled
        val isSyncVideoSize = LanmerexPrefs.getPreferences().getBoolean("is_sync_video_size", false)
        if (!isSyncVideoSize && hasFilterSize) {
            // The limit is 1,048,576,000 bytes. It applies only until the stored sizes have been
            // backfilled.
            list = list.filter { it.size <= 1024 * 1024 * 1000 }
        }

        if (list.isNotEmpty()) {
            // The channel spread runs before the shuffle, so no single channel can take all of the
            // limit.
            val distributed = distributeByChannel(list, 100)
            list = distributed.shuffled().take(limit)
        }
        val message = mutableListOf<ForwardMessageObject>()
        list.forEach { entry ->
            val fileOwner =
                entry.messageData
                    ?.let { MessageByteConverter.toFileOwner(it) }
                    ?.toMessageHolder()

            // Entries with no messageData, or whose conversion yields null, are dropped, so the
            // result can be shorter than the limit.
            if (fileOwner != null) {
                message.add(fileOwner)
            }
        }

        if (!isSyncVideoSize) {
            // Each stored video's size is copied from its document, or set to 0 when there is
            // none.
            scope.launch(Dispatchers.IO) {
                val all = helperLazy.value.getAllVideos()
                val updated = all.map { v ->
                    val size = v.messageObject?.document?.size ?: 0L
                    v.copy(size = size)
                }
                helperLazy.value.saveVideos(updated)
                // The flag is set only after the save succeeds, so a failed backfill runs again on
                // the next call.
                LanmerexPrefs.getPreferences().edit().putBoolean("is_sync_video_size", true).apply()
            }
        }

        return message
    }
}
