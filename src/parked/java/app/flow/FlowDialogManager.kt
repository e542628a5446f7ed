/*
 * Tracks which channel dialogs belong in a merged feed and which channels are selected, caching
 * both id sets in memory and refreshing them on a background coroutine scope. The main entry is
 * onDialogsLoaded. It strips flow dialogs from the incoming list and purges their stored config if
 * any were found. It then calls refreshFlowState, which reloads selected channels from the local
 * config store, timeline-subscribed channels from a per-account timeline helper, and two
 * subscription messages from preferences. The query methods answer from the cached sets and start
 * an asynchronous reload when a set is empty, so a call right after a reset can answer from empty
 * data.
 */
package app.flow

import android.text.TextUtils
import app.data.RepositoryProvider
import app.db.DatabaseProvider
import app.json.JsonHelper
import app.message.media.toMessageRecord
import app.pref.PpPreferences
import app.tabs.LinkedMessageObject
import com.lanmerex.config.data.UserDataSetting
import com.lanmerex.explore.bean.ChannelSelectWarp
import com.lanmerex.tlog.TLog
import com.lanmerex.widget.LoadingListener
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.telegram.messenger.AccountInstance
import org.telegram.messenger.DialogObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.messenger.UserConfig
import org.telegram.messenger.timeline.TimeLineTgDbHelper
import org.telegram.tgnet.TLRPC

object FlowDialogManager {

    /**
     * SupervisorJob keeps one failed refresh coroutine from cancelling the others launched on this
     * scope.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * This is a concurrent set because loadSelectedChannels fills it inside scope coroutines while
     * isSelectedChannel reads it from callers' threads.
     */
    private val selectedChannelIds = ConcurrentSkipListSet<Long>()

    /**
     * refreshFlowChannels clears this list and then refills it, so a reader running between those
     * two steps sees it empty.
     */
    private val flowChannelIds = CopyOnWriteArrayList<Long>()

    private var lastDialogs: ArrayList<TLRPC.Dialog>? = null

    /**
     * restoreSubscriptions fills this from the "subscribed_channels" preference. It stays null
     * when that preference is empty, has no comma, or names no stored message.
     */
    var primaryFlow: LinkedMessageObject? = null

    /**
     * restoreSubscriptions fills this from the "subscribed_videos" preference, with the same null
     * cases as primaryFlow.
     */
    var secondaryFlow: LinkedMessageObject? = null

    private val timelineHelpers = mutableMapOf<Int, TimeLineTgDbHelper>()

    /**
     * Runs once, on first access of the object. If the group select manager is still loading, the
     * reset waits for onEnd, and the listener removes itself so the reset happens only once.
     */
    init {
        val selectManager = RepositoryProvider.groupSelectManager(UserConfig.selectedAccount)
        if (selectManager.isLoading()){
            selectManager.addListener(object : LoadingListener {
                override fun onStart() {
                }

                override fun onEnd() {
                    selectManager.removeListener(this)
                    selectManager.resetSelectStates()
                }
            })
        }else{
            selectManager.resetSelectStates()
        }
    }

    private fun clearFlowState() {
        selectedChannelIds.clear()
        flowChannelIds.clear()
        secondaryFlow = null
        primaryFlow = null
    }

