/*
 * Keeps in-memory state for the video and channel flow dialogs: which group and channel ids are
 * selected, and which stored message each flow points to. Dialog updates enter through
 * onDialogsUpdated, which strips flow dialogs from the list, clears legacy "flow_dialogs" config
 * when any were found, then calls reloadSelections to refill group ids, channel ids and both flow
 * messages on background coroutines. The selection checks load lazily when their set is empty and
 * do not wait, so an early call answers from whatever is loaded so far. The id sets are concurrent
 * collections because background coroutines write them while callers read.
 */
package app.flow

import android.text.TextUtils
import app.cache.settings.ChannelSelectCaches
import app.db.migration.ChannelRepository
import app.db.migration.TimelineDatabaseHolder
import app.disk.api.toMessageHolder
import app.json.JsonHelper
import app.tabs.ForwardMessageObject
import com.lanmerex.config.data.UserDataSetting
import com.lanmerex.explore.bean.ChannelSelectWarp
import com.lanmerex.tlog.TLog
import java.util.Objects
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.telegram.messenger.AccountInstance
import org.telegram.messenger.DialogObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.messenger.UserConfig
import org.telegram.messenger.timeline.TimeLineTgDbHelper
import org.telegram.tgnet.TLRPC
import lanmerex.prefs.LanmerexPrefs

object FlowManager {
    /**
     * All background loads and writes share this scope on the Default dispatcher; nothing here
     * cancels it.
     */
    private val scope = CoroutineScope(Dispatchers.Default + Job())
    /**
     * Filled from the "select_group" config by loadSelectedGroupIds, and cleared when the video
     * flow is deleted or flows are reset.
     */
    private val selectedGroupIds = ConcurrentSkipListSet<Long>()
    /**
     * Holds chat ids of channels subscribed in the timeline; copy-on-write, so readers iterate a
     * stable snapshot.
     */
    private val selectedChannelIds = CopyOnWriteArrayList<Long>()
    /**
     * One helper per account index, created lazily in loadChannelSelection and reused afterwards.
     */
    private val dbHelpers = mutableMapOf<Int, TimeLineTgDbHelper>()

    /**
     * Rebuilt from the "subscribed_videos" pref by restoreSubscriptions; stays null when nothing
     * is stored or the message is not found.
     */
    var videoFlow: ForwardMessageObject? = null
    var channelFlow: ForwardMessageObject? = null

    /**
     * Points to the same list given to onDialogsUpdated, so it no longer contains flow dialogs
     * once hasFlowDialog has run.
     */
    var flowDialogs: ArrayList<*>? = null


    /**
     * Runs on first access to the object and touches the channel cache of the account selected at
     * that moment.
     */
    init {
        ChannelSelectCaches.getChannelCache(UserConfig.selectedAccount)
    }

    fun TLRPC.Dialog.isFlowDialog(): Boolean {
        return id.isFlowId()
    }

    fun refreshVideo() {
        ChannelSelectCaches.getChannelCache(UserConfig.selectedAccount).scheduleRefresh()
    }


    fun onDialogsUpdated(account: Int,data:ArrayList<*>) {
        flowDialogs = data
        // hasFlowDialog removes flow entries from data in place; legacy cleanup runs only when at
        // least one was removed.
        if (data.hasFlowDialog()) {
            deleteLegacyFlowConfig(account)
        }
        reloadSelections()
    }

    /**
     * Marks every subscribed channel as unsubscribed in the background; used when the channel flow
     * is deleted.
     */
    fun syncChannelSettings() {
        scope.launch {
            val channels = ChannelRepository.getSubscribedChannels2()
            ChannelRepository.updateChannels(
                channels.map {
                    it.copy(
                        isSubscribed = false,
                    )
                })
        }
    }

    /**
     * Clears memory only; stored config and prefs stay, so reloadSelections can bring the state
     * back.
     */
    fun resetFlows() {
        selectedGroupIds.clear()
        selectedChannelIds.clear()
        videoFlow = null
        channelFlow = null
    }

    /**
     * The selected account's database is cleared; if the delete throws, the error is logged and
     * resetFlows is skipped.
     */
    fun resetFlowConfig(dialogId: Long) {
        runCatching {
            TimelineDatabaseHolder.getDefaultDatabase().userLocalConfigDao()
                .deleteValue("flow_dialogs")
            resetFlows()
        }.onFailure {
            TLog.e("enableFlow ${it.message}")
        }
    }

