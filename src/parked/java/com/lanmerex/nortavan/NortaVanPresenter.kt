/*
 * Holds the settings for the recent-dialogs feature and writes them back. init copies the period
 * and the on/off state from RecentDialogRepository into the mutable fields. Screens such as the
 * period dialog edit those fields, and the commit methods push them back to the repository. The
 * full-chat switch is kept instead in the selected account's main settings under "isOpenFullChat",
 * which defaults to true.
 */
package com.lanmerex.nortavan

import android.content.SharedPreferences
import com.lanmerex.recent.RecentDialogRepository
import org.telegram.messenger.AccountInstance
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.messenger.databinding.LayoutNortaVan2Binding

class NortaVanPresenter {
    var isOpenRecent = true
    /**
     * Stays 0 until init runs.
     */
    var recordPeriod: Int = 0

    fun init() {
        recordPeriod = RecentDialogRepository.timeLimitType
        isOpenRecent = RecentDialogRepository.allowRecent()
    }

    fun commitOpenRecent() {
        RecentDialogRepository.showList = isOpenRecent
    }

    fun commitOpenFullChat(isOpen: Boolean) {
        val pre: SharedPreferences = MessagesController.getInstance(UserConfig.selectedAccount).mainSettings
        // An unchanged value returns early, so no notification is posted.
        if (isOpen == pre.getBoolean("isOpenFullChat", true)) {
            return
        }
        pre.edit().putBoolean("isOpenFullChat", isOpen).apply()
        AccountInstance.getInstance(UserConfig.selectedAccount).notificationCenter.apply {
            postNotificationName(NotificationCenter.dialogFiltersUpdated)
            // Disabling only refreshes filters, while enabling also posts a forced dialog reload.
            if (isOpen) {
                postNotificationName(NotificationCenter.dialogsNeedReload, true)
            }
        }
    }

    /**
     * 提交过期时间
     */
    fun commitPeriod() {
        RecentDialogRepository.timeLimitType = recordPeriod
    }

    fun commitContentLimitType(binding: LayoutNortaVan2Binding) {
        // The bits do not follow the view order: selecting types 1 and 3 gives 1 or 4 = 5, and
        // type 2 alone gives 8.
        var flag = 0
        if (binding.recentChatType1.isSelected) flag = flag or 1
        if (binding.recentChatType2.isSelected) flag = flag or 8
        if (binding.recentChatType3.isSelected) flag = flag or 4
        if (binding.recentChatType4.isSelected) flag = flag or 2
        RecentDialogRepository.contentLimitType = flag
    }

    fun isOpenFullChat(): Boolean {
        val pre: SharedPreferences = MessagesController.getInstance(UserConfig.selectedAccount).mainSettings
        return pre.getBoolean("isOpenFullChat", true)
    }

}
