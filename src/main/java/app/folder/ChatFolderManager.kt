/*
 * Lets the user change which chat folders a dialog belongs to from a chat screen. showFilterSheet
 * wraps the one dialog id in a list and opens a FiltersListBottomSheet built from the ids that
 * FlowManager.filterNonFlowIds returns. The user's choice is passed to applyFilterChange. When a
 * DialogFilter was picked, that method edits its alwaysShow and neverShow lists, saves it through
 * FilterCreateActivity.saveFilterToServer and shows an undo bar. When no filter was picked, it
 * opens FilterCreateActivity to build a new folder.
 */
package app.folder

import app.flow.FlowManager
import org.telegram.messenger.MessagesController
import org.telegram.ui.ChatActivity
import org.telegram.ui.Components.FiltersListBottomSheet
import org.telegram.ui.Components.Premium.LimitReachedBottomSheet
import org.telegram.ui.FilterCreateActivity

object ChatFolderManager{
    /** 显示对话文件夹设置执行下一步 */
    fun showFilterSheet(chatActivity: ChatActivity, dialogId: Long){
        val didIds = ArrayList<Long>()
        didIds.add(dialogId)
        val filterOutFlowTopicIds = FiltersListBottomSheet(chatActivity, FlowManager.filterNonFlowIds(didIds))
        // The lambda captures didIds, so applyFilterChange receives the unfiltered list and runs
        // filterNonFlowIds on it again.
        filterOutFlowTopicIds.setDelegate { filter: MessagesController.DialogFilter?, addToFilter: Boolean -> applyFilterChange(chatActivity, didIds, filter, addToFilter)}
        chatActivity.showDialog(filterOutFlowTopicIds)
    }

    /** 执行聊天文件夹下一步的操作 */
    private fun applyFilterChange(chatActivity: ChatActivity, didIds: ArrayList<Long>, filter: MessagesController.DialogFilter?, addToFilter: Boolean) {
        // selectedDialogs is the set that getDialogsCount reports for this filter, and it drives
        // both the limit check and the alwaysShow update.
        val selectedDialogs = FiltersListBottomSheet.getDialogsCount(chatActivity, filter, FlowManager.filterNonFlowIds(didIds), true, false)
        if (!addToFilter) {
            var alwaysShowCount = 0
            if (filter?.alwaysShow != null) alwaysShowCount = filter.alwaysShow.size
            alwaysShowCount += selectedDialogs.size
            // Stops when the new total passes the default cap on a non-premium account, or passes
            // the premium cap on any account. For example, 99 existing entries plus 2 selected
            // gives 101, which a cap of 100 rejects before the filter is touched.
            if (alwaysShowCount > chatActivity.messagesController.dialogFiltersChatsLimitDefault && !chatActivity.userConfig.isPremium || alwaysShowCount > chatActivity.messagesController.dialogFiltersChatsLimitPremium) {
                chatActivity.showDialog(LimitReachedBottomSheet(chatActivity, chatActivity.context, 4, chatActivity.currentAccount, null))
                return
            }
        }
        if (filter != null) {
            if (addToFilter) {
                val n = FlowManager.filterNonFlowIds(didIds).size
                for(a in 0 until n){
                    // Each id moves into neverShow and out of alwaysShow, and filterNonFlowIds is
                    // called again on every access rather than being held in a variable.
                    filter.neverShow.add(FlowManager.filterNonFlowIds(didIds)[a])
                    filter.alwaysShow.remove(FlowManager.filterNonFlowIds(didIds)[a])
                }
                FilterCreateActivity.saveFilterToServer(filter, filter.flags, filter.name, filter.entities, filter.title_noanimate, filter.color, filter.alwaysShow, filter.neverShow, filter.pinnedDialogs, false, false, true, true, false, chatActivity, null)
                // When there is exactly one id, the undo bar gets that dialog's id; with several
                // ids it gets 0L and only the count.
                val undoView = (if (FlowManager.filterNonFlowIds(didIds).size == 1) FlowManager.filterNonFlowIds(didIds)[0].toLong() else 0L)
                chatActivity.undoView?.showWithAction(
                    undoView,
                    21,
                    FlowManager.filterNonFlowIds(didIds).size,
                    filter,
                    null,
                    null
                )
            } else {
                if (selectedDialogs.isNotEmpty()) {
                    val n = selectedDialogs.size
                    for (a in 0 until n) {
                        // These ids are dropped from neverShow first so that no dialog ends up in
                        // both lists once they are added to alwaysShow.
                        filter.neverShow.remove(selectedDialogs[a])
                    }
                    filter.alwaysShow.addAll(selectedDialogs)
                    FilterCreateActivity.saveFilterToServer(filter, filter.flags, filter.name, filter.entities, filter.title_noanimate, filter.color, filter.alwaysShow, filter.neverShow, filter.pinnedDialogs, false, false, true, true, false, chatActivity, null)
                }
                val undoView = if (selectedDialogs.size == 1) selectedDialogs[0] else 0L
                chatActivity.undoView?.showWithAction(undoView.toLong(), 20, selectedDialogs.size, filter, null, null)
            }
        } else {
            // With no existing filter, the selected dialogs seed the creation screen for a new
            // folder.
            chatActivity.presentFragment(FilterCreateActivity(null, selectedDialogs))
        }
    }
}
