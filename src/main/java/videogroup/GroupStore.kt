/*
 * The groups the video feed reads from: the group picker's choice. While the account's picker
 * manager (GroupSelectManager, kept in ServerBus by ChannelSelectCaches) has loaded, its entries are
 * the choice, so a confirm in the picker counts at once; otherwise the choice is the "select_group"
 * value (a ChannelSelectWarp list of ChatSelect entries) the manager saves in the account's Room
 * user_local_setting table, where FlowManager reads it too. Only entries with an id that are marked
 * selected count. Room refuses queries on the main thread, so that read runs on the IO dispatcher
 * and the caller waits for it.
 */
package videogroup

import app.cache.settings.ChannelSelectCaches
import app.cache.settings.GroupSelectManager
import app.db.migration.TimelineDatabaseHolder
import app.json.JsonHelper
import com.lanmerex.explore.bean.ChannelSelectWarp
import com.lanmerex.explore.bean.ChatSelect
import com.lanmerex.life.ServerBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.telegram.messenger.UserConfig

class GroupStore private constructor() {

    /** Chat ids of the selected groups, in the picker's order, without duplicates. */
    fun getSelectedGroups(): List<Long> {
        val key = ChannelSelectCaches.channelKey(UserConfig.selectedAccount)
        val live = ServerBus.getInstance()[key]?.getValue<GroupSelectManager?>()
        val entries: List<ChatSelect> = if (live != null && live.isReady) ArrayList(live.adapter) else savedEntries()
        return entries.mapNotNull { if (it.id != null && it.select) it.id else null }.distinct()
    }

    private fun savedEntries(): List<ChatSelect> {
        val raw = runBlocking(Dispatchers.IO) {
            TimelineDatabaseHolder.getDefaultDatabase().userLocalConfigDao().getValue(KEY_SELECT_GROUP)
        }
        if (raw.isNullOrEmpty()) {
            return emptyList()
        }
        val warp = try {
            JsonHelper.parseObjectAs(raw, ChannelSelectWarp::class.java)
        } catch (e: Exception) {
            null
        }
        return warp?.list ?: emptyList()
    }

    fun getGroupCount(): Int = getSelectedGroups().size

    companion object {
        const val KEY_SELECT_GROUP = "select_group"

        private val instance = GroupStore()

        @JvmStatic
        fun getInstance(): GroupStore = instance
    }
}