    fun deleteLegacyFlowConfig(account: Int) {
        val dao = TimelineDatabaseHolder.getDefaultDatabase().userLocalConfigDao()
        // Missing or unreadable "flow_dialogs" becomes an empty list, which returns at the size
        // check below.
        val list = runCatching {
            JsonHelper.parseList(dao.getValue("flow_dialogs"), PopupConfig::class.java)
        }.getOrNull().orEmpty()
        // Entries with a null id are kept. Example: [video flow, ordinary] saves [ordinary];
        // [channel flow] alone deletes the key.
        val remaining = list.filter { config ->
            val id = config.id
            id == null || !id.isFlowId()
        }
        if (remaining.size == list.size) {
            return
        }
        runCatching {
            if (remaining.isEmpty()) {
                dao.deleteValue("flow_dialogs")
            } else {
                val json = JsonHelper.toJsonString(remaining)
                dao.insertUserSetting(UserDataSetting("flow_dialogs", json))
            }
        }.onFailure { error ->
            TLog.e("deleteLegacyFlowConfig ${error.message}")
        }
        // These deletions run even when the config write above failed.
        MessagesStorage.getInstance(account).deleteDialog(-9223372036854775807, 0, false)
        MessagesStorage.getInstance(account).deleteDialog(-9223372036854775806, 0, false)

        resetFlows()
    }

    /**
     * Non-flow ids do nothing. The matching entry is disabled; isDelete also sets disableRecreate
     * and clears that flow's selection and message.
     */
    fun setFlowEnabled(dialogId: Long,isDelete: Boolean) {
        if (DialogObject.isChannelFlowId(dialogId) || DialogObject.isVideoFlowId(dialogId)) {
            val dao = TimelineDatabaseHolder.getDefaultDatabase().userLocalConfigDao()
            val list = runCatching {
                JsonHelper.parseList(dao.getValue("flow_dialogs"), PopupConfig::class.java)
            }.getOrNull().orEmpty()
            if (list.isNullOrEmpty()) {
                return
            }
            // Only the first matching entry is updated and saved
            for (config in list) {
                if (config.id != dialogId) {
                    continue
                }
                // The entry is changed inside the list and the whole list is re-serialized, so the
                // other entries are stored unchanged.
                config.setEnable(false)
                config.setDisableRecreate(isDelete)
                if (isDelete) {
                    if (DialogObject.isVideoFlowId(dialogId)) {
                        selectedGroupIds.clear()
                        videoFlow = null
                        ChannelSelectCaches.getChannelCache(UserConfig.selectedAccount).scheduleRefresh()
                    } else if (DialogObject.isChannelFlowId(dialogId)) {
                        selectedChannelIds.clear()
                        channelFlow = null
                        syncChannelSettings()
                    }
                }
                runCatching {
                    val json = JsonHelper.toJsonString(list)
                    dao.insertUserSetting(UserDataSetting("flow_dialogs", json))
                }.onFailure {
                    TLog.e("disableFlow ${it.message}")
                }
                return
            }
        }
    }


    /**
     * Returns true at the first id that is neither a video nor a channel flow id; an empty list
     * gives false. Elements must be Numbers.
     */
    fun ArrayList<*>.hasNonFlowDialog(): Boolean {
        if (Objects.nonNull(this) && this.isEmpty()) {
            return false;
        }
        for (id in this) {
            val dialogId = (id as Number).toLong()
            if (!DialogObject.isVideoFlowId(dialogId) && !DialogObject.isChannelFlowId(dialogId)) {
                return true
            }
        }
        return false
    }

    /**
     * Keeps the original order and returns a new list; elements must be Numbers.
     */
    fun ArrayList<*>.filterNonFlowIds(): ArrayList<*> {
        return filter { id ->
            val dialogId = (id as Number).toLong()
            !DialogObject.isVideoFlowId(dialogId) && !DialogObject.isChannelFlowId(dialogId)
        }.toCollection(arrayListOf())
    }

    /** The chat-folder managers' form of filterNonFlowIds: the ids that are no flow ids, in order. */
    @JvmName("filterNonFlowIdList")
    fun filterNonFlowIds(ids: ArrayList<Long>): ArrayList<Long> = ids.filterNot { it.isFlowId() }.toCollection(ArrayList())

    /**
     * Defaults to true until loadChannelSelection writes the flag.
     */
    fun isSelectAllChannel(): Boolean {
        return MessagesController.getMainSettings(UserConfig.selectedAccount)
            .getBoolean("select_all_channel", true)
    }

