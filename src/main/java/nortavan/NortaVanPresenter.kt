/*
 * Keeps a chat-management screen's in-memory day count and list-shown flag, and moves them to and
 * from RecentDialogManager. loadSettings fills both fields, the setters change only memory, and
 * applyChatTypes or applyFullChatSetting write them back, so nothing reaches RecentDialogManager
 * until an apply call runs. The "isOpenFullChat" preference is separate: it is read from and
 * written to the selected account's main settings.
 */
package nortavan

import app.recent.RecentDialogManager
import org.telegram.messenger.AccountInstance
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.messenger.databinding.LayoutRecentGroupBinding

class NortaVanPresenter {

    /**
     * Day count, despite the name: loadSettings fills it from getTimeLimitDays and applyChatTypes
     * sends it to setTimeLimit. It stays 0 until loadSettings or setChatTypes runs.
     */
    private var chatTypes: Int = 0

    private var fullChatEnabled: Boolean = true

    companion object {
    }

    fun getFullChatEnabled(): Boolean = fullChatEnabled

    fun getChatTypes(): Int = chatTypes

    fun setChatTypes(chatTypes: Int) {
        this.chatTypes = chatTypes
    }

    fun setFullChatEnabled(full: Boolean) {
        fullChatEnabled = full
    }

    fun isOpenFullChat(): Boolean {
        return MessagesController.getInstance(UserConfig.selectedAccount).mainSettings
            .getBoolean("isOpenFullChat", true)
    }

    fun applyFullChatSetting() {
        RecentDialogManager.setListShown(fullChatEnabled)
    }

    /**
     * Writes and notifies only when the value differs from the stored one, which counts as true
     * when missing, so repeating the same value posts nothing. Any change posts
     * dialogFiltersUpdated; only turning it on also posts dialogsNeedReload.
     */
    fun updateFullChatSetting(openFullChat: Boolean) {
        if (openFullChat != MessagesController.getInstance(UserConfig.selectedAccount).mainSettings
                .getBoolean("isOpenFullChat", true)
        ) {
            MessagesController.getInstance(UserConfig.selectedAccount).mainSettings.edit()
                .putBoolean("isOpenFullChat", openFullChat).apply()
            val instance = AccountInstance.getInstance(UserConfig.selectedAccount)
            val dialogCenter = instance.notificationCenter
            dialogCenter.postNotificationName(NotificationCenter.dialogFiltersUpdated)
            if (openFullChat) {
                dialogCenter.postNotificationName(NotificationCenter.dialogsNeedReload, true)
            }
        }
    }

    fun applyChatTypes() {
        RecentDialogManager.setTimeLimit(chatTypes)
    }

    fun loadSettings() {
        chatTypes = RecentDialogManager.getTimeLimitDays()
        fullChatEnabled = RecentDialogManager.isListShown()
    }

    fun saveChatTypes(binding: LayoutRecentGroupBinding) {
        // Bits are not in widget order: type2 maps to 8 and type4 to 2. For example, type1 plus
        // type3 gives 1 or 4 = 5, and nothing selected gives 0.
        var chat_type = 0

        if (binding.recentChatType1.isSelected) {
            chat_type = chat_type or 1
        }

        if (binding.recentChatType2.isSelected) {
            chat_type = chat_type or 8
        }

        if (binding.recentChatType3.isSelected) {
            chat_type = chat_type or 4
        }

        if (binding.recentChatType4.isSelected) {
            chat_type = chat_type or 2
        }

        RecentDialogManager.setContentLimit(chat_type)
    }
}
