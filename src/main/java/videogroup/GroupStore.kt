/*
 * The groups the video feed reads from: the "select_group" choice (a ChannelSelectWarp list of
 * ChatSelect entries, the shape the group picker saves) kept in the current account's prefs.
 * Only entries with an id that are marked selected count.
 */
package videogroup

import app.json.JsonHelper
import com.lanmerex.explore.bean.ChannelSelectWarp
import lanmerex.prefs.LanmerexPrefs

class GroupStore private constructor() {

    /** Chat ids of the selected groups, in the saved order, without duplicates. */
    fun getSelectedGroups(): List<Long> {
        val raw = LanmerexPrefs.currentAccountPrefs().getString(KEY_SELECT_GROUP, null)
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