    /**
     * With select-all set, every id counts as selected. An empty set starts an async reload whose
     * result this call does not wait for.
     */
    fun Long.isChannelSelected(): Boolean {
        if (selectedChannelIds.isEmpty()) {
            loadChannelSelection()
        }
        return isSelectAllChannel() || selectedChannelIds.contains(this)
    }

    /**
     * No select-all shortcut here; while the selection is empty, every call starts another reload.
     */
    fun Long.isGroupSelected(): Boolean {
        if (selectedGroupIds.isEmpty()) {
            loadSelectedGroups()
        }
        return selectedGroupIds.contains(this)
    }

    fun Long.isFlowId(): Boolean {
        return DialogObject.isVideoFlowId(this) || DialogObject.isChannelFlowId(this)
    }

    /**
     * Three independent launches; their completion order is not fixed.
     */
    fun reloadSelections() {
        loadSelectedGroups()
        loadChannelSelection()
        restoreSubscriptions()
    }

    fun loadChannelSelection(){
        scope.launch {
            val account = UserConfig.selectedAccount
            val helper = synchronized(dbHelpers) {
                if (!dbHelpers.containsKey(account)){
                    dbHelpers[account] = TimeLineTgDbHelper(AccountInstance.getInstance(account).messagesStorage, AccountInstance.getInstance(account).messagesController)
                }
                dbHelpers[account]
            }
            // Example: 5 channels with 5 subscribed sets select_all to true, with 3 subscribed to
            // false. If the helper returns null, both sizes are null and the flag becomes true.
            val list = helper?.getAllChannelAndUpdateSettings()
            val channels =
                list?.filter { it.isSubscribedInTimeline }
                    ?.map { it.chatId }
                    ?.toList()
            MessagesController.getMainSettings(UserConfig.selectedAccount).edit()
                .putBoolean("select_all_channel", list?.size == channels?.size)
                .commit()

            // The set is replaced only after the flag is committed.
            selectedChannelIds.clear()
            channels?.let {
                selectedChannelIds.addAll(it)
            }
        }
    }

    fun restoreSubscriptions() {
        scope.launch {
            // Both flows are cleared first, so an empty or comma-less pref leaves them null.
            videoFlow = null
            channelFlow = null

            val originVideo = LanmerexPrefs.getString("subscribed_videos", "")
            val originChannel = LanmerexPrefs.getString("subscribed_channels", "")
            // Stored as "dialogId,messageId"
            if (!TextUtils.isEmpty(originVideo)) {
                // Expects "dialogId,messageId": "5,42" looks up message 42 in dialog 5. Only the
                // first two parts are read; a non-numeric part makes toLong throw.
                if (originVideo!!.contains(",")) {
                    val array = originVideo.split(",").map { it.trim() }
                    val videoId = array[0].trim().toLong()
                    val msgId = array[1].trim().toLong()
                    val message = MessagesStorage.getInstance(UserConfig.selectedAccount)
                        .getMessage(videoId, msgId)
                    if (message != null) {
                        videoFlow = message.toMessageHolder()
                    }
                }
            }
            // Same format as above, applied to the channel flow.
            if (!TextUtils.isEmpty(originChannel)) {
                if (originChannel!!.contains(",")) {
                    val array = originChannel.split(",").map { it.trim() }
                    val videoId = array[0].trim().toLong()
                    val msgId = array[1].trim().toLong()
                    val message = MessagesStorage.getInstance(UserConfig.selectedAccount)
                        .getMessage(videoId, msgId)
                    if (message != null) {
                        channelFlow = message.toMessageHolder()
                    }
                }
            }
        }
    }

    private fun loadSelectedGroups() {
        scope.launch {
            loadSelectedGroupIds()
        }
    }

    // Removes flow dialogs from the list; returns true if any were removed
    private fun ArrayList<*>.hasFlowDialog(): Boolean {
        // Every element must be a TLRPC.Dialog.
        @Suppress("UNCHECKED_CAST")
        return (this as ArrayList<Any?>).removeAll { (it as TLRPC.Dialog).isFlowDialog() }
    }

    fun loadSelectedGroupIds() {
        // Cleared before reading, so an empty or failed read leaves no groups selected.
        selectedGroupIds.clear()
        val raw = TimelineDatabaseHolder.getDefaultDatabase().userLocalConfigDao()
            .getValue("select_group")
        val list = JsonHelper.parseObjectAs(raw, ChannelSelectWarp::class.java)
        // Keeps only entries that have an id and are selected; toSet drops duplicates.
        val ids = list?.list?.mapNotNull { select ->
            if (select.id != null && select.select) select.id else null
        }?.toSet() ?: emptySet()
        selectedGroupIds.addAll(ids)
    }

}
