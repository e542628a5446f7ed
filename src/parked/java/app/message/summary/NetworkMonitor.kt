/*
 * Keeps an immutable AdFilterSettings snapshot for one account and filters batches of messages
 * against it on worker threads. Every state change runs through updateState on the main thread,
 * which rebuilds the snapshot with buildState from the repository config, the sender ids from
 * getSettings and the plan state, then swaps it into stateRef. Notifications, the config listener
 * and the classifier observer all lead into updateState. Worker callers read one snapshot and pass
 * it through filterTexts to filterBatch, which sets per-message checked and matched bits for
 * blocked senders, keywords and the ads model. Once stopObserving runs, released blocks all later
 * updates.
 */
package app.message.summary

import android.os.Looper
import app.adsmodel.AdsModelInput
import app.ban.action.PlanRepository
import app.ids.IdPair
import app.search2.ContentClassifier
import app.search2.GalvoToAdsModelDecision
import app.tools.KeywordFilterConfig
import app.tools.MessageTexts
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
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
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.coroutineContext

class NetworkMonitor(
    private val accountId: Int,
    private val repository: PlanRepository,
    private val adsFilterService: ContentClassifier,
    private val workerDispatcher: CoroutineDispatcher
) : NotificationCenter.NotificationCenterDelegate {

    /**
     * Re-read in every updateState before a snapshot is built, so messages from the account's own
     * user are always skipped by filterBatch.
     */
    private var clientUserId = UserConfig.getInstance(accountId).clientUserId
    private val config = repository.getConfig()
    private val settings = getSettings()
    private val dialogState = repository.getPlanState()
    /**
     * Built synchronously with sequence 0 so that state can be read before the posted
     * startObserving runs; later snapshots start at 1 because version is incremented before each
     * build.
     */
    private val stateRef = AtomicReference(
        buildState(
            cfg = config,
            ids = settings.getIds(),
            revision = config.sourceRevision,
            version = settings.getVersion(),
            dialog = dialogState,
            sequence = 0L
        )
    )

    /**
     * These plain fields are written only on the main thread, because each public mutator re-posts
     * itself there first.
     */
    private var observing = false
    private var released = false
    private var loading = false
    private var pendingConfig: KeywordFilterConfig? = null
    /**
     * Snapshot sequence counter, separate from the version parameter that updateState passes on to
     * buildState.
     */
    private var version = 0L

    // A config delivered while startObserving registers this listener is kept for startObserving.
    private val configListener: (KeywordFilterConfig) -> Unit = { cfg ->
        if (loading) {
            pendingConfig = cfg
        } else {
            applyConfig(cfg)
        }
    }

    /**
     * The classifier observer may fire on any thread, so it always posts refresh to the UI thread.
     */
    private val refreshTask: () -> Unit = {
        AndroidUtilities.runOnUIThread {
            refresh()
        }
    }

    /**
     * The constructor may run on any thread; registration is deferred to the main thread.
     */
    init {
        AndroidUtilities.runOnUIThread {
            startObserving()
        }
    }

    fun startObserving() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AndroidUtilities.runOnUIThread {
                startObserving()
            }
            return
        }
        // A second call does nothing, and so does any call after stopObserving, even one queued
        // before it.
        if (released || observing) return
        observing = true
        NotificationCenter.getInstance(accountId).addObserver(this, NotificationCenter.adMessageFilterSettingChanged)
        NotificationCenter.getInstance(accountId).addObserver(this, NotificationCenter.userConfigUpdate)
        adsFilterService.addObserver(refreshTask)
        // While loading is true, a config that the listener delivers during addConfigListener is
        // kept in pendingConfig, and applyConfig is not called in the middle of registration; that
        // config then wins over the one read from the repository.
        loading = true
        pendingConfig = null
        val cfg = try {
            repository.addConfigListener(configListener)
            pendingConfig ?: repository.getConfig()
        } finally {
            pendingConfig = null
            loading = false
        }
        val ids = getSettings()
        val dialog = repository.getPlanState()
        updateState(
            cfg = cfg,
            ids = ids.getIds(),
            revision = cfg.sourceRevision,
            version = ids.getVersion(),
            dialog = dialog,
            reason = 7
        )
    }

    /**
     * released is set even when observing never started, so a startObserving still queued on the
     * main thread returns without registering.
     */
    fun stopObserving() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AndroidUtilities.runOnUIThread {
                stopObserving()
            }
            return
        }
        if (released) return
        released = true
        // Observers are removed only if startObserving had added them.
        if (observing) {
            NotificationCenter.getInstance(accountId).removeObserver(this, NotificationCenter.adMessageFilterSettingChanged)
            NotificationCenter.getInstance(accountId).removeObserver(this, NotificationCenter.userConfigUpdate)
            repository.removeConfigListener(configListener)
            adsFilterService.removeObserver(refreshTask)
        }
        observing = false
    }

    /**
     * Lock-free read from any thread; the returned snapshot never changes, so a caller should read
     * it once and pass it down.
     */
    val state: AdFilterSettings
        get() = stateRef.get()

    /**
     * Blocks the calling worker thread until filterTexts finishes; isChat keeps its default of
     * false here.
     */
    fun filterTextsBlocking(
        texts: Array<String?>,
        senderIds: LongArray,
        dialogIds: LongArray,
        snapshot: AdFilterSettings = state,
        filterFlags: Int = 7,
        allowedTypes: IntArray? = null,
        messages: Array<AdsModelInput?>? = null
    ): ShieldFilterResult {
        assertWorkerThread()
        return runBlocking {
            filterTexts(texts, senderIds, dialogIds, snapshot, filterFlags, allowedTypes, messages)
        }
    }

    suspend fun filterTexts(
        texts: Array<String?>,
        senderIds: LongArray,
        dialogIds: LongArray,
        snapshot: AdFilterSettings = state,
        filterFlags: Int = 7,
        allowedTypes: IntArray? = null,
        messages: Array<AdsModelInput?>? = null,
        isChat: Boolean = false
    ): ShieldFilterResult {
        assertWorkerThread()
        // The input arrays are parallel, one slot per message, and optional arrays must match that
        // size too.
        require(texts.size == senderIds.size && texts.size == dialogIds.size)
        require(allowedTypes == null || allowedTypes.size == texts.size)
        require(messages == null || messages.size == texts.size)
        // checkMessages splits larger lists into chunks of 80 to respect this limit.
        require(texts.size <= 80) {
            "MessageShieldService accepts at most 80 messages per request"
        }
        coroutineContext.ensureActive()
        // A fresh map per request means per-dialog keyword lists are cached only within this one
        // batch.
        return filterBatch(
            texts = texts,
            senderIds = senderIds,
            dialogIds = dialogIds,
            snapshot = snapshot,
            filterFlags = filterFlags,
            messageCache = HashMap(),
            allowedTypes = allowedTypes,
            messages = messages,
            isChat = isChat
        )
    }

    fun assertWorkerThread() {
        check(Looper.myLooper() != Looper.getMainLooper()) {
            "MessageShieldService worker API must not run on Main"
        }
    }

    /**
     * Re-reads all three sources, unlike the notification paths, which keep some values from the
     * current snapshot.
     */
    fun refresh() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AndroidUtilities.runOnUIThread {
                refresh()
            }
            return
        }
        if (released) return
        val cfg = repository.getConfig()
        val ids = getSettings()
        val dialog = repository.getPlanState()
        updateState(
            cfg = cfg,
            ids = ids.getIds(),
            revision = cfg.sourceRevision,
            version = ids.getVersion(),
            dialog = dialog,
            reason = 7
        )
    }

    fun getSettings(): IdPair {
        return com.lanmerex.config.UserConfig.getInstance(accountId).getFilterIds()
    }

    /**
     * Notifications that arrive off the main thread are re-posted with their own copy of the
     * argument array.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            val copy = args.copyOf()
            AndroidUtilities.runOnUIThread { didReceivedNotification(id, account, *copy) }
            return
        }
        if (released) return
        // A filter-setting change re-reads only the plan state; the keyword config, the ids and
        // the snapshot's windowEnd and windowOffset are passed back as revision and version.
        if (id == NotificationCenter.adMessageFilterSettingChanged && account == accountId) {
            val dialog = repository.getPlanState()
            val current = state
            updateState(
                cfg = current.keywordConfig,
                ids = current.blockedSenderIds,
                revision = current.windowEnd,
                version = current.windowOffset,
                dialog = dialog,
                reason = 4
            )
            return
        }
        if (id == NotificationCenter.userConfigUpdate && account == accountId) {
            // The first argument must be an Int; anything else ends handling.
            val what = args.firstOrNull() as? Int ?: return
            // Only Int.MAX_VALUE or a mask with bit 2 reloads the ids: what = 6 matches, what = 1
            // is ignored.
            if (what == Int.MAX_VALUE || (what and 2) != 0) {
                val current = state
                val ids = getSettings()
                val dialog = repository.getPlanState()
                updateState(
                    cfg = current.keywordConfig,
                    ids = ids.getIds(),
                    revision = current.windowEnd,
                    version = ids.getVersion(),
                    dialog = dialog,
                    reason = 1
                )
            }
        }
    }

    /**
     * A new keyword config keeps the current blocked ids and windowOffset, and its own
     * sourceRevision becomes the revision.
     */
    fun applyConfig(cfg: KeywordFilterConfig) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            val current = state
            val dialog = repository.getPlanState()
            updateState(
                cfg = cfg,
                ids = current.blockedSenderIds,
                revision = cfg.sourceRevision,
                version = current.windowOffset,
                dialog = dialog,
                reason = 2
            )
            return
        }
        AndroidUtilities.runOnUIThread {
            applyConfig(cfg)
        }
    }

    /**
     * Every accepted call bumps the sequence and swaps the snapshot, even when nothing differs;
     * only a non-zero mask from compareFlags, built from the old and new filterFlags, windowLimit
     * and the reason, posts messageFilterConfigChanged with the account, that mask and
     * revisionTime.
     */
    fun updateState(
        cfg: KeywordFilterConfig,
        ids: LongArray?,
        revision: Long,
        version: Long,
        dialog: PlanRepository.PlanState,
        reason: Int
    ) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AndroidUtilities.runOnUIThread {
                updateState(cfg, ids, revision, version, dialog, reason)
            }
            return
        }
        if (released) return
        clientUserId = UserConfig.getInstance(accountId).clientUserId
        val old = stateRef.get()
        this.version += 1L
        // version here is the parameter; this.version is the sequence just incremented.
        val next = buildState(cfg, ids, revision, version, dialog, this.version)
        stateRef.set(next)
        val changes = ShieldFilterSupport.compareFlags(
            old.filterFlags,
            next.filterFlags,
            old.windowLimit,
            next.windowLimit,
            reason
        )
        if (changes != 0) {
            NotificationCenter.getInstance(accountId).postNotificationName(
                NotificationCenter.messageFilterConfigChanged,
                accountId,
                changes,
                next.revisionTime
            )
        }
    }

    /**
     * Pure apart from adsFilterService calls and reading accountId and clientUserId, so the
     * constructor can also use it for the first snapshot.
     */
    fun buildState(
        cfg: KeywordFilterConfig,
        ids: LongArray?,
        revision: Long,
        version: Long,
        dialog: PlanRepository.PlanState,
        sequence: Long
    ): AdFilterSettings {
        // The model is requested only when keywords are enabled and the plan either uses default
        // peers or has a non-empty custom peer list.
        val modelEnabled = cfg.isEnabled &&
                (dialog.usesDefaultPeers() || !dialog.getCustomPeers().isNullOrEmpty())
        val runtime = adsFilterService.createPolicy(modelEnabled, dialog.getRevision())
        val pending = if (dialog.usesDefaultPeers()) dialog.getDefaultPeers() else dialog.getCustomPeers()
        // Bit 1: blocked peers, bit 2: keywords, bit 4: ads model.
        val baseFlags = if (cfg.isEnabled) 3 else 1
        // Worked values: keywords enabled with an enabled runtime give 3 or 4 = 7; keywords
        // disabled give 1, so the blocked-peer pass always stays on.
        val flags = if (runtime.isEnabled) baseFlags or 4 else baseFlags
        val ownerId = accountId
        val clientUserId = clientUserId
        val planRevision = dialog.getRevision()
        // Joined as "<runtime version>:<thresholds version>".
        val runtimeVersion = adsFilterService.getRuntimeVersion().toString() + ":" +
                runtime.getThresholds().getVersion()
        val usesDefault = dialog.usesDefaultPeers()
        val pendingIds = HashSet<Long>()
        // Peer ids are stored negated, matching the negative dialog ids that getDialogType maps
        // back with -dialogId; a null peer list gives an empty set.
        for (peer in pending ?: emptyList()) {
            pendingIds.add(-peer.id)
        }
        return AdFilterSettings(
            ownerId,
            sequence,
            flags,
            cfg,
            ids,
            clientUserId,
            revision,
            version,
            planRevision,
            runtime,
            runtimeVersion,
            usesDefault,
            pendingIds
        )
    }

    /**
     * Only flags that are on in both the snapshot and the caller's request run. Each pass marks a
     * message as checked when it evaluates it and as matched on a hit; messages whose sender is
     * clientUserId get neither bit.
     */
    suspend fun filterBatch(
        texts: Array<String?>,
        senderIds: LongArray,
        dialogIds: LongArray,
        snapshot: AdFilterSettings,
        filterFlags: Int,
        messageCache: MutableMap<Long, List<String>>,
        allowedTypes: IntArray?,
        messages: Array<AdsModelInput?>?,
        isChat: Boolean
    ): ShieldFilterResult {
        val matched = IntArray(texts.size)
        val checked = IntArray(texts.size)
        val adsIndices = IntArray(texts.size)
        val adsInputs = arrayOfNulls<AdsModelInput>(texts.size)
        val decisions = arrayOfNulls<GalvoToAdsModelDecision>(texts.size)
        var adsCount = 0
        val activeFlags = snapshot.filterFlags and filterFlags
        if ((activeFlags and 1) != 0) {
            try {
                for (i in texts.indices) {
                    // With at most 80 items this checks for cancellation and yields once, at i =
                    // 40.
                    if (i != 0 && i % 40 == 0) {
                        coroutineContext.ensureActive()
                        yield()
                    }
                    if (senderIds[i] != snapshot.clientUserId) {
                        // Blocked senders count only in dialogs with negative ids; private dialogs
                        // are still marked as checked.
                        if (dialogIds[i] < 0L && snapshot.isBlockedSender(senderIds[i])) {
                            matched[i] = matched[i] or 1
                        }
                        checked[i] = checked[i] or 1
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                for (i in texts.indices) {
                    checked[i] = checked[i] and 1.inv()
                    matched[i] = matched[i] and 1.inv()
                }
            }
        }
        if ((activeFlags and 2) != 0) {
            try {
                for (i in texts.indices) {
                    if (i != 0 && i % 40 == 0) {
                        coroutineContext.ensureActive()
                        yield()
                    }
                    if (senderIds[i] != snapshot.clientUserId) {
                        val keyword = findKeyword(
                            snapshot.keywordConfig,
                            allowedTypes?.get(i),
                            dialogIds[i],
                            texts[i] ?: "",
                            messageCache
                        )
                        if (keyword != null) {
                            matched[i] = matched[i] or 2
                        }
                        checked[i] = checked[i] or 2
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                for (i in texts.indices) {
                    checked[i] = checked[i] and 2.inv()
                    matched[i] = matched[i] and 2.inv()
                }
            }
        }
        if ((activeFlags and 4) != 0) {
            try {
                for (i in texts.indices) {
                    if (i != 0 && i % 40 == 0) {
                        coroutineContext.ensureActive()
                        yield()
                    }
                    if (senderIds[i] != snapshot.clientUserId) {
                        // Dialogs excluded from the ads check, and messages with no model input,
                        // count as checked with no match.
                        if (!snapshot.isAdsCheckEnabled(dialogIds[i])) {
                            checked[i] = checked[i] or 4
                        } else {
                            val input = messages?.get(i)
                            if (input == null) {
                                checked[i] = checked[i] or 4
                            } else {
                                // Inputs for the ads model are packed; adsIndices maps them back to texts.
                                adsIndices[adsCount] = i
                                adsInputs[adsCount] = input
                                adsCount++
                            }
                        }
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // Dropping adsCount to 0 keeps the model from running on a partial set of inputs.
                adsCount = 0
                for (i in texts.indices) {
                    checked[i] = checked[i] and 4.inv()
                    matched[i] = matched[i] and 4.inv()
                }
            }
        }
        // The model runs only when at least one input was packed.
        val adsResult: String? = if (adsCount <= 0) {
            null
        } else {
            val count = adsCount
            ShieldFilterSupport.runAdsModel(
                {
                    // The callback index is a packed position: if adsIndices[0] = 3, the decision
                    // for index 0 lands in decisions[3].
                    val inputs = Array(adsCount) { adsInputs[it]!! }
                    adsFilterService.evaluateText(
                        inputs,
                        snapshot.policy,
                        isChat
                    ) { index: Int, decision: GalvoToAdsModelDecision ->
                        decisions[adsIndices[index]] = decision
                    }
                },
                { decisions.fill(null) },
                adsIndices,
                count,
                matched,
                checked
            )
        }
        return ShieldFilterResult(checked, matched, decisions, adsResult)
    }

    /**
     * Returns 0 with no filtering for messages without an owner, outgoing messages and messages
     * from the account's own user.
     */
    fun checkMessage(message: MessageObject, group: MessageObject.GroupedMessages?, chatType: Int?): Int {
        assertWorkerThread()
        val snapshot = state
        if (message.messageOwner == null) return 0
        if (!message.isOut && message.senderId != snapshot.clientUserId) {
            // 6 stands for bits 2 and 4; text is pulled only when the keyword or model pass can
            // run.
            val textFlags = snapshot.filterFlags and 6
            val text = if (textFlags != 0) {
                MessageTexts.getFilterText(accountId, message, group, true)?.toString()
            } else {
                null
            }
            val input = AdsInputFactory.fromMessage(message)
            return filterTextsBlocking(
                arrayOf(text),
                longArrayOf(message.senderId),
                longArrayOf(message.dialogId),
                snapshot,
                allowedTypes = if (chatType != null) intArrayOf(chatType) else null,
                messages = arrayOf(input)
            ).resultFlags[0]
        }
        return 0
    }

    /**
     * Splits the list into chunks of at most 80; for example, 170 messages run as 0 to 80, 80 to
     * 160 and 160 to 170, and every chunk uses the one snapshot read at the start.
     */
    fun checkMessages(messages: List<MessageObject>, chatType: Int?): IntArray {
        assertWorkerThread()
        val snapshot = state
        val needText = (snapshot.filterFlags and 6) != 0
        val result = IntArray(messages.size)
        var start = 0
        while (start < messages.size) {
            val end = Math.min(start + 80, messages.size)
            val count = end - start
            val texts = arrayOfNulls<String>(count)
            val senderIds = LongArray(count)
            val dialogIds = LongArray(count)
            val inputs = arrayOfNulls<AdsModelInput>(count)
            for (i in 0 until count) {
                val message = messages[start + i]
                if (message.messageOwner == null) {
                    // Messages without an owner, and own messages below, get clientUserId as
                    // sender, so filterBatch skips them and their result stays 0.
                    senderIds[i] = snapshot.clientUserId
                } else {
                    val own = message.isOut || message.senderId == snapshot.clientUserId
                    if (needText && !own) {
                        texts[i] = MessageTexts.getFilterText(accountId, message, null, true)?.toString()
                    }
                    senderIds[i] = if (own) snapshot.clientUserId else message.senderId
                    dialogIds[i] = message.dialogId
                    if (!own) {
                        inputs[i] = AdsInputFactory.fromMessage(message)
                    }
                }
            }
            var types: IntArray? = null
            if (chatType != null) {
                types = IntArray(count) { chatType }
            }
            filterTextsBlocking(
                texts,
                senderIds,
                dialogIds,
                snapshot,
                allowedTypes = types,
                messages = inputs
            ).resultFlags.copyInto(result, start)
            start = end
        }
        return result
    }

    fun getDialogType(dialogId: Long): Int {
        // Non-negative dialog ids and chats that are not in MessagesController yield type 0.
        if (dialogId >= 0L) return 0
        val chat = MessagesController.getInstance(accountId).getChat(-dialogId) ?: return 0
        return getChatType(chat)
    }

    /**
     * Returns the first keyword found in text as a case-insensitive substring. Type 1 adds the
     * channel keywords and type 2 the group keywords, plus any keywords for this dialog.
     */
    fun findKeyword(
        cfg: KeywordFilterConfig,
        chatType: Int?,
        dialogId: Long,
        text: String,
        cache: MutableMap<Long, List<String>>
    ): String? {
        if (cfg.isEnabled && text.isNotEmpty()) {
            // The cache is keyed only by dialogId, so the list built for the first chatType seen
            // for a dialog in a request is reused for that dialog.
            var keywords = cache[dialogId]
            if (keywords == null) {
                val base = when (chatType ?: 0) {
                    1 -> cfg.channelKeywords
                    2 -> cfg.groupKeywords
                    else -> emptyList()
                }
                val combined = ArrayList<String>(base.size + (cfg.dialogKeywords[dialogId]?.size ?: 0))
                combined.addAll(base)
                combined.addAll(cfg.dialogKeywords[dialogId] ?: emptyList())
                cache[dialogId] = combined
                keywords = combined
            }
            return keywords.firstOrNull { text.contains(it, ignoreCase = true) }
        }
        return null
    }

    /**
     * Broadcast channels give 1; megagroups and basic TL_chat groups give 2, matching the keyword
     * lists that findKeyword picks; anything else gives 0.
     */
    fun getChatType(chat: TLRPC.Chat?): Int {
        if (chat == null) return 0
        if (ChatObject.isChannel(chat) && !chat.megagroup) return 1
        if (ChatObject.isChannel(chat) && chat.megagroup) return 2
        if (chat is TLRPC.TL_chat) return 2
        return 0
    }
}
