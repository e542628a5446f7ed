/*
 * One account's keyword-shield plans as the app holds them (UserConfig.syncManager): the plans, the
 * shield switch and the ad filter, read first from the account's cache file and then from the
 * backend through ShieldManager. Local edits that the backend has not confirmed yet stay pending
 * (pendingPlans, pendingAdFilter, globalTogglePending) and are written to the cache with the rest, so
 * they outlive a restart; the sync coroutines (LocalRuleSyncLauncher, GlobalToggleLauncher,
 * AdFilterUpdateCoroutine) clear them once the backend agrees. State is touched on the probe
 * dispatcher (the main thread). configVersion and rulesVersion move on with every change and with
 * reset, so work started for an older state drops its result.
 */
package app.ban.action

import app.ui2.ErrorListener
import com.lanmerex.config.ConfigHelper
import com.lanmerex.config.UserConfig
import com.lanmerex.shield.bean.AdFilterCache
import com.lanmerex.shield.bean.AdFilterPeer
import com.lanmerex.shield.bean.RulesResult
import com.lanmerex.shield.bean.ShieldPlan
import com.lanmerex.shield.bean.UpdateAdFilterRequest
import kotlinx.coroutines.Job

class PlanRepository(private val userConfig: UserConfig) {

    private val api = ShieldManager(userConfig)

    private var configVersion = 0L
    private var rulesVersion = 0L
    private var rulesJob: Job? = null
    private var cacheRead = false
    private var adFilterVersion = 0L

    private var enable: Int? = null
    private var maskType = 0
    private var updateT: Long? = null
    private var plans: List<ShieldPlan> = emptyList()
    private var adFilter: AdFilterCache? = null

    /** Local edits by plan index (localId), kept until the backend's copy matches. */
    private val pendingPlans = HashMap<Int, ShieldPlan>()
    private val pendingPlanIds = LinkedHashSet<Int>()
    private var pendingAdFilter: UpdateAdFilterRequest? = null
    private var globalTogglePending = false

    /** The plans as shown: the backend's list with pending local edits in their place. */
    fun getPlans(): List<ShieldPlan> = plans.map { plan -> plan.localId?.let { pendingPlans[it] } ?: plan }

    fun isEnabled(): Boolean = enable == 1

    fun getPendingPlan(index: Int): ShieldPlan? = pendingPlans[index]

    /**
     * Reads the cache once (it is applied only while no newer fetch finished), then fetches the
     * plans from the backend; a later refresh makes an earlier fetch's result stale.
     */
    fun refresh(lifecycle: app.ui2.LifecycleListener? = null, execution: ConfigHelper.ConfigResult? = null) {
        val version = ++rulesVersion
        if (!cacheRead) {
            cacheRead = true
            val handler = RulesResultHandler(false, this, version)
            api.loadRulesFromCache({ handler(it) }, null, null)
        }
        val userId = org.telegram.messenger.UserConfig.getInstance(userConfig.accountId).clientUserId
        if (userId == 0L) {
            lifecycle?.onEnd()
            return
        }
        val job = api.launchRuleSync(userId, lifecycle = lifecycle, config = execution, handler = { result ->
            if (rulesVersion == version) {
                applyRules(result)
                // A cache read still under way is older than this: it must not apply any more.
                rulesVersion++
                saveCache()
            }
        }, reconcile = { })
        rulesJob = job
        job.invokeOnCompletion {
            org.telegram.messenger.AndroidUtilities.runOnUIThread {
                if (rulesJob === job) {
                    rulesJob = null
                }
            }
        }
    }

    fun refreshPlans() = refresh()

    /** Forgets the account's plans and pending edits (logout) and empties the cache file. */
    fun reset() {
        rulesVersion++
        configVersion++
        adFilterVersion++
        rulesJob?.cancel()
        rulesJob = null
        cacheRead = false
        enable = null
        maskType = 0
        updateT = null
        plans = emptyList()
        adFilter = null
        pendingPlans.clear()
        pendingPlanIds.clear()
        pendingAdFilter = null
        globalTogglePending = false
        notifyChanged()
        api.launchRulesSave(RulesResult())
    }

