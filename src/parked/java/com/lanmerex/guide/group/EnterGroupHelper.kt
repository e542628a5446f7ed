/*
 * Decides whether to show the guide dialog that invites the user into a group chat. Each call runs
 * through a chain of gates and returns at the first one that fails. Only when every gate passes
 * and the stored week differs from the current one is the dialog shown, with the week and the show
 * count then persisted.
 */
package com.lanmerex.guide.group

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import com.lanmerex.TmExtApp.NexusSP
import java.util.Calendar
import org.telegram.messenger.AccountInstance
import org.telegram.messenger.ChatObject
import org.telegram.messenger.UserConfig
import org.telegram.ui.NotificationPermissionDialog

object EnterGroupHelper {

    /**
     * Held per process: the first call that gets past the permission check is used up without
     * showing anything.
     */
    private var isFirstDialogActivityOnResume = true

    /**
     * Looks in the in-memory chats first, then in storage; a chat found in neither counts as not
     * joined.
     */
    private fun isNotInLanmerexGroup(id: Long): Boolean {
        var chat = AccountInstance.getInstance(UserConfig.selectedAccount)
            .messagesController
            .getChat(id)
        if (chat == null) {
            chat = AccountInstance.getInstance(UserConfig.selectedAccount)
                .messagesStorage.getChat(id)
        }
        return if (chat != null) {
            ChatObject.isNotInChat(chat)
        } else {
            true
        }
    }

    fun checkShowEnterGroupDialog(activity: Activity) {
        // On Android 13 and above without notification permission, this yields to the permission
        // prompt for as long as that prompt still wants to ask.
        if (Build.VERSION.SDK_INT >= 33 && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            if (NotificationPermissionDialog.shouldAsk(activity)) {
                return
            }
        }

        if (isFirstDialogActivityOnResume) {
            isFirstDialogActivityOnResume = false
            return;
        }

        val pm = NexusSP.configSharedPreferences

        if (pm.getBoolean("already_click_dialog", false)) return

        if (!isNotInLanmerexGroup(1913360090)) return

        val count = pm.getInt("dialog_show_counts", 0)
        // The dialog is shown at most three times in total.
        if (count >= 3) return

        // The stored week defaults to 0 and WEEK_OF_YEAR is at least 1, so the first eligible call
        // always shows the dialog; after that it shows at most once per week number.
        val day = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)
        if (day != pm.getInt("last_show_week", 0)) {
            EnterGroupGuideDialog(activity).show()
            pm.edit().putInt("last_show_week", day).apply()
            pm.edit().putInt("dialog_show_counts", count + 1).apply()
        }
    }
}
