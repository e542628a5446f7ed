/*
 * Copies newly cached video messages from selected channels out of the local message database into
 * the feed video repository. syncHoles reads hole rows for the selected channels from
 * media_holes_v2, keeps a random subset, and for each calls searchMessages and then syncHole.
 * syncHole compares the stored FeedVideoHold end with the newest local mid, reads the media rows
 * in between and saves both the advanced hold and the video file infos. If no usable holes exist,
 * five random channels are synced directly from mid 0. Holes are handled one after another, with a
 * 500 ms pause between them.
 */
package app.feed.recommend

import app.cache.settings.ChannelSelectCaches
import app.disk.api.messagesStorage
import app.disk.api.toFeedVideoData
import app.disk.api.toMessageHolder
import app.explore.callback.MessageSearcher
import app.feed.data.FeedVideoRepository
import com.lanmerex.explore.bean.MessageHole
import com.lanmerex.feed.FeedVideoHold
import com.lanmerex.tlog.TLog
import org.telegram.messenger.DialogObject
import org.telegram.tgnet.TLRPC
import app.tabs.ForwardMessageObject
import kotlinx.coroutines.delay
import java.util.Locale

internal class VideoHoleSyncer {

    /**
     * Created on first use, through getVideoFetcher.
     */
    @get:JvmName("videoFetcherLazy")
    private val videoFetcher by lazy { MessageSearcher() }

    @get:JvmName("holeSyncerLazy")
    private val holeSyncer by lazy {
        FeedVideoRepository()
    }

    fun getHoleSyncer(): FeedVideoRepository{
        return holeSyncer
    }

    fun getVideoFetcher(): MessageSearcher{
        return videoFetcher
    }

    private val holeQuery =
        "SELECT m.uid, m.type, m.start, m.end FROM media_holes_v2 as m"

    private val mediaQuery =
        "SELECT m.data, m.mid, m.date, r.random_id, m.uid, m.type FROM media_v4 as m LEFT JOIN randoms_v2 as r ON r.mid = m.mid AND r.uid = m.uid WHERE m.uid = %d AND m.mid >= %d AND m.mid <= %d AND type = %d ORDER BY m.mid DESC"

    private val latestMidQuery =
        "SELECT m.mid, m.uid FROM media_v4 as m LEFT JOIN randoms_v2 as r ON r.mid = m.mid AND r.uid = m.uid WHERE m.uid = %d ORDER BY m.mid DESC LIMIT 1"

    /**
     * size caps how many holes one call handles, and shuffling picks a different subset each time.
     * A hole is kept only if start differs from end and end is at least 1: (uid, 10, 10) is
     * dropped and (uid, 0, 120) is kept.
     */
    suspend fun syncHoles(type: Int, size: Int) {
        val channels = loadChannels()
        if (channels.isEmpty()) return
        val holeList = queryHoles(channels, type)
        val filterNotNull = holeList.filter { it.start != it.end && it.end >= 1 }
        if (filterNotNull.isNotEmpty()) {
            TLog.d("myl", "holeList size:" + filterNotNull.size)
            filterNotNull.shuffled().take(size)
                .forEach {
                    // Runs for the same uid and hole end just before syncHole reads the local
                    // tables, with 50 passed as the count.
                    getVideoFetcher().searchMessage(it.uid, 50, it.end, 0, type, 0)
                    syncHole(it)
                    delay(500)
                }
        } else {
            // Fallback when no hole qualifies, so selected channels still get synced.
            syncUids(channels)
            TLog.d("myl", "holeList is empty channelList size:" + channels.size)
        }
    }

    suspend fun syncUids(uids: HashSet<Long>) {
        uids.shuffled().take(5).forEach {
            // Negates the id to match hole uids, because queryHoles matches -m.uid against the
            // saved channels. With end 0, reading starts at mid 0 unless a stored hold has a
            // larger end.
            syncHole(MessageHole(-it, 0, 0))
        }
    }

    suspend fun syncHole(hole: MessageHole) {
        val uid = hole.uid
        val holeEnd = hole.end

        val feedVideoHold = getHoleSyncer().getVideoHold(uid)

        // A uid with no media rows gives null and ends the sync here, and nothing is saved.
        val maxMid = queryMaxMid(uid)?: return
        // Example: hole end 100, stored end 150, max mid 200 gives resolvedEnd 150, so rows 150 to
        // 200 are read and the hold is saved with end 200. If max mid were 150, the method would
        // return before saving anything.
        val resolvedEnd = if (feedVideoHold != null) maxOf(holeEnd, feedVideoHold.end) else holeEnd
        TLog.d("myl", "feedVideoHold:" + feedVideoHold + " maxMid:" + maxMid + " localEnd:" + resolvedEnd)
        if (maxMid <= resolvedEnd) return

        // The type argument is left out, so only rows of media type 0 are read. Both bounds are
        // inclusive, so the row at resolvedEnd is read again.
        val messageObjects = fetchVideos(uid, resolvedEnd, maxMid)
        val newHold = feedVideoHold?.copy(end = maxMid.toInt())
            ?: FeedVideoHold(uid, holeEnd, maxMid.toInt())
        getHoleSyncer().saveVideoHold(newHold)
        val filtered = messageObjects
            .filter {
                // Keeps videos only and drops round videos.
                it.isVideo && !it.isRoundVideo
            }
            .map {
                it.toFeedVideoData()
            }
        getHoleSyncer().saveVideos(filtered)
        TLog.d("myl", "sync videoList data size:" + filtered.size)
    }

