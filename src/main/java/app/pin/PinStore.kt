/*
 * Keeps one account's ordered list of pinned dialog ids in memory and mirrors it into
 * SharedPreferences as an underscore-joined string. Every mutation trims the list to the account's
 * premium or default pin limit and then saves; only folder 0 is handled. loaded records whether a
 * stored list existed and parsed, and pinInitialDialogs uses it to seed the list from the
 * account's dialogs once.
 */
package app.pin

import android.content.SharedPreferences
import java.util.LinkedList
import org.telegram.messenger.DialogObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC

class PinStore(
    val accountId: Int,
    private val prefs: SharedPreferences
) {
    /**
     * Newest pins sit at the head; trimming drops ids from the tail.
     */
    val pinned = LinkedList<Long>()
    private var loaded: Boolean
    
    init {
        val raw = prefs.getString(Key.PIN_LIST, null)
        // An empty stored string still counts as loaded, meaning zero pins.
        loaded = raw != null
        if (raw != null) {
            try {
                if (raw.isNotEmpty()) {
                    val parts = raw.split("_")
                    for (part in parts) {
                        pinned.add(part.toLong())
                    }
                }
            } catch (_: Throwable) {
                // A malformed entry such as "12_x" leaves the ids parsed before it in pinned but
                // marks the store unloaded, so pinInitialDialogs appends to them.
                loaded = false
            }
        }
    }
    
    fun unpin(folderId: Int, dialogId: Long) {
        if (folderId != 0) return
        if (pinned.remove(dialogId)) {
            save()
        }
    }
    
    private fun trimToLimit() {
        // The limit is the dialog-filter pin limit from MessagesController, picked by premium
        // status.
        val limit = if (UserConfig.getInstance(accountId).isPremium) {
            MessagesController.getInstance(accountId).dialogFiltersPinnedLimitPremium
        } else {
            MessagesController.getInstance(accountId).dialogFiltersPinnedLimitDefault
        }
        while (pinned.size > limit) {
            // With a limit of 5 and 7 ids, the two at the tail are removed.
            pinned.removeLast()
        }
    }
    
    fun pinInitialDialogs() {
        // Seeds at most once; a store that loaded from prefs never seeds.
        if (loaded) return
        val dialogs = MessagesController.getInstance(accountId).getDialogs(0)
        for (dialog in dialogs) {
            // Folder entries and encrypted dialogs are skipped, and the dialog order is kept.
            if (dialog.pinned && dialog !is TLRPC.TL_dialogFolder && !DialogObject.isEncryptedDialog(dialog.id)) {
                pinned.add(dialog.id)
            }
        }
        trimToLimit()
        save()
        loaded = true
    }
    
    fun clear() {
        pinned.clear()
        // Removes the key instead of saving an empty string, so a new PinStore on the same prefs
        // starts unloaded and seeds again.
        prefs.edit().remove(Key.PIN_LIST).apply()
    }
    
    fun pin(folderId: Int, dialogId: Long) {
        if (folderId != 0) return
        if (DialogObject.isEncryptedDialog(dialogId)) return
        if (DialogObject.isVideoFlowId(dialogId)) return
        if (DialogObject.isChannelFlowId(dialogId)) return
        
        // Remove followed by addFirst moves an id that is already pinned to the front instead of
        // duplicating it.
        pinned.remove(dialogId)
        pinned.addFirst(dialogId)
        trimToLimit()
        save()
    }
    
    fun isPinned(folderId: Int, dialogId: Long): Boolean {
        if (folderId != 0) return false
        return pinned.contains(dialogId)
    }
    
    /**
     * Unlike pinInitialDialogs, this ignores loaded and always overwrites the current list with
     * the pinned dialogs given.
     */
    fun replaceWithDialogs(newDialogs: ArrayList<TLRPC.Dialog>) {
        pinned.clear()
        for (dialog in newDialogs) {
            if (dialog.pinned && dialog !is TLRPC.TL_dialogFolder && !DialogObject.isEncryptedDialog(dialog.id)) {
                pinned.add(dialog.id)
            }
        }
        trimToLimit()
        save()
    }
    
    private fun save() {
        // For example, [5, -100, 7] becomes "5_-100_7", which the init parser splits back into
        // ids.
        val serialized = pinned.joinToString("_")
        prefs.edit().putString(Key.PIN_LIST, serialized).apply()
    }
    
    private companion object Key {
        const val PIN_LIST = "pin_list"
    }
}
