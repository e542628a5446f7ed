/*
 * Decides whether a message's text contains a keyword from the launched ShieldPlans, keeping one
 * manager per account slot. rebuildCache flattens the plans into channel, group and per-dialog
 * keyword lists and clears the cached verdicts. isFiltered(MessageObject, ...) builds those lists
 * lazily on first use, then memoises each verdict by dialog id and message id. Callers set
 * shieldPlanChange and then call checkRebuildCache to refresh the lists and ask the dialog list to
 * reload.
 */
package com.lanmerex.message_filter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.LongSparseArray
import com.lanmerex.shield.bean.ShieldPlan
import com.lanmerex.shield.business.ShieldPlanRepository
import org.telegram.messenger.ChatObject
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesController.DIALOG_FILTER_FLAG_CHANNELS
import org.telegram.messenger.MessagesController.DIALOG_FILTER_FLAG_GROUPS
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig

class MessageFilterManager {
    companion object {
        @SuppressLint("StaticFieldLeak")
        private val messageFilterManagerInstances: Array<MessageFilterManager?> = arrayOfNulls(4)

        val msgFilterCurAccountInstance: MessageFilterManager
            get() = getInstance(UserConfig.selectedAccount)

        fun getInstance(num: Int): MessageFilterManager {
            // The unlocked read skips the monitor when the slot is already filled. The second read
            // under the lock stops two threads from each creating a manager.
            var localInstance = messageFilterManagerInstances[num]
            if (localInstance == null) {
                synchronized(MessageFilterManager::class.java) {
                    localInstance = messageFilterManagerInstances[num]
                    if (localInstance == null) {
                        val instance = MessageFilterManager()
                        localInstance = instance
                        messageFilterManagerInstances[num] = instance
                    }
                }
            }
            return localInstance!!
        }
    }

    private var isInitFinish = false
    /**
     * Keywords from every launched plan that lists a dialog are merged into that dialog's list,
     * and duplicates are kept.
     */
    private var dialogsFilterMap = mutableMapOf<Long, MutableList<String>>() // 针对不同的对话设置过滤规则
    private var channelFilterList = mutableListOf<String>()
    private var groupFilterList = mutableListOf<String>()
    private var filteredCache = LongSparseArray<HashMap<Int, Boolean>>() // dialog_id , message_id, isFiltered
    var shieldPlanChange = false // 检测屏蔽规则是否改变

    fun checkRebuildCache() {
        if (shieldPlanChange) {
            rebuildCache()
            // The reload notification goes to the currently selected account, whatever slot this
            // manager belongs to.
            shieldPlanChange = false
            NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.dialogsNeedReload)
        }
    }

    private fun rebuildCache() {
        val planList: List<ShieldPlan> = shieldPlanRepository.planList
        channelFilterList.clear()
        groupFilterList.clear()
        dialogsFilterMap.clear()
        // Plans that are not launched contribute nothing.
        for (plan: ShieldPlan in planList.filter { it.isLaunch() }) {
            val type = plan.types
            val dialogs = plan.dialogs
            val maskWords = plan.maskWords
            // types is a bit mask. A plan with both the channel and group bits adds its words to
            // both lists, and a null types adds to neither.
            if ((type?.and(DIALOG_FILTER_FLAG_CHANNELS) ?: 0) != 0)
                channelFilterList.addAll(maskWords ?: listOf())
            if ((type?.and(DIALOG_FILTER_FLAG_GROUPS) ?: 0) != 0)
                groupFilterList.addAll(maskWords ?: listOf())
            dialogs?.forEach { dialogId ->
                var dialogFilter = dialogsFilterMap[dialogId.toLong()]
                if (dialogFilter == null) {
                    dialogFilter = mutableListOf()
                    dialogsFilterMap[dialogId.toLong()] = dialogFilter
                }
                dialogFilter.addAll(maskWords ?: listOf())
            }

        }
        // Cached verdicts are dropped because they were computed against the old keywords.
        filteredCache.clear()
    }

    fun initFilterCache() {
        rebuildCache()
    }

    private val shieldPlanRepository
        get(): ShieldPlanRepository = com.lanmerex.config.UserConfig.getInstance().shieldRepository

    private fun isFiltered(dialogId: Long, chatText: CharSequence?): Boolean {
        // Null or empty text is never filtered.
        if (TextUtils.isEmpty(chatText)) return false
        // 组合规则判断
        val isChannel = isChannel(dialogId)
        val isGroup = isGroup(dialogId)
        if (isChannel) {
            // Matching is a case-insensitive substring test, so the keyword "sale" matches "Big
            // SALE today". An empty keyword matches any non-empty text.
            if (channelFilterList.any { chatText.toString().contains(it, true) }) return true
        }
        if (isGroup) {
            if (groupFilterList.any { chatText.toString().contains(it, true) }) return true
        }
        // Per-dialog keywords apply whatever the chat type, including dialogs that are neither
        // channels nor groups.
        dialogsFilterMap[dialogId]?.let { keywords ->
            if (keywords.any { chatText.toString().contains(it, true) }) return true
        }

        return false
    }


    fun isFiltered(messageObject: MessageObject?, messages: MessageObject.GroupedMessages?): Boolean {
        // With the repository switch off, nothing is filtered and the cache is left untouched.
        if (!shieldPlanRepository.enable()) return false
        if (messageObject == null) return false
        // Messages sent by the selected account's own user are never filtered.
        if (messageObject.senderId == UserConfig.getInstance(UserConfig.selectedAccount).clientUserId) return false
        if (!isInitFinish) {
            // This lazy build covers callers that never ran initFilterCache. That method does not
            // set the flag, so the first call here rebuilds once more.
            rebuildCache()
            isInitFinish = true
        }
        val dialogId = messageObject.dialogId
        val dialogCache = filteredCache[dialogId]
        dialogCache?.let {
            val isFiltered = it[messageObject.id]
            // return the cached value if present
            if (isFiltered != null) return isFiltered
        }
        // if not in cache, check isFiltered and add to cache
        val isFiltered = isFiltered(dialogId, ChatUtils.getMessageText(messageObject, messages))
        val dialogFilteredMap: HashMap<Int, Boolean> = dialogCache ?: HashMap<Int, Boolean>().apply {
            filteredCache.put(dialogId, this)
        }
        dialogFilteredMap[messageObject.id] = isFiltered
        // Every message in the group gets the same verdict, so later lookups for its siblings hit
        // the cache.
        messages?.messages?.let {
            if (it.isNotEmpty()) {
                messages.messages.forEach { groupedMessage -> dialogFilteredMap[groupedMessage.id] = isFiltered }
            }
        }
        return isFiltered
    }


    private val messageController: MessagesController get() = MessagesController.getInstance(UserConfig.selectedAccount)
    fun isChannel(dialogId: Long): Boolean {
        // The chat is looked up by the negated dialog id. A dialog with no matching chat counts as
        // neither a channel nor a group.
        val chat = messageController.getChat(-dialogId)
        return chat != null && ChatObject.isChannel(chat) && !chat.megagroup
    }

    fun isGroup(dialogId: Long): Boolean {
        val chat = messageController.getChat(-dialogId)
        // Only chats that ChatObject.isChannel accepts and that are megagroups count here. A chat
        // it rejects counts as neither a channel nor a group.
        return chat != null && ChatObject.isChannel(chat) && !isChannel(dialogId)
    }

    /**
     * This reads the same repository switch that gates isFiltered.
     */
    fun isRegexFiltersEnabled(): Boolean = shieldPlanRepository.enable()

}
