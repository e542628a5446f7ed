/*
 * Turns channel usernames into channel ids and requests video messages from a random subset of
 * those channels. Ids are cached in the video preferences, keyed by username. A cache miss, or an
 * id whose chat the messages controller doesn't know, triggers a lookup through the account's
 * username resolver, which a callback object bridges into a coroutine. Channels in a page are
 * handled one after another, since each id lookup may suspend.
 */
package app.feed.recommend

import com.lanmerex.tlog.TLog
import lanmerex.prefs.LanmerexPrefs as AppPrefs
import app.feed.data.FeedVideoRepository
import app.explore.callback.MessageSearcher
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import org.telegram.messenger.Utilities
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 推荐视频加载器
 */
class RecommendVideoLoader {

    val loader by lazy { MessageSearcher() }
    val repository by lazy { FeedVideoRepository() }

    /**
     * 根据用户名获取频道ID（优先读取缓存，找不到对应频道时重新解析）
     */
    suspend fun loadChannelId(it: String): Long {
        // 0 is both the default for a missing key and the value a failed resolve yields.
        var channelId = AppPrefs.videoPrefs().getLong(it, 0)
        if (channelId == 0L) {
            channelId = resolveUserId(it)
        }
        // Even a cached or freshly resolved id is resolved again when the controller has no chat
        // for it; this second result is returned unchecked.
        if (MessagesController.getInstance(UserConfig.selectedAccount).getChat(channelId) == null) {
            channelId = resolveUserId(it)
        }
        return channelId
    }

    /**
     * Usernames without a cached id are skipped rather than resolved.
     */
    suspend fun getCachedChannelIds() = loadEmptyList().mapNotNull {
        val channelId = AppPrefs.videoPrefs().getLong(it, 0)
        if (channelId != 0L) channelId else null
    }

    suspend fun loadEmptyList(): List<String> = emptyList()

    /**
     * 加载推荐频道的视频（分页）。
     */
    suspend fun loadRecommendVideos(
        page: Int,
        pageSize: Int
    ) {
        val channelStringList = loadEmptyList()
        if (channelStringList.isEmpty()) return
        // Example: with 10 usernames and pageSize 4, four random channels are loaded; page plays
        // no part in choosing them.
        channelStringList.shuffled().take(pageSize).forEach { element ->
            val channelId = loadChannelId(element)
            val feedVideoHold = repository.getVideoHold(channelId)
            TLog.d("myl", "RecommendVideoLoader channelId:$channelId feedVideoHold:$feedVideoHold")
            // When the channel has no stored hold, 0 is passed in place of its end.
            loader.loadVideoMessage(
                channelId,
                50,
                feedVideoHold?.end ?: 0,
                0,
                page
            )
        }
    }

    /**
     * 解析用户名获取频道ID（带缓存）
     */
    suspend fun resolveUserId(it: String): Long {
        return suspendCoroutine { cont ->
            val userResolver = MessagesController.getInstance(UserConfig.selectedAccount).userNameResolver
            userResolver.resolve(
                it,
                null
            ) { id -> ResolveCallback(it, this, cont).run(id ?: 0L) }
        }
    }

    private class ResolveCallback(
        private val key: String,
        private val loader: RecommendVideoLoader,
        private val cont: Continuation<Long>
    ) : Utilities.Callback<Long> {
        override fun run(arg: Long) {
            // Only negative ids are cached, synchronously through commit; any other value becomes
            // 0, which callers treat as unresolved.
            val resolvedId = if (arg < 0) {
                AppPrefs.videoPrefs().edit().putLong(key, arg).commit()
                arg
            } else {
                0L
            }
            loader.deliverResult(cont, resolvedId)
        }
    }

    /**
     * If the resolver calls back more than once, only the first value reaches the suspended
     * caller.
     */
    private fun <T> deliverResult(
        cont: Continuation<T>,
        value: T
    ) {
        try {
            cont.resume(value)
        } catch (e: Exception) {
            // Continuation already resumed
        }
    }

    companion object
}
