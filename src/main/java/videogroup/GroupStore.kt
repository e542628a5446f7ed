/*
 * The groups the video feed reads from: the "select_group" choice (a ChannelSelectWarp list of
 * ChatSelect entries) that the group picker (GroupSelectManager) saves in the account's Room
 * user_local_setting table, where FlowManager reads it too. Only entries with an id that are
 * marked selected count. Room refuses queries on the main thread, so the read runs on the IO
 * dispatcher and the caller waits for it.
 */
package videogroup

import app.db.migration.TimelineDatabaseHolder
import app.json.JsonHelper
import com.lanmerex.explore.bean.ChannelSelectWarp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class GroupStore private constructor() {

    /** Chat ids of the selected groups, in the saved order, without duplicates. */
    fun getSelectedGroups(): List<Long> {
        val raw = runBlocking(Dispatchers.IO) {
            TimelineDatabaseHolder.getDefaultDatabase().userLocalConfigDao().getValue(KEY_SELECT_GROUP)
        }
        if (raw.isNullOrEmpty()) {
            return emptyList()
        }
        val warp = try {
            JsonHelper.parseObjectAs(raw, ChannelSelectWarp::class.java) as? ChannelSelectWarp
        } catch (e: Exception) {
            null
        }
        return warp?.list?.mapNotNull { if (it.id != null && it.select) it.id else null }?.distinct() ?: emptyList()
    }

    fun getGroupCount(): Int = getSelectedGroups().size

    companion object {
        const val KEY_SELECT_GROUP = "select_group"

        private val instance = GroupStore()

        @JvmStatic
        fun getInstance(): GroupStore = instance
    }
}
