/*
 * Adds chats to, or removes them from, a dialog filter chosen in a bottom sheet. showFilterSheet
 * wraps one dialog ID in a list, leaves out flow IDs via FlowManager, and shows
 * FiltersListBottomSheet; its delegate passes the picked filter and direction to
 * applyFilterChange. Adding is checked against the default or premium chat limit, then the
 * filter's lists are changed, saved with saveFilterToServer and reported in the undo view. A null
 * filter opens FilterCreateActivity with the chats instead.
 */
package app.chatfilter

import app.flow.FlowManager
import org.telegram.messenger.MessagesController
import org.telegram.ui.ChatActivity
import org.telegram.ui.Components.FiltersListBottomSheet
import org.telegram.ui.Components.Premium.LimitReachedBottomSheet
import org.telegram.ui.FilterCreateActivity

/**
 * 聊天过滤管理模块
 */
object ChatFilterManager {

    /**
     * 应用过滤变更
     * @param chatActivity 当前的ChatActivity
     * @param selectedDialogs 选中的对话ID列表
     * @param dialogFilter 目标过滤器
     * @param remove 是否从过滤器中移除（true=移除, false=添加）
     */
    private fun applyFilterChange(
        chatActivity: ChatActivity,
        selectedDialogs: ArrayList<Long>,
        dialogFilter: MessagesController.DialogFilter?,
        remove: Boolean
    ) {
        // The add and create paths use the returned list, while the remove path re-filters
        // selectedDialogs itself.
        val dialogs = FiltersListBottomSheet.getDialogsCount(
            chatActivity, dialogFilter,
            FlowManager.filterNonFlowIds(selectedDialogs), true, false
        )
        if (!remove) {
            val count = if (dialogFilter?.alwaysShow != null) dialogFilter.alwaysShow.size else 0
            // Non-premium users are held to the default limit, and everyone to the premium limit.
            // For example, 95 chats already in alwaysShow plus 10 new ones gives 105, which
            // exceeds a default limit of 100, so a non-premium user gets the sheet. A null filter
            // counts as 0.
            if ((count + dialogs.size > chatActivity.messagesController.dialogFiltersChatsLimitDefault && !chatActivity.userConfig.isPremium) ||
                count + dialogs.size > chatActivity.messagesController.dialogFiltersChatsLimitPremium
            ) {
                chatActivity.showDialog(
                    LimitReachedBottomSheet(
                        chatActivity, chatActivity.context,
                        LimitReachedBottomSheet.TYPE_CHATS_IN_FOLDER, chatActivity.currentAccount, null
                    )
                )
                // Returning here leaves the filter untouched and sends nothing to the server.
                return
            }
        }
        if (dialogFilter != null) {
            if (remove) {
                // Each removed ID is moved from alwaysShow to neverShow, so it is excluded rather
                // than just unlisted.
                for (i in 0 until FlowManager.filterNonFlowIds(selectedDialogs).size) {
                    dialogFilter.neverShow.add(FlowManager.filterNonFlowIds(selectedDialogs)[i])
                    dialogFilter.alwaysShow.remove(FlowManager.filterNonFlowIds(selectedDialogs)[i])
                }
                FilterCreateActivity.saveFilterToServer(
                    dialogFilter, dialogFilter.flags, dialogFilter.name,
                    dialogFilter.entities, dialogFilter.title_noanimate, dialogFilter.color,
                    dialogFilter.alwaysShow, dialogFilter.neverShow, dialogFilter.pinnedDialogs,
                    false, false, true, true,
                    false, chatActivity, null
                )
                // A single chat passes its own ID, and several chats pass 0 with the count. The
                // removal branch uses action 21.
                val dialogId =
                    if (FlowManager.filterNonFlowIds(selectedDialogs).size == 1) FlowManager.filterNonFlowIds(selectedDialogs)[0] else 0L
                chatActivity.undoView?.showWithAction(
                    dialogId,
                    21,
                    FlowManager.filterNonFlowIds(selectedDialogs).size, dialogFilter, null, null
                )
            } else {
                // With nothing to add, nothing is saved, but the undo view below still runs with a
                // count of 0 and action 20.
                if (dialogs.isNotEmpty()) {
                    for (i in dialogs.indices) {
                        // Removing from neverShow first keeps a chat from being in both lists.
                        dialogFilter.neverShow.remove(dialogs[i])
                    }
                    dialogFilter.alwaysShow.addAll(dialogs)
                    FilterCreateActivity.saveFilterToServer(
                        dialogFilter, dialogFilter.flags, dialogFilter.name,
                        dialogFilter.entities, dialogFilter.title_noanimate, dialogFilter.color,
                        dialogFilter.alwaysShow, dialogFilter.neverShow, dialogFilter.pinnedDialogs,
                        false, false, true, true,
                        false, chatActivity, null
                    )
                }
                val did = if (dialogs.size == 1) dialogs[0] else 0L
                chatActivity.undoView?.showWithAction(
                    did, 20, dialogs.size,
                    dialogFilter, null, null
                )
            }
        } else {
            // With no filter, both adding and removing open the creation screen prefilled with the
            // counted chats.
            chatActivity.presentFragment(FilterCreateActivity(null, dialogs))
        }
    }

    /**
     * 显示过滤列表底部弹窗
     */
    fun showFilterSheet(chatActivity: ChatActivity, did: Long) {
        // The list stays unfiltered here, and it is the list passed to applyFilterChange, which
        // filters it again.
        val dids = ArrayList<Long>()
        dids.add(did)
        val sheet = FiltersListBottomSheet(chatActivity, FlowManager.filterNonFlowIds(dids))
        sheet.setDelegate { dialogFilter, remove -> applyFilterChange(chatActivity, dids, dialogFilter, remove) }
        chatActivity.showDialog(sheet)
    }
}
