/*
 * Gathers video-feed statistics in a singleton: keys of shown messages, a play start time, a view
 * start time, and maps of numeric action codes for quality filters, group selection and cache
 * settings. Playback timing runs trackPlaybackState(false), which stamps the start, then
 * trackPlaybackState(true), which reports on an IO coroutine. That report then resets the seen
 * keys and the start time. A view session needs markViewStart before reportViewEnd, which also
 * clears the seen keys.
 */
package app.analytics4

import app.explore2.ChatSelectManager
import app.explore2.SessionSelectManager
import app.feed.recommend.RecommendVideoLoader
import app.feed.recommend.VideoHoleSyncer
import network.NetworkStateManager as NetworkHelper
import app.videofilter.VideoFilterStore
import app.videofilter.hasFlag
import com.lanmerex.video.VideoSettingFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.telegram.messenger.MessageObject
import java.util.Collections

/**
 * 负责视频相关埋点上报。
 */
object StatsReporter {

	// 标记是否正在执行上报流程，避免并发
	@Volatile
	private var isReporting = false
	// 记录开始播放的系统时间戳
	@Volatile
	private var playStartTime: Long = -1L
	// 记录当前会话的开始时间
	private var viewStartTime: Long = -1L
	// 存储本轮播放已经展示过的消息标识
	private val seenMessageKeys: MutableSet<String> = Collections.synchronizedSet(hashSetOf<String>())

	/**
	 * Both loaders are created on first use, from the report coroutine.
	 */
	private val statsRepository by lazy { createStatsRepository() }

	private val settingsRepository by lazy { createSettingsRepository() }

	private fun createStatsRepository(): RecommendVideoLoader = RecommendVideoLoader()

	private fun createSettingsRepository(): VideoHoleSyncer = VideoHoleSyncer()

	fun clearSeen() {
		seenMessageKeys.clear()
		playStartTime = -1L
	}

	/**
	 * 追加一条已展示的消息，自动拼接 channelId 和 messageId。
	 */
	fun recordMessage(message: MessageObject?) {
		message ?: return
		// Keys join channelId and id, so the same message recorded twice counts once; message 7 in
		// channel 5 gives 5_7.
		val key = "${message.channelId}_${message.id}"
		seenMessageKeys.add(key)
	}

	fun markViewStart() {
		viewStartTime = System.currentTimeMillis()
	}

	fun onStop() {}

	fun onResume() {}

	fun reportVideoQuality(bitmap: Int) {
		// Flags are tested in order and the first match wins: a bitmap with flags 1 and 4 set
		// yields 100102.
		val durationAction = when {
			VideoFilterStore.getInstance().hasFlag(bitmap, 1) -> 100102
			VideoFilterStore.getInstance().hasFlag(bitmap, 2) -> 100103
			VideoFilterStore.getInstance().hasFlag(bitmap, 4) -> 100104
			else -> 100101
		}
		val aspectAction = when {
			VideoFilterStore.getInstance().hasFlag(bitmap, 64) -> 100106
			VideoFilterStore.getInstance().hasFlag(bitmap, 128) -> 100107
			else -> 100105
		}
		// Flag 256 gives 100108; its absence gives 100109.
		val sizeAction = if (VideoFilterStore.getInstance().hasFlag(bitmap, 256)) 100108 else 100109
		val payload: Map<String, Int> = mapOf(
			"duration" to durationAction,
			"aspect" to aspectAction,
			"size" to sizeAction,
		)
	}

	fun trackPlaybackState(isPlaying: Boolean) {
		if (isPlaying) {
			launchPlaybackReport()
		} else {
			markPlayStart()
		}
	}

	fun reportGroupSelectSettings(
		groupSelectSettingRepository: ChatSelectManager,
		remoteGroupSelectSettingRepository: SessionSelectManager,
	) {
		val selfCount = groupSelectSettingRepository.getSelectedCount()
		val recommendCount = remoteGroupSelectSettingRepository.getSelectedCount()
		val allSelf = groupSelectSettingRepository.hasAllSelected()
		val allRecommend = remoteGroupSelectSettingRepository.isAllSelected()

		val payload: Map<String, Int> = mapOf(
			"self_own_amount" to selfCount,
			"recommend_amount" to recommendCount,
			"all_self_own" to if (allSelf) 100301 else 100302,
			"all_recommend" to if (allRecommend) 100303 else 100304,
		)
	}

	fun reportCacheSettings() {
		val settings = VideoSettingFragment.Companion
		val payload = mapOf(
			"disable" to if (settings.isFlowVideoHeader()) 100201 else 100202,
			"load" to if (settings.isVideoHeader()) 100203 else 100204
		)
	}

	fun markPlayStart() {
		playStartTime = System.currentTimeMillis()
	}

	// 在后台协程中触发统计上报
	fun launchPlaybackReport() {
		GlobalScope.launch(Dispatchers.IO) {
			reportStatsSuspend()
		}
	}

	private suspend fun reportStatsSuspend() {
		// A report that starts while another is running returns at once; the flag is reset on
		// every exit path below.
		synchronized(this) {
			if (isReporting) {
				return
			}
			isReporting = true
		}

		// -1 means no start was marked since the last reset, so nothing is measured.
		if (playStartTime == -1L) {
			isReporting = false
			return
		}
		val duration = System.currentTimeMillis() - playStartTime

		val payload = buildMap {
			put("duration", duration)
			val emptySourceAmount = statsRepository.loadEmptyList()
			val holeSourceAmount = settingsRepository.loadHoles()
			// Counts from both loaders are summed; for example, 3 empty and 2 hole entries give 5.
			put("source_amount", emptySourceAmount.size + holeSourceAmount.size)
			put(
				"network",
				when {
					NetworkHelper.isWifi() -> 100502
					NetworkHelper.isMobile() -> 100501
					else -> 100503
				}
			)
			put("amount", seenMessageKeys.size)
		}
		// Resetting playStartTime here means the next report needs a fresh markPlayStart.
		clearSeen()
		isReporting = false
	}

	// 上报视频流会话结束事件。
	fun reportViewEnd() {
		// Duration is measured from the last markViewStart.
		val durationMs = System.currentTimeMillis() - viewStartTime
		val payload: Map<String, Any> = mapOf(
			"duration" to durationMs,
			"amount" to seenMessageKeys.size,
		)
		seenMessageKeys.clear()
		viewStartTime = -1L
	}

}
