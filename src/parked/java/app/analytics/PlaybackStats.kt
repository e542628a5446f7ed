/*
 * Gathers playback statistics for distinct viewed messages over two timed spans. setActive(false)
 * stamps startTime, and setActive(true) starts an IO coroutine that measures the time since then.
 * That coroutine counts video sources plus channels, classifies the network, counts the collected
 * message keys, and then clears keys and timer. reportSessionEnd measures from markSessionStart
 * and also clears the keys. The remaining reports map settings and flags to fixed numeric codes.
 */
package app.analytics

import app.chatselect.ChatSelectStore
import app.chatselect.RemoteGroupSelectSettingRepository
import app.network.NetworkMonitor
import app.schedule.SettingsProvider
import app.schedule.TrackNode
import app.video.VideoListSource
import app.video.VideoStore
import com.lanmerex.video.VideoSettingFragment
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.telegram.messenger.MessageObject
import java.util.LinkedHashMap

object PlaybackStats {
    /**
     * Stops duration reports from overlapping; it is set under a lock on this object and cleared
     * without one.
     */
    @Volatile
    private var isReporting = false
    /**
     * A value of -1 means no span is open; markStart sets it and each finished duration report
     * resets it.
     */
    @Volatile
    private var startTime = -1L
    private var sessionStart = -1L
    /**
     * Keys have the form channelId_id, so a message seen twice counts once; every use of the set
     * locks the set itself.
     */
    private val messageKeys = HashSet<String>()
    /**
     * Lazy, so the sources are only built when the first duration report needs them.
     */
    private val firstStatsLazy = lazy { createVideoListSource() }
    private val secondStatsLazy = lazy { createVideoStore() }

    private val firstStats: VideoListSource
        get() = firstStatsLazy.value

    private val secondStats: VideoStore
        get() = secondStatsLazy.value

    private fun createVideoListSource(): VideoListSource {
        return VideoListSource()
    }

    private fun createVideoStore(): VideoStore {
        return VideoStore()
    }

    private fun resetState() {
        messageKeys.clear()
        startTime = -1L
    }

    fun addMessageKey(messageObject: MessageObject?) {
        if (messageObject == null) return
        synchronized(messageKeys) {
            messageKeys.add("${messageObject.channelId}_${messageObject.id}")
        }
    }

    fun markSessionStart() {
        sessionStart = System.currentTimeMillis()
    }

    fun onStart() {
        // empty
    }

    fun onStop() {
        // empty
    }

    fun reportVideoInfo(i: Int) {
        val map = LinkedHashMap<String, Int>()
        // The first matching flag wins: if flags 2 and 4 both match, the code is 100103, and if
        // none match it is 100101.
        val value = if (TrackNode.hasFlag(SettingsProvider.getInstance(), i, 1)) 100102
        else if (TrackNode.hasFlag(SettingsProvider.getInstance(), i, 2)) 100103
        else if (TrackNode.hasFlag(SettingsProvider.getInstance(), i, 4)) 100104
        else 100101

        val value2 = if (TrackNode.hasFlag(SettingsProvider.getInstance(), i, 64)) 100106
        else if (TrackNode.hasFlag(SettingsProvider.getInstance(), i, 128)) 100107
        else 100105

        val value3 = if (TrackNode.hasFlag(SettingsProvider.getInstance(), i, 256)) 100108
        else 100109

        map["duration"] = value
        map["aspect"] = value2
        map["size"] = value3
    }

    /**
     * The reported duration covers the time from the last inactive call to this active call.
     */
    fun setActive(active: Boolean) {
        if (active) {
            launchReport()
        } else {
            markStart()
        }
    }

    fun reportGroupSelect(
        groupSelectSettingRepository: ChatSelectStore,
        remoteGroupSelectSettingRepository: RemoteGroupSelectSettingRepository
    ) {
        val map = LinkedHashMap<String, Any>()
        val selfOwnAmount = groupSelectSettingRepository.getSelfOwnAmount()
        val recommendAmount = remoteGroupSelectSettingRepository.getRecommendAmount()
        val isAllSelected = groupSelectSettingRepository.isAllSelected()
        val isAllRecommended = remoteGroupSelectSettingRepository.isAllRecommended()

        map["self_own_amount"] = selfOwnAmount
        map["recommend_amount"] = recommendAmount
        map["all_self_own"] = if (isAllSelected) 100301 else 100302
        map["all_recommend"] = if (isAllRecommended) 100303 else 100304
    }

    fun reportVideoSetting() {
        val map = LinkedHashMap<String, Int>()
        val settings = VideoSettingFragment
        map["disable"] = if (settings.isDisableEnabled) 100201 else 100202
        map["load"] = if (settings.isLoadEnabled) 100203 else 100204
    }

    private fun markStart() {
        startTime = System.currentTimeMillis()
    }

    @OptIn(DelicateCoroutinesApi::class)
    private fun launchReport() {
        GlobalScope.launch(Dispatchers.IO) {
            sendDurationReport()
        }
    }

    private suspend fun sendDurationReport() {
        // Skip if a report is already running
        synchronized(this) {
            // A second call that arrives while a report is running returns here and sends nothing.
            if (isReporting) return

            isReporting = true
        }
        // No span was started, so the guard is cleared so that a later report can still run.
        if (startTime == -1L) {
            isReporting = false
            return
        }

        val endTime = System.currentTimeMillis()
        // For example, startTime 10000 and endTime 25000 give a duration of 15000 ms.
        val duration = endTime - startTime

        val map = LinkedHashMap<String, Any>()
        map["duration"] = duration

        val sources = secondStats.getVideos()
        val channels = firstStats.loadSources()
        map["source_amount"] = sources.size + channels.size

        // Mobile is checked first; if neither mobile nor wifi is detected, the code is 100503.
        map["network"] = if (NetworkMonitor.isMobileNetwork()) 100502 else if (NetworkMonitor.isWifiNetwork()) 100501 else 100503
        // The count is read and the set cleared under one lock, so a key added at the same moment
        // is not lost uncounted.
        synchronized(messageKeys) {
            map["amount"] = messageKeys.size

            resetState()
        }
        isReporting = false
    }

    fun reportSessionEnd() {
        val endTime = System.currentTimeMillis()
        val map = LinkedHashMap<String, Any>()
        // Without an earlier markSessionStart, sessionStart is -1, so the value is the current
        // epoch time plus one millisecond.
        map["duration"] = endTime - sessionStart
        synchronized(messageKeys) {
            map["amount"] = messageKeys.size
            // This also empties the set that the next duration report counts.
            messageKeys.clear()
        }
        sessionStart = -1L
    }
}