    /**
     * Absent or unparsable "flow_dialogs" data counts as an empty list. If no entry has a flow id,
     * it returns early and skips the dialog deletes and the state reset. If every entry was a flow
     * id, it deletes the key instead of storing an empty list. A storage failure is only logged,
     * and the deletes and clearFlowState still run.
     */
    private fun deleteLegacyFlowConfig(account: Int) {
        val dao = DatabaseProvider.current().userLocalConfigDao()
        val list = try {
            JsonHelper.parseList(dao.getValue("flow_dialogs"), FlowDialogConfig::class.java) ?: arrayListOf()
        } catch (_: Throwable) {
            arrayListOf()
        }
        val keep = arrayListOf<FlowDialogConfig>()
        for (cfg in list) {
            if (!isFlowId(cfg.id)) {
                keep.add(cfg)
            }
        }
        if (keep.size == list.size) {
            return
        }
        try {
            if (keep.isEmpty()) {
                dao.deleteValue("flow_dialogs")
            } else {
                dao.insertUserSetting(UserDataSetting("flow_dialogs", JsonHelper.toJsonString(keep)))
            }
        } catch (e: Throwable) {
            TLog.e("deleteLegacyFlowConfig ${e.message}")
        }
        MessagesStorage.getInstance(account).deleteDialog(-9223372036854775807L, 0, false)
        MessagesStorage.getInstance(account).deleteDialog(-9223372036854775806L, 0, false)
        clearFlowState()
    }

    private fun isSelectAllChannel(): Boolean {
        val preferences = MessagesController.getMainSettings(UserConfig.selectedAccount)
        return preferences.getBoolean("select_all_channel", true)
    }

    /**
     * Both fields are reset first, so a missing preference leaves them null rather than holding
     * the previous message. Only the first two comma-separated parts are used: "-100123, 45" is
     * trimmed to -100123 and 45 and passed to getMessage.
     */
    private fun restoreSubscriptions() {
        scope.launch {
            secondaryFlow = null
            primaryFlow = null
            val ppPreferences = PpPreferences
            val v = ppPreferences.getString("subscribed_videos", "")
            val c = ppPreferences.getString("subscribed_channels", "")

            if (!TextUtils.isEmpty(v)) {
                if (v!!.contains(",")){
                    val split = v.split(",").map { it.trim() }
                    MessagesStorage.getInstance(UserConfig.selectedAccount).getMessage(split[0].trim().toLong(), split[1].trim().toLong())?.let {
                        secondaryFlow = it.toMessageRecord()
                    }
                }
            }
            if (!TextUtils.isEmpty(c)) {
                if (c!!.contains(",")){
                    val split = c.split(",").map { it.trim() }
                    MessagesStorage.getInstance(UserConfig.selectedAccount).getMessage(split[0].trim().toLong(), split[1].trim().toLong())?.let {
                        primaryFlow = it.toMessageRecord()
                    }
                }
            }
        }
    }

    /**
     * Removes flow dialogs from the list; returns true if any were removed.
     */
    private fun hasFlowDialog(dialogs: ArrayList<TLRPC.Dialog>): Boolean {
        // removeAll changes the caller's list in place, so the list given to onDialogsLoaded, and
        // stored in lastDialogs, loses its flow dialogs.
        return dialogs.removeAll {
            isFlowDialog(it)
        }
    }

    private fun refreshTimelineChannels() {
        scope.launch {
            loadSelectedChannels()
        }
    }

    private fun isFlowDialog(dialog: TLRPC.Dialog): Boolean {
        return isFlowId(dialog.id)
    }

    /**
     * The legacy purge runs before refreshFlowState, so clearFlowState empties the caches before
     * the reload coroutines are launched.
     */
    fun onDialogsLoaded(account: Int, dialogs: ArrayList<TLRPC.Dialog>) {
        lastDialogs = dialogs
        if (hasFlowDialog(dialogs)) {
            deleteLegacyFlowConfig(account)
        }
        refreshFlowState()
    }

    fun enableFlow(flowId: Long) {
        try {
            DatabaseProvider.current().userLocalConfigDao().deleteValue("flow_dialogs")
            clearFlowState()
        } catch (e: Throwable) {
            TLog.e("enableFlow ${e.message}")
        }
    }

    fun removeFlowDialog(flowId: Long, force: Boolean) {
        if (!DialogObject.isChannelFlowId(flowId) && !DialogObject.isVideoFlowId(flowId)) {
            return
        }
        val dao = DatabaseProvider.current().userLocalConfigDao()
        val list = try {
            JsonHelper.parseList(dao.getValue("flow_dialogs"), FlowDialogConfig::class.java) ?: arrayListOf()
        } catch (_: Throwable) {
            arrayListOf()
        }
        if (list.isEmpty()) {
            return
        }
    }