    /** Takes over a fetched (or cached) result; plans without a local index are dropped. */
    private fun applyRules(result: RulesResult) {
        enable = result.enable
        maskType = result.maskType
        updateT = result.updateT
        plans = (result.list ?: emptyList()).filter { it.localId != null }.sortedBy { it.localId }
        hasMorePlans = result.hasMore
        result.adFilterCache?.let { adFilter = it }
    }

    /** Restores the pending state a cached result carries; a backend result carries none. */
    private fun processRules(result: RulesResult): RulesResult {
        if (result.togglePendingSync) {
            globalTogglePending = true
        }
        result.adFilterCache?.pendingUpdate?.let { pendingAdFilter = it }
        result.unsyncedPlanIds?.forEach { index ->
            val plan = result.list?.find { it.localId == index } ?: return@forEach
            pendingPlanIds.add(index)
            pendingPlans[index] = plan
        }
        return result
    }

    /** Writes the current state, pending edits included, to the cache file (after earlier writes). */
    private fun saveCache(): Job {
        val result = RulesResult()
        result.enable = enable
        result.maskType = maskType
        result.updateT = updateT
        result.list = getPlans()
        val filter = adFilter
        result.adFilterCache = AdFilterCache(
            enabled = pendingAdFilter?.enabled ?: filter?.enabled ?: false,
            updateT = filter?.updateT,
            excludedChatCount = filter?.excludedChatCount,
            includedChatCount = filter?.includedChatCount,
            excludedPeers = filter?.excludedPeers,
            includedPeers = filter?.includedPeers,
            pendingUpdate = pendingAdFilter
        )
        result.togglePendingSync = globalTogglePending
        result.unsyncedPlanIds = pendingPlanIds.toList()
        notifyChanged()
        return api.launchRulesSave(result)!!
    }

    /** Peers in a fixed order with repeats dropped, so two lists compare by content. */
    private fun normalizePeers(peers: List<AdFilterPeer>?): List<AdFilterPeer> =
        (peers ?: emptyList()).distinct().sortedWith(compareBy({ it.peerType }, { it.id }))

    companion object {
        fun getApi(repository: PlanRepository): ShieldManager = repository.api

        fun getConfigVersion(repository: PlanRepository): Long = repository.configVersion

        fun getRulesVersion(repository: PlanRepository): Long = repository.rulesVersion

        fun getRulesJob(repository: PlanRepository): Job? = repository.rulesJob

        fun getPendingAdFilter(repository: PlanRepository): UpdateAdFilterRequest? = repository.pendingAdFilter

        fun setPendingAdFilter(repository: PlanRepository, request: UpdateAdFilterRequest?) {
            repository.pendingAdFilter = request
        }

        fun setGlobalTogglePending(repository: PlanRepository, pending: Boolean) {
            repository.globalTogglePending = pending
        }

        fun getPendingPlanIds(repository: PlanRepository): MutableSet<Int> = repository.pendingPlanIds

        fun saveCache(repository: PlanRepository): Job = repository.saveCache()

        fun applyRules(repository: PlanRepository, result: RulesResult) = repository.applyRules(result)

        fun processRules(repository: PlanRepository, result: RulesResult): Any? = repository.processRules(result)

        fun normalizePeers(repository: PlanRepository, peers: List<AdFilterPeer>?): List<AdFilterPeer> =
            repository.normalizePeers(peers)

        /** Whether the requested peers are the ones the backend now holds (given normalised). */
        fun peersMatch(repository: PlanRepository, requested: List<AdFilterPeer>?, actual: List<AdFilterPeer>): Boolean =
            repository.normalizePeers(requested) == actual

        /** Hands a failed sync to the operation's setting (which closes its dialog), then to the listener. */
        fun reportSyncError(
            repository: PlanRepository,
            config: ConfigHelper.ConfigResult,
            error: Throwable,
            listener: ErrorListener
        ) {
            config.handleError(error) { listener.onError(error) }
        }
    }

