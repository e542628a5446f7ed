/*
 * Keeps the ordered ids of pinned dialogs in folder 0 of one account, persisted as an
 * underscore-joined string under pin_list in the given SharedPreferences. The constructor loads
 * that string; if it is absent or cannot be parsed, ensureLoaded rebuilds the list from the
 * account's folder-0 dialogs. New pins go to the front, and after a pin or rebuild the list is cut
 * from the back to the account's pinned limit, premium or default, before it is saved.
 */
package app.filter

import android.content.SharedPreferences
import org.telegram.messenger.DialogObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC
import java.util.LinkedList

class PinnedDialogs(private val accountId: Int, private val mainSetting: SharedPreferences) {

    val pinnedIds = LinkedList<Long>()
    /**
     * True once pin_list existed, even as an empty string, so an empty saved list is not rebuilt.
     */
    private var loaded: Boolean

    init {
        val stored = mainSetting.getString("pin_list", null)
        loaded = stored != null
        try {
            if (stored != null && stored.isNotEmpty()) {
                // For example "12_-345" gives [12, -345]; a non-numeric part throws and marks the
                // list as not loaded.
                stored.split("_").forEach { pinnedIds.add(it.toLong()) }
            }
        } catch (t: Throwable) {
            loaded = false
        }
    }

    private fun trimToLimit() {
        val limit = if (UserConfig.getInstance(accountId).isPremium()) {
            MessagesController.getInstance(accountId).dialogFiltersPinnedLimitPremium
        } else {
            MessagesController.getInstance(accountId).dialogFiltersPinnedLimitDefault
        }
        // Removing from the tail drops the oldest pins, since pinDialog adds at the front; e.g.
        // with limit 5 and 6 ids the last one goes.
        while (pinnedIds.size > limit) {
            pinnedIds.removeLast()
        }
    }

    fun unpinDialog(folderId: Int, dialogId: Long) {
        if (folderId != 0) return
        if (pinnedIds.remove(dialogId)) {
            savePins()
        }
    }

    fun ensureLoaded() {
        if (loaded) return
        val dialogs = MessagesController.getInstance(accountId).getDialogs(0)
        for (dialog in dialogs) {
            if (dialog.pinned && dialog !is TLRPC.TL_dialogFolder && !DialogObject.isEncryptedDialog(dialog.id)) {
                pinnedIds.add(dialog.id)
            }
        }
        trimToLimit()
        savePins()
        loaded = true
    }

    /**
     * Removing the key instead of saving an empty string means a later instance starts unloaded
     * and rebuilds from the dialogs.
     */
    fun clearPins() {
        pinnedIds.clear()
        mainSetting.edit().remove("pin_list").apply()
    }

    fun pinDialog(folderId: Int, dialogId: Long) {
        if (folderId != 0) return
        if (DialogObject.isEncryptedDialog(dialogId) || DialogObject.isVideoFlowId(dialogId) || DialogObject.isChannelFlowId(dialogId)) return
        // Removing first moves an already pinned id to the front and keeps every id in the list
        // once.
        pinnedIds.remove(dialogId)
        pinnedIds.addFirst(dialogId)
        trimToLimit()
        savePins()
    }

    fun isPinned(folderId: Int, dialogId: Long): Boolean {
        if (folderId != 0) return false
        return pinnedIds.contains(dialogId)
    }

    /**
     * Discards the current order and takes the pinned, non-folder, non-encrypted dialogs in the
     * order given.
     */
    fun replaceFromDialogs(dialogs: ArrayList<TLRPC.Dialog>) {
        pinnedIds.clear()
        for (dialog in dialogs) {
            if (dialog.pinned && dialog !is TLRPC.TL_dialogFolder && !DialogObject.isEncryptedDialog(dialog.id)) {
                pinnedIds.add(dialog.id)
            }
        }
        trimToLimit()
        savePins()
    }

    fun savePins() {
        val joined = pinnedIds.joinToString("_")
        mainSetting.edit().putString("pin_list", joined).apply()
    }

    companion object {
        // No-op
    }
}