    /**
     * Builds a new list and leaves the input unchanged; for example, [5, videoFlowId, 7] gives [5,
     * 7].
     */
    fun filterOutFlowIds(selectedDialogs: ArrayList<Long>): ArrayList<Long> {
        val collection = selectedDialogs.filter {
            !DialogObject.isVideoFlowId(it) && !DialogObject.isChannelFlowId(it)
        }
        return collection.toCollection(ArrayList())
    }

    fun containsNonFlowId(selectedDialogs: ArrayList<Long>): Boolean {
        return selectedDialogs.any {
            !DialogObject.isVideoFlowId(it) && !DialogObject.isChannelFlowId(it)
        }
    }

    /**
     * "select_all_channel" defaults to true, so every dialog passes until refreshFlowChannels
     * writes the flag. The refresh started here is asynchronous, so this call still checks the
     * current, possibly empty, list.
     */
    fun shouldShowInFlow(dialogId: Long): Boolean {
        if (flowChannelIds.isEmpty()) {
            refreshFlowChannels()
        }
        return isSelectAllChannel() || flowChannelIds.contains(dialogId)
    }

    fun isFlowId(id: Long): Boolean {
        return DialogObject.isVideoFlowId(id) || DialogObject.isChannelFlowId(id)
    }

    fun isSelectedChannel(dialogId: Long): Boolean {
        if (selectedChannelIds.isEmpty()) {
            refreshTimelineChannels()
        }

        return selectedChannelIds.contains(dialogId)
    }

    /**
     * Each step launches its own coroutine, so the three reloads can finish in any order.
     */
    fun refreshFlowState() {
        refreshTimelineChannels()
        refreshFlowChannels()
        restoreSubscriptions()
    }

    /**
     * 刷新
     */
    fun refreshFlowChannels() {
        // The helper for each account is created lazily under the map's lock, so concurrent
        // refreshes share one instance. The flag is true when every returned channel is
        // subscribed: 4 channels with 4 subscribed gives true, and 4 with 3 gives false. It is
        // also true when channelData is null, because null equals null.
        scope.launch {
            val selectedAccount = UserConfig.selectedAccount
            val helper = synchronized(timelineHelpers) {
                if (!timelineHelpers.containsKey(selectedAccount)) {
                    timelineHelpers[selectedAccount] = TimeLineTgDbHelper(
                        AccountInstance.getInstance(selectedAccount).messagesStorage,
                        AccountInstance.getInstance(selectedAccount).messagesController
                    )
                }
                timelineHelpers[selectedAccount]
            }
            val channelData = helper?.getAllChannelAndUpdateSettings()
            val selected = channelData
                ?.filter {
                    it.isSubscribedInTimeline
                }
                ?.map {
                    it.chatId
                }?.toList()

            val preferences = MessagesController.getMainSettings(UserConfig.selectedAccount)
            preferences.edit()
                .putBoolean("select_all_channel", channelData?.size == selected?.size)
                .commit()
            flowChannelIds.clear()
            flowChannelIds.addAll(selected ?: emptyList())
        }
    }

    /**
     * Runs on the caller's thread when called directly; the scope is used only through
     * refreshTimelineChannels. The set is cleared first, so readers can briefly see it empty.
     * Entries with a null id or select set to false are skipped, and a null parse result leaves
     * the set empty.
     */
    fun loadSelectedChannels() {
        selectedChannelIds.clear()
        val dao = DatabaseProvider.current().userLocalConfigDao()
        val raw = dao.getValue("select_group")
        val warp = JsonHelper.parseObject(raw, ChannelSelectWarp::class.java)
        val ids = warp?.list?.mapNotNull {
            val id = it.id
            if (id == null || !it.select) {
                null
            } else {
                id
            }
        }?.toHashSet() ?: hashSetOf()
        selectedChannelIds.addAll(ids)
    }
}