    private val changeListeners = java.util.concurrent.CopyOnWriteArrayList<() -> Unit>()

    /** Called on every saved change of the plans, the switch or the ad filter, and on reset. */
    fun addChangeListener(listener: () -> Unit) {
        changeListeners.add(listener)
    }

    private fun notifyChanged() {
        for (listener in changeListeners) listener()
    }

    /** The ad filter as shown: a pending local switch first, else the backend's. */
    fun isAdFilterEnabled(): Boolean = pendingAdFilter?.enabled ?: adFilter?.enabled ?: false

    /** The account these plans belong to (the shield screens compare it with their own). */
    val account: Int get() = userConfig.accountId

    private val shieldEnabled = androidx.lifecycle.MutableLiveData(false)

    private val planObservers = java.util.concurrent.CopyOnWriteArrayList<androidx.recyclerview.widget.RecyclerView.AdapterDataObserver>()

    init {
        // The switch's live value and the plan observers follow every saved change.
        addChangeListener {
            if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
                shieldEnabled.value = isEnabled()
            } else {
                shieldEnabled.postValue(isEnabled())
            }
            for (observer in planObservers) observer.onChanged()
        }
    }

    /** The shield switch as shown (a pending local toggle included). */
    fun getShieldEnabledLiveData(): androidx.lifecycle.LiveData<Boolean> = shieldEnabled

    fun isShieldEnabled(): Boolean = isEnabled()

    /** Plan list observers get onChanged on every saved change; registering twice is ignored. */
    fun registerPlanObserver(observer: androidx.recyclerview.widget.RecyclerView.AdapterDataObserver) {
        planObservers.addIfAbsent(observer)
    }

    fun unregisterPlanObserver(observer: androidx.recyclerview.widget.RecyclerView.AdapterDataObserver) {
        planObservers.remove(observer)
    }

    /** The plan shown at position index (backend order by localId), or null past the end. */
    fun getPlan(index: Int): ShieldPlan? = getPlans().getOrNull(index)

    /**
     * Flips the shield switch at once (kept pending in the cache) and sends it to the backend after
     * the cache write (GlobalToggleLauncher); a newer toggle makes this one's outcome stale.
     */
    fun toggleShield(lifecycle: app.ui2.LifecycleListener?, error: ErrorListener) {
        enable = if (isEnabled()) 0 else 1
        globalTogglePending = true
        val version = ++configVersion
        val source = saveCache()
        val request = com.lanmerex.shield.bean.UpdateConfigRequest(
            com.lanmerex.shield.bean.MaskWorkConfSt(maskType = maskType, enable = enable)
        )
        val config = ConfigHelper.getConfig(ConfigHelper.ConfigKey.SHIELD_TOGGLE)
        api.launch(lifecycle, null) {
            GlobalToggleLauncher(source, this@PlanRepository, version, request, config, error).run()
        }
    }

    /**
     * Turns a plan on (1) or off (0): the edit is shown at once and synced in the background.
     * Returns false when the plan is unknown or already in that state.
     */
    fun toggle(
        plan: ShieldPlan,
        status: Int,
        lifecycle: app.ui2.LifecycleListener?,
        error: ErrorListener,
        config: ConfigHelper.ConfigResult?
    ): Boolean {
        val index = plan.localId ?: return false
        val current = getPlans().find { it.localId == index } ?: return false
        if (current.isLaunchIntValue() == status) return false
        val edited = current.copy()
        edited.status = status
        return startPlanSync(edited, lifecycle, error, config ?: ConfigHelper.getConfig(ConfigHelper.ConfigKey.SHIELD_PLAN_TOGGLE), null)
    }

    /**
     * Sets the chats (ids) and chat types (flags) a plan applies to. Returns false, starting
     * nothing, when the plan is unknown or the selection is the one it has; onFailure runs when the
     * backend refuses the edit.
     */
    fun submit(
        localId: Int?,
        ids: List<Long>?,
        flags: Int,
        lifecycle: app.ui2.LifecycleListener?,
        error: ErrorListener,
        config: ConfigHelper.ConfigResult?,
        onFailure: () -> Unit
    ): Boolean {
        val current = getPlans().find { it.localId != null && it.localId == localId } ?: return false
        val entity = com.lanmerex.shield.bean.EntitySt().apply {
            dialogFlag = flags
            dialogs = ids?.let { ArrayList(it) }
        }
        if (ShieldPlan.entityStEqual(current.entitySt, entity)) return false
        val edited = current.copy()
        edited.entitySt = entity
        return startPlanSync(
            edited, lifecycle, error,
            config ?: ConfigHelper.getConfig(ConfigHelper.ConfigKey.SHIELD_UPDATE_DIALOGS), Runnable { onFailure() }
        )
    }

    /** Keeps edited as the pending copy of its plan, writes the cache, then uploads it (LocalRuleSyncLauncher). */
    private fun startPlanSync(
        edited: ShieldPlan,
        lifecycle: app.ui2.LifecycleListener?,
        error: ErrorListener,
        config: ConfigHelper.ConfigResult,
        onFailure: Runnable?
    ): Boolean {
        val index = edited.localId ?: return false
        pendingPlans[index] = edited
        pendingPlanIds.add(index)
        val source = saveCache()
        val change = com.lanmerex.shield.bean.UpdateChangeRequest(index, edited.id, edited.isLaunchIntValue())
        val words = com.lanmerex.shield.bean.UpdateWordRequest(index, edited.id, edited.recommend, edited.maskWords)
        val dialogs = com.lanmerex.shield.bean.UpdateDialogsRequest(index, edited.id, edited.entitySt)
        api.launch(lifecycle, null) {
            LocalRuleSyncLauncher(source, this@PlanRepository, index, edited, false, change, words, dialogs, config, onFailure, error).run()
        }
        return true
    }

    /**
     * The ad filter as the plan list shows it: on filters ads everywhere but in the excluded chats;
     * off (include mode) filters them only in the included chats.
     */
    class PlanState(
        val isEnabled: Boolean,
        val excludePeers: List<AdFilterPeer>?,
        val includePeers: List<AdFilterPeer>?,
        private val excludedChatCount: Int?,
        private val includedChatCount: Int?
    ) {
        val isIncludeMode: Boolean get() = !isEnabled

        fun excludedCount(): Int? = excludePeers?.size ?: excludedChatCount

        fun includedCount(): Int? = includePeers?.size ?: includedChatCount
    }

    /** The ad filter with pending local changes applied. */
    val state: PlanState
        get() {
            val filter = adFilter
            val pending = pendingAdFilter
            return PlanState(
                pending?.enabled ?: filter?.enabled ?: false,
                pending?.excludedPeers ?: filter?.excludedPeers,
                pending?.includedPeers ?: filter?.includedPeers,
                filter?.excludedChatCount,
                filter?.includedChatCount
            )
        }

    fun getAdFilterSettings(): PlanState = state

    /** Switches the ad filter (shown at once, synced by AdFilterUpdateCoroutine). */
    fun setEnabled(enabled: Boolean) {
        if (state.isEnabled == enabled) return
        changeAdFilter((pendingAdFilter ?: UpdateAdFilterRequest()).copy(enabled = enabled))
    }

    /** Replaces the included (include mode) or excluded chats of the ad filter. */
    fun updatePeers(includeMode: Boolean, peers: List<AdFilterPeer>) {
        val request = pendingAdFilter ?: UpdateAdFilterRequest()
        changeAdFilter(if (includeMode) request.copy(includedPeers = peers) else request.copy(excludedPeers = peers))
    }

    private fun changeAdFilter(request: UpdateAdFilterRequest) {
        pendingAdFilter = request
        adFilterVersion++
        // Shown from now on, also once the backend has confirmed it and the pending request is gone.
        val filter = adFilter
        val excluded = request.excludedPeers ?: filter?.excludedPeers
        val included = request.includedPeers ?: filter?.includedPeers
        adFilter = AdFilterCache(
            enabled = request.enabled ?: filter?.enabled ?: false,
            updateT = filter?.updateT,
            excludedChatCount = excluded?.size ?: filter?.excludedChatCount,
            includedChatCount = included?.size ?: filter?.includedChatCount,
            excludedPeers = excluded,
            includedPeers = included
        )
        val version = configVersion
        api.launch(null, null) { AdFilterUpdateCoroutine(this@PlanRepository, version).run() }
        org.telegram.messenger.NotificationCenter.getInstance(account)
            .postNotificationName(org.telegram.messenger.NotificationCenter.adMessageFilterSettingChanged)
    }

    /** Takes the backend's ad filter unless a local change still waits for it. */
    private fun applyAdFilter(result: com.lanmerex.shield.bean.AdFilterConfigResult) {
        if (pendingAdFilter != null) return
        adFilter = AdFilterCache(
            enabled = result.enabled ?: false,
            updateT = result.updateT,
            excludedChatCount = result.excludedPeers?.size,
            includedChatCount = result.includedPeers?.size,
            excludedPeers = result.excludedPeers,
            includedPeers = result.includedPeers
        )
        saveCache()
        org.telegram.messenger.NotificationCenter.getInstance(account)
            .postNotificationName(org.telegram.messenger.NotificationCenter.adMessageFilterSettingChanged)
    }

    /** Fetches the ad filter from the backend (the rules fetch doesn't carry it). */
    fun refreshAdFilter() {
        val userId = org.telegram.messenger.UserConfig.getInstance(userConfig.accountId).clientUserId
        if (userId == 0L) return
        val version = adFilterVersion
        val pendingAtStart = pendingAdFilter
        api.fetchAdFilterConfig(userId) {
            // A fetch that started before a reset, or while a local change was unconfirmed, may be stale.
            if (adFilterVersion == version && pendingAtStart == null) {
                applyAdFilter(it)
            }
        }
    }

    private var hasMorePlans = false

    /** The plan list's rows ([getPlans]); the list screen's adapters are its children. */
    private val listAdapter = app.list.CompositeAdapter()

    init {
        listAdapter.setData(getPlans())
        addChangeListener {
            listAdapter.setData(getPlans())
            // setData only swaps the list: the plan list's rows (its child adapters) hear of it here
            listAdapter.notifyDataSetChanged()
        }
    }

    fun account(): Int = account

    fun planCount(): Int = getPlans().size

    /** Whether the last fetch said the backend holds more plans than it sent. */
    fun hasMore(): Boolean = hasMorePlans

    /** Fetches the plans again when the backend has more; false when there is nothing more. */
    fun loadMore(lifecycle: app.ui2.LifecycleListener?): Boolean {
        if (!hasMorePlans) return false
        refresh(lifecycle)
        return true
    }

    /** A list adapter over the plans for one screen (callback is its holders' domain context). */
    fun createPlanAdapter(callback: com.lanmerex.TmExApp.adapter.DomainContext): app.list.CompositeAdapter.ChildAdapter =
        listAdapter.createChildAdapter(callback)

    fun indexOfPlan(localId: Int?): Int = getPlans().indexOfFirst { it.localId != null && it.localId == localId }

    fun findPlanForLocalId(localId: Int?): ShieldPlan? = getPlans().find { it.localId != null && it.localId == localId }

    /** Asks the backend for a new (empty, on) plan and lists it. */
    fun createPlan(onCreated: (ShieldPlan) -> Unit, lifecycle: app.ui2.LifecycleListener?, error: ErrorListener?) {
        api.createPlan({ plan ->
            if (plan.localId != null) {
                rulesVersion++
                plans = (plans.filter { it.localId != plan.localId } + plan).sortedBy { it.localId }
                saveCache()
            }
            onCreated(plan)
        }, lifecycle, error)
    }

    /** Removes the plans with these local ids on the backend, then lists the plans it has left. */
    fun deletePlans(localIds: List<Int>, onDeleted: () -> Unit, lifecycle: app.ui2.LifecycleListener?, error: ErrorListener?) {
        api.removePlans(localIds, { result ->
            rulesVersion++
            localIds.forEach {
                pendingPlans.remove(it)
                pendingPlanIds.remove(it)
            }
            val left = result.shieldPlanList
            plans = if (left != null) {
                left.filter { it.localId != null }.sortedBy { it.localId }
            } else {
                plans.filter { it.localId !in localIds }
            }
            saveCache()
            onDeleted()
        }, lifecycle, error)
    }

    /**
     * The chats of the ad filter's stored peers that the chat picker doesn't list (listedIds),
     * resolved from the account's chats, so they show as picked too.
     */
    fun loadSelectableChats(includeMode: Boolean, peers: List<AdFilterPeer>, listedIds: Set<Long>): List<Any?> {
        val controller = org.telegram.messenger.MessagesController.getInstance(account)
        return peers.filter { it.id !in listedIds }.mapNotNull { controller.getChat(it.id) }
    }

    /**
     * The plan editor's chat selection: as [submit], and onChanged gets the edited plan at once.
     * Returns false when nothing was started.
     */
    fun updatePlan(
        localId: Int?,
        ids: List<Long>?,
        flags: Int,
        onChanged: ((ShieldPlan) -> Unit)?,
        loading: com.lanmerex.widget.LoadingListener?,
        error: ErrorListener?
    ): Boolean {
        val lifecycle = loading?.let {
            object : app.ui2.LifecycleListener {
                override fun onStart() = it.onStart()
                override fun onEnd() = it.onEnd()
            }
        }
        val started = submit(localId, ids, flags, lifecycle, error ?: ErrorListener { }, null) { }
        if (started) {
            findPlanForLocalId(localId)?.let { onChanged?.invoke(it) }
        }
        return started
    }

    /** Stores an edited plan's words, switch and chats (synced in the background) when they changed. */
    fun savePlan(plan: ShieldPlan) {
        val current = findPlanForLocalId(plan.localId) ?: return
        if (current.equalsFull(plan)) return
        startPlanSync(plan.copy(), null, ErrorListener { }, ConfigHelper.getConfig(ConfigHelper.ConfigKey.SHIELD_SAVE_PLAN), null)
    }

    /**
     * Blocks words picked in a message (ShieldEditSheet): the backend merges them into a plan for
     * the given chats (entitySt), which is then listed; handler gets that plan. cb runs first on a
     * failure, then error.
     */
    fun submitShieldPlan(
        words: List<String>,
        entitySt: com.lanmerex.shield.bean.EntitySt,
        handler: ((ShieldPlan) -> Unit)?,
        lifecycle: app.ui2.LifecycleListener?,
        error: ErrorListener?,
        dialog: android.app.Dialog?,
        cb: Runnable?
    ) {
        api.mergeWords(words, entitySt, { plan ->
            if (plan.localId != null) {
                rulesVersion++
                plans = (plans.filter { it.localId != plan.localId } + plan).sortedBy { it.localId }
                saveCache()
            }
            handler?.invoke(plan)
        }, lifecycle, error, dialog, cb)
    }
}
