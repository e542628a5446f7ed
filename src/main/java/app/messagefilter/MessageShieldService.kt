/*
 * Keeps a per-account filter snapshot and runs up to three passes over message batches: blocked
 * senders, keyword matches and an ad classifier. The snapshot is rebuilt only on the main thread,
 * from the keyword repository's listener, settings notifications and start. It is published
 * through an atomic reference, so worker threads read one whole generation. Filtering must run off
 * the main thread: filterMessages and filterMessage turn MessageObjects into parallel arrays,
 * filter and filterBlocking bridge to the suspending filterSuspend, and filterWithState fills
 * per-message completed and hit bit masks. After stop, later updates are ignored and start does
 * nothing again.
 */
package app.messagefilter

import android.os.Looper
import app.bot.session.ContentModelLoader
import app.chatutil.ChatHistoryHelper
import app.tools.KeywordFilterConfig
import app.dialogsync.IdBundle
import app.shield.maskword.MaskWordRepository
import com.lanmerex.setting.LanmerexSettings
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ChatObject
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC
import com.lanmerex.config.UserConfig as LanmerexUserConfig

class MessageShieldService internal constructor(
    private val accountId: Int,
    private val repository: MaskWordRepository,
    private val adsFilterService: ContentModelLoader,
    private val workerDispatcher: CoroutineDispatcher
) : NotificationCenter.NotificationCenterDelegate {

    /**
     * Must stay declared above snapshotRef, because createSnapshot reads it while snapshotRef is
     * initialised; declared later, its backing field would still hold 0.
     */
    private var clientUserId = UserConfig.getInstance(accountId).clientUserId
    private val config = repository.currentConfig()
    private val filterSettings = loadFilterSettings()
    private val settings = LanmerexSettings.instance.adFilterState
    /**
     * Generation 0 holds the values read at construction; start publishes generation 1 once the
     * listeners are registered.
     */
    private val snapshotRef = AtomicReference(
        createSnapshot(
            keywordConfig = config,
            blockedSenderIds = filterSettings.ids,
            minTime = config.sourceRevision,
            maxTime = filterSettings.stamp,
            filterEnabled = isFilterEnabled(settings.enabled),
            windowStart = settings.timestamp,
            generation = 0L
        )
    )
    /**
     * Only incremented inside publishSnapshot on the main thread, so snapshot generations grow by
     * one per publish.
     */
    private var generation = 0L

    private var released = false
    private var observing = false
    private var configuring = false
    /**
     * Guarded by the instance monitor together with configuring; it holds a config that arrives
     * while start is registering the listener.
     */
    private var pendingConfig: KeywordFilterConfig? = null
    /**
     * While start is inside addConfigListener, the new config is parked in pendingConfig for start
     * to use; at any other time it goes to updateConfig, which moves to the main thread itself.
     */
    private val configProvider: (KeywordFilterConfig) -> Unit = { newConfig ->
        val stored = synchronized(this) { if (configuring) { pendingConfig = newConfig; true } else false }
        if (!stored) updateConfig(newConfig)
    }

    init {
        // Construction can happen on any thread; start is posted so observer registration and the
        // first publish happen on the main thread.
        AndroidUtilities.runOnUIThread { start() }
    }

    private fun loadFilterSettings(): IdBundle =
        LanmerexUserConfig.getInstance(accountId).state

    /**
     * The ad pass is enabled only if the setting is on and the repository reports the filter
     * available.
     */
    private fun isFilterEnabled(enabled: Boolean): Boolean =
        enabled && repository.isAdFilterAvailable()

    private fun assertWorkerThread() {
        // Throws IllegalStateException when called on the main thread, because the filter entry
        // points block or call the classifier.
        check(Looper.myLooper() != Looper.getMainLooper()) {
            "MessageShieldService worker API must not run on Main"
        }
    }

    private fun createSnapshot(
        keywordConfig: KeywordFilterConfig,
        blockedSenderIds: LongArray,
        minTime: Long,
        maxTime: Long,
        filterEnabled: Boolean,
        windowStart: Long,
        generation: Long
    ): ShieldConfig {
        // Bit 1 is always set, bit 2 follows keywordConfig.enabled and bit 4 follows the ad flag:
        // keyword on and ad off gives 3, keyword off and ad on gives 5, both on give 7.
        val limit = ((if (keywordConfig.enabled) 3 else 1) or
            if (filterEnabled) 4 else 0)
        return ShieldConfig(
            accountId = accountId,
            generation = generation,
            limit = limit,
            keywordConfig = keywordConfig,
            blockedSenderIds = blockedSenderIds,
            clientUserId = clientUserId,
            minTime = minTime,
            maxTime = maxTime,
            windowStart = windowStart
        )
    }

    fun getSnapshot(): ShieldConfig = snapshotRef.get()

    private fun publishSnapshot(
        keywordConfig: KeywordFilterConfig,
        blockedSenderIds: LongArray,
        minTime: Long,
        maxTime: Long,
        filterEnabled: Boolean,
        windowStart: Long,
        changeFlags: Int
    ) {
        // A call from a worker thread re-posts itself, so the generation counter and snapshotRef
        // are only written on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AndroidUtilities.runOnUIThread { publishSnapshot(keywordConfig, blockedSenderIds, minTime, maxTime, filterEnabled, windowStart, changeFlags) }
            return
        }
        if (released) return
        // Re-read on each publish so the new snapshot carries the account's current client user
        // id.
        clientUserId = UserConfig.getInstance(accountId).clientUserId
        val old = snapshotRef.get()
        generation += 1L
        val next = createSnapshot(keywordConfig, blockedSenderIds, minTime, maxTime, filterEnabled, windowStart, generation)
        snapshotRef.set(next)
        var notificationFlags = 0
        // Bit 4 is reported only when the ad bit of limit actually flips: going from limit 7 to 3
        // posts 4, while a 4 in changeFlags alone posts nothing.
        if ((old.limit and 4) != (next.limit and 4)) notificationFlags = notificationFlags or 4
        if ((changeFlags and 2) != 0) notificationFlags = notificationFlags or 2
        if ((changeFlags and 1) != 0) notificationFlags = notificationFlags or 1
        // With nothing changed no notification is posted, although the snapshot and generation are
        // still replaced.
        if (notificationFlags != 0) {
            NotificationCenter.getInstance(accountId)
                .postNotificationName(NotificationCenter.messageFilterConfigChanged, accountId, notificationFlags, next.delayMillis)
        }
    }

    /**
     * Keeps the blocked-sender list from the current snapshot and re-reads the ad setting;
     * changeFlags 2 marks a keyword change.
     */
    private fun updateConfig(newConfig: KeywordFilterConfig) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            val current = getSnapshot()
            val st = LanmerexSettings.instance.adFilterState
            publishSnapshot(
                keywordConfig = newConfig,
                blockedSenderIds = current.blockedSenderIds,
                minTime = newConfig.sourceRevision,
                maxTime = current.windowStart,
                filterEnabled = isFilterEnabled(st.enabled),
                windowStart = st.timestamp,
                changeFlags = 2
            )
        } else {
            AndroidUtilities.runOnUIThread { updateConfig(newConfig) }
        }
    }

    fun start() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AndroidUtilities.runOnUIThread { start() }
            return
        }
        // Makes repeated start calls a no-op and keeps a stopped service stopped.
        if (released || observing) return
        observing = true
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.adMessageFilterSettingChanged)
        NotificationCenter.getInstance(accountId).addObserver(this, NotificationCenter.userConfigUpdate)
        // Turns on parking before the listener is added, so a config delivered during
        // addConfigListener is not published ahead of the full snapshot below.
        synchronized(this) { configuring = true; pendingConfig = null }
        // A config delivered while registering is kept and used instead of a fresh read
        val config = try {
            repository.addConfigListener(configProvider)
            // Clearing configuring and reading pendingConfig in one locked block means a config
            // arriving afterwards takes the updateConfig path and is not lost.
            synchronized(this) { configuring = false; pendingConfig } ?: repository.currentConfig()
        } finally {
            // Also runs when addConfigListener throws, so configProvider never keeps parking
            // configs that nobody reads.
            synchronized(this) { pendingConfig = null; configuring = false }
        }
        val ids = loadFilterSettings()
        val st = LanmerexSettings.instance.adFilterState
        // changeFlags 7 announces the sender and keyword data as changed, so observers reload both
        // after start.
        publishSnapshot(
            keywordConfig = config,
            blockedSenderIds = ids.ids,
            minTime = config.sourceRevision,
            maxTime = ids.stamp,
            filterEnabled = isFilterEnabled(st.enabled),
            windowStart = st.timestamp,
            changeFlags = 7
        )
    }

    fun stop() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AndroidUtilities.runOnUIThread { stop() }
            return
        }
        if (released) return
        // Set before unregistering, so a notification already posted to the main thread returns
        // early instead of publishing.
        released = true
        if (observing) {
            NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.adMessageFilterSettingChanged)
            NotificationCenter.getInstance(accountId).removeObserver(this, NotificationCenter.userConfigUpdate)
            // Only undone when start got as far as registering; stop before the posted start runs
            // just marks the service released.
            repository.removeConfigListener(configProvider)
        }
        observing = false
    }

    /**
     * Schemas 7 asks for all three passes; only the hit masks are returned, so a pass that failed
     * or did not run looks the same as a miss.
     */
    fun filter(
        texts: Array<String?>,
        senderIds: LongArray,
        dialogIds: LongArray,
        snapshot: ShieldConfig = getSnapshot(),
        schemas: Int = 7,
        chatKeywordAudiences: IntArray? = null
    ): IntArray = filterBlocking(texts, senderIds, dialogIds, snapshot, schemas, chatKeywordAudiences).hitMasks

    fun filterBlocking(
        texts: Array<String?>,
        senderIds: LongArray,
        dialogIds: LongArray,
        snapshot: ShieldConfig,
        schemas: Int,
        chatKeywordAudiences: IntArray?
    ): MessageShieldFilterResult {
        assertWorkerThread()
        // runBlocking holds the calling worker thread until every pass and the classifier call
        // finish.
        return runBlocking {
            filterSuspend(texts, senderIds, dialogIds, snapshot, schemas, chatKeywordAudiences)
        }
    }

    suspend fun filterSuspend(
        texts: Array<String?>,
        senderIds: LongArray,
        dialogIds: LongArray,
        config: ShieldConfig,
        schemas: Int,
        chatKeywordAudiences: IntArray?
    ): MessageShieldFilterResult {
        assertWorkerThread()
        // All arrays are parallel per message, so mismatched sizes fail with
        // IllegalArgumentException before any pass runs.
        require(texts.size == senderIds.size && texts.size == dialogIds.size)
        require(chatKeywordAudiences == null || chatKeywordAudiences.size == texts.size)
        require(texts.size <= 100) {
            "MessageShieldService accepts at most 100 messages per request"
        }
        currentCoroutineContext().ensureActive()
        // A fresh cache per call, so keyword lists built from one snapshot are never reused with
        // another.
        val chatMatchers = HashMap<Long, List<String>>()
        return filterWithState(texts, senderIds, dialogIds, config, schemas, chatMatchers, chatKeywordAudiences)
    }

    // Bits: 1 = blocked sender, 2 = keyword, 4 = ad. A failing stage clears only its own bit.
    private suspend fun filterWithState(
        texts: Array<String?>,
        senderIds: LongArray,
        dialogIds: LongArray,
        config: ShieldConfig,
        schemas: Int,
        chatMatchers: MutableMap<Long, List<String>>,
        chatKeywordAudiences: IntArray?
    ): MessageShieldFilterResult {
        val count = texts.size
        // A pass runs only if both the snapshot and the caller enable it: limit 5 with schemas 3
        // runs only the sender pass.
        val requested = config.limit and schemas
        // completed holds the passes that finished for each message and hits holds their matches;
        // a skipped message keeps 0 in both.
        val completed = IntArray(count)
        val hits = IntArray(count)
        val pendingIndexes = IntArray(count)
        val pendingTexts = arrayOfNulls<String>(count)
        var pendingCount = 0

        if (requested and 1 != 0) {
            try {
                for (i in 0 until count) {
                    // Check for cancellation and let other coroutines run every 50 messages
                    if (i != 0 && i % 50 == 0) {
                        currentCoroutineContext().ensureActive()
                        yield()
                    }
                    // Messages whose sender equals config.minTime are skipped by every pass;
                    // filterMessages puts that value in for its own and ownerless messages.
                    if (senderIds[i] == config.minTime) continue
                    // Only negative dialog ids are checked, the same ids classifyPeer looks up as
                    // chats.
                    if (dialogIds[i] < 0 && config.isBlockedSender(senderIds[i])) {
                        hits[i] = hits[i] or 1
                    }
                    completed[i] = completed[i] or 1
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                // A failure partway through clears bit 1 for every message, including ones already
                // marked, so partial results never surface.
                for (i in 0 until count) {
                    completed[i] = completed[i] and 1.inv()
                    hits[i] = hits[i] and 1.inv()
                }
            }
        }

        if (requested and 2 != 0) {
            try {
                for (i in 0 until count) {
                    if (i != 0 && i % 50 == 0) {
                        currentCoroutineContext().ensureActive()
                        yield()
                    }
                    if (senderIds[i] == config.minTime) continue
                    val audience = chatKeywordAudiences?.get(i)
                    val text = texts[i].orEmpty()
                    // Messages with no text reach matchKeyword as an empty string and never match.
                    val keyword = matchKeyword(config.keywordConfig, audience, dialogIds[i], text, chatMatchers)
                    if (keyword != null) {
                        hits[i] = hits[i] or 2
                    }
                    completed[i] = completed[i] or 2
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                for (i in 0 until count) {
                    completed[i] = completed[i] and 2.inv()
                    hits[i] = hits[i] and 2.inv()
                }
            }
        }

        if (requested and 4 != 0) {
            try {
                for (i in 0 until count) {
                    if (i != 0 && i % 50 == 0) {
                        currentCoroutineContext().ensureActive()
                        yield()
                    }
                    if (senderIds[i] == config.minTime) continue
                    val text = texts[i].orEmpty()
                    // An empty text is marked done without a classifier call; it can never be an
                    // ad hit.
                    if (text.isEmpty()) {
                        completed[i] = completed[i] or 4
                    } else {
                        pendingIndexes[pendingCount] = i
                        pendingTexts[pendingCount] = text
                        pendingCount++
                    }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                for (i in 0 until count) {
                    completed[i] = completed[i] and 4.inv()
                    hits[i] = hits[i] and 4.inv()
                }
                // With the collected list incomplete, the classifier step below is skipped.
                pendingCount = 0
            }
        }

        if (pendingCount > 0) {
            try {
                val batch = Array(pendingCount) { index -> pendingTexts[index]!! }
                // One classifier call for all pending texts; index i of the result belongs to
                // pendingIndexes[i].
                val results = adsFilterService.classifyBatches(batch)
                // A null result or one of the wrong length leaves bit 4 clear on the pending
                // messages without throwing, so they count as not checked.
                if (results != null && results.size == pendingCount) {
                    for (i in 0 until pendingCount) {
                        // Any nonzero classifier value counts as an ad hit.
                        if (results[i] != 0) hits[pendingIndexes[i]] = hits[pendingIndexes[i]] or 4
                        completed[pendingIndexes[i]] = completed[pendingIndexes[i]] or 4
                    }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                // Clears bit 4 on all messages, including the empty texts marked done in the
                // previous step.
                for (i in 0 until count) {
                    completed[i] = completed[i] and 4.inv()
                    hits[i] = hits[i] and 4.inv()
                }
            }
        }
        return MessageShieldFilterResult(completed, hits)
    }

    private fun matchKeyword(
        keywordConfig: KeywordFilterConfig,
        audience: Int?,
        dialogId: Long,
        text: String,
        chatMatchers: MutableMap<Long, List<String>>
    ): String? {
        // Returns the first matching word, or null when keywords are off or the text is empty.
        if (!keywordConfig.enabled || text.isEmpty()) return null
        // Word list per dialog: audience words (1 = channel, 2 = group) plus the dialog's own words
        val words = chatMatchers.getOrPut(dialogId) {
            val base = when (audience ?: 0) {
                1 -> keywordConfig.channelWords
                2 -> keywordConfig.groupWords
                else -> emptyList()
            }
            val dialog = keywordConfig.dialogWords[dialogId].orEmpty()
            ArrayList<String>(base.size + dialog.size).also {
                it.addAll(base)
                it.addAll(dialog)
            }
        }
        // Matching is a case-insensitive substring test in list order, audience words first.
        return words.firstOrNull { text.contains(it, true) }
    }

    fun filterMessages(messages: List<MessageObject>, chatKeywordAudience: Int?): IntArray {
        assertWorkerThread()
        // One snapshot is used for text extraction and all passes, so a publish during the call
        // cannot mix generations.
        val config = getSnapshot()
        // Text is only needed for the keyword and ad checks
        val needsText = (config.limit and 6) != 0
        val texts = arrayOfNulls<String?>(messages.size)
        val senderIds = LongArray(messages.size)
        val dialogIds = LongArray(messages.size)
        for (i in messages.indices) {
            val message = messages[i]
            if (message.messageOwner == null) {
                // Ownerless messages get the skip sender id, so every pass leaves them at 0.
                senderIds[i] = config.minTime
                continue
            }
            // Outgoing messages and those from config.minTime are treated as own messages: no text
            // is fetched and their sender becomes the skip id.
            val self = message.isOut || message.senderId == config.minTime
            if (needsText && !self) {
                texts[i] = ChatHistoryHelper.getShareText(accountId, message, null, true)?.toString()
            }
            senderIds[i] = if (self) config.minTime else message.senderId
            dialogIds[i] = message.dialogId
        }
        // The single audience is repeated for every message, as filterSuspend needs one entry per
        // text.
        val audiences = chatKeywordAudience?.let { audience -> IntArray(messages.size) { audience } }
        return filter(texts, senderIds, dialogIds, config, chatKeywordAudiences = audiences)
    }

    fun filterMessage(message: MessageObject, messages: MessageObject.GroupedMessages?, chatKeywordAudience: Int?): Int {
        assertWorkerThread()
        // Ownerless and own messages return 0 without running any pass.
        if (message.messageOwner == null) return 0
        val config = getSnapshot()
        if (message.isOut || message.senderId == config.minTime) return 0
        val text = if ((config.limit and 6) != 0) {
            // The grouped messages are passed along so the shared text can cover the whole group.
            ChatHistoryHelper.getShareText(accountId, message, messages, true)?.toString()
        } else {
            null
        }
        return filter(
            texts = arrayOf(text),
            senderIds = longArrayOf(message.senderId),
            dialogIds = longArrayOf(message.dialogId),
            snapshot = config,
            chatKeywordAudiences = chatKeywordAudience?.let { intArrayOf(it) }
        )[0]
    }

    // 1 = channel, 2 = group, 0 = anything else
    fun classifyChat(chat: TLRPC.Chat?): Int {
        // A broadcast channel gives 1; a megagroup or a basic TL_chat gives 2; anything else, or
        // null, gives 0.
        if (chat == null) return 0
        return when {
            ChatObject.isChannel(chat) && !chat.megagroup -> 1
            (ChatObject.isChannel(chat) && chat.megagroup) || chat is TLRPC.TL_chat -> 2
            else -> 0
        }
    }

    fun classifyPeer(peerId: Long): Int {
        // Non-negative peer ids give 0, as does a negative id whose chat is not cached.
        if (peerId >= 0) return 0
        val chat = MessagesController.getInstance(accountId).getChat(-peerId) ?: return 0
        return classifyChat(chat)
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The posted call gets its own copy of the arguments.
            val values = args.copyOf()
            AndroidUtilities.runOnUIThread { didReceivedNotification(id, account, *values) }
            return
        }
        if (released) return
        // An ad setting change keeps the keyword config and blocked senders and recomputes only
        // the ad flag and window; bit 4 is posted only if the ad bit of limit changes.
        if (id == NotificationCenter.adMessageFilterSettingChanged) {
            val current = getSnapshot()
            val st = LanmerexSettings.instance.adFilterState
            publishSnapshot(
                keywordConfig = current.keywordConfig,
                blockedSenderIds = current.blockedSenderIds,
                minTime = current.maxTime,
                maxTime = current.windowStart,
                filterEnabled = isFilterEnabled(st.enabled),
                windowStart = st.timestamp,
                changeFlags = 4
            )
        } else if (id == NotificationCenter.userConfigUpdate && account == accountId) {
            // Proceeds only when the first argument is an Int with bit 2 set; Int.MAX_VALUE has
            // that bit, while a missing or non-Int argument returns.
            val type = (args.firstOrNull() as? Int)?.toInt()
            if (type != Int.MAX_VALUE && (type == null || (type and 2) == 0)) return
            val current = getSnapshot()
            // Blocked sender ids are reloaded from the account's stored state, and changeFlags 1
            // reports them as changed.
            val ids = loadFilterSettings()
            val st = LanmerexSettings.instance.adFilterState
            publishSnapshot(
                keywordConfig = current.keywordConfig,
                blockedSenderIds = ids.ids,
                minTime = current.maxTime,
                maxTime = ids.stamp,
                filterEnabled = isFilterEnabled(st.enabled),
                windowStart = st.timestamp,
                changeFlags = 1
            )
        }
    }

    /**
     * The current snapshot in the shape the watch-video grid's MessageClassifier reads
     * (AdFilterSettings): the passes to run as filterFlags, the account's own user id (the sender
     * every pass skips) as windowStart, the snapshot's generation as the classifier revision and its
     * time, and every group or channel dialog under the ad filter (allowlist mode, no exceptions).
     */
    fun getWriteSnapshot(): app.message.summary.AdFilterSettings {
        // Read once, so every constructor argument comes from the same generation.
        val snapshot = getSnapshot()
        return app.message.summary.AdFilterSettings(
            0, snapshot.delayMillis, snapshot.limit, snapshot.keywordConfig, snapshot.blockedSenderIds,
            snapshot.minTime, 0L, 0L, snapshot.delayMillis,
            app.search2.PolicyStore().snapshot((snapshot.limit and 4) != 0, snapshot.delayMillis),
            snapshot.delayMillis.toString(), true, emptySet()
        )
    }

    /**
     * One batch of MessageClassifier's through filterSuspend with the current snapshot; the passes
     * read the texts, so the message summaries are not needed here.
     */
    suspend fun filterBatchDefault(
        texts: Array<String?>,
        senderIds: LongArray,
        dialogIds: LongArray,
        settings: app.message.summary.AdFilterSettings,
        schemas: Int,
        chatKeywordAudiences: IntArray?,
        contents: Array<telegram.message.TelegramMessageContent>
    ): MessageShieldFilterResult = filterSuspend(texts, senderIds, dialogIds, getSnapshot(), schemas, chatKeywordAudiences)
}