    /**
     * If the cache is empty, waits 200 ms and reads it once more. The result can still be empty.
     */
    private suspend fun loadChannels(): HashSet<Long> {
        val cacheChannels = ChannelSelectCaches
            .getChannelCache().copySelectedIds()

        if (cacheChannels.isNotEmpty()) return cacheChannels

        delay(200)

        return ChannelSelectCaches
            .getChannelCache()
            .copySelectedIds()
    }

    /**
     * Expects a non-empty set, because an empty one would build an empty IN list. syncHoles
     * returns early before that can happen. Rows come back with the highest end first, and a row
     * that fails to read goes to checkSQLException and is skipped.
     */
    private fun queryHoles(savedChannels: HashSet<Long>, type: Int): List<MessageHole> {
        val list: MutableList<MessageHole> = ArrayList()
        val cursor = messagesStorage.getDatabase().queryFinalized(
            String.format(
                Locale.US,
                "$holeQuery WHERE -m.uid IN (${savedChannels.joinToString(",")}) AND m.type = $type ORDER BY m.end DESC"
            )
        )
        while (cursor.next()) {
            try {
                val uid = cursor.longValue(0)
                val start = cursor.intValue(2)
                val end = cursor.intValue(3)

                list.add(MessageHole(uid, start, end))
            } catch (e: Exception) {
                messagesStorage.checkSQLException(e)
            }
        }
        cursor.dispose()
        return list
    }

    /**
     * Returns the highest mid cached for uid, or null if there are no rows.
     */
    private fun queryMaxMid(uid: Long): Int? {
        var result: Int? = null
        val cursor = messagesStorage.getDatabase().queryFinalized(
            String.format(
                Locale.US,
                "" + latestMidQuery,
                uid
            )
        )

        if (cursor.next()) {
            result = cursor.intValue(0)
        }
        cursor.dispose()
        return result
    }


    /**
     * Reads rows whose mid lies from start to end, newest first. Each data blob is deserialized
     * into a message, and its date, id and dialog id are restored from the row's columns. Rows
     * with null data are skipped.
     */
    private fun fetchVideos(
        uid: Long,
        start: Int,
        end: Int,
        type: Int = 0
    ): List<ForwardMessageObject> {
        val cursor =
            messagesStorage.getDatabase().queryFinalized(
                String.format(
                    Locale.US,
                    mediaQuery,
                    uid,
                    start,
                    end,
                    type
                )
            )
        val messageObjects = ArrayList<ForwardMessageObject>()

        cursor?.apply {
            while (next()) {
                val byteBufferValue = byteBufferValue(0)
                if (byteBufferValue != null) {
                    val message: TLRPC.Message? =
                        TLRPC.Message.TLdeserialize(
                            byteBufferValue,
                            byteBufferValue.readInt32(false),
                            false
                        )
                    byteBufferValue.reuse()
                    if (message == null) continue
                    message.date = intValue(2)
                    val messageId = longValue(1)
                    val dialogId = longValue(4)
                    message.dialog_id = dialogId
                    message.id = messageId.toInt()
                    // random_id is set only for encrypted dialogs, and only when the joined column
                    // is not null.
                    if (DialogObject.isEncryptedDialog(dialogId)) {
                        if (!isNull(3)) {
                            message.random_id = longValue(3)
                        }
                    }
                    messageObjects.add(message.toMessageHolder())
                }
            }
        }

        TLog.d("myl", "feedVideo size:" + messageObjects.size)

        cursor?.dispose()

        return messageObjects
    }

    /**
     * The selected channels' holes that syncHoles would work on (the same rule: start differs from
     * end and end is at least 1), for the feed's source count; empty when no channel is selected.
     */
    suspend fun loadHoles(type: Int = 0): List<MessageHole> {
        val channels = loadChannels()
        if (channels.isEmpty()) return emptyList()
        return queryHoles(channels, type).filter { it.start != it.end && it.end >= 1 }
    }
}
