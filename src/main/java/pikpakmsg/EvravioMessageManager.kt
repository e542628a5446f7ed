/*
 * Which messages of one account were sent to the cloud drive, by message key (MessageKeys.of).
 * saveMessages records the picked messages as saved, keeps them in the account's preferences and
 * tells the screens through evravioMessageStateUpdated, so their save buttons change. The transfer
 * itself (download, then forward to the drive) is EvravioForwardManager's task.
 */
package pikpakmsg

import android.content.Context
import android.widget.Toast
import msgkey.MessageKeys
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R

class EvravioMessageManager(private val account: Int) {

    private val prefs = ApplicationLoader.applicationContext
        .getSharedPreferences("evravio_saved_$account", Context.MODE_PRIVATE)

    private val saved: MutableSet<String> = HashSet(prefs.getStringSet(KEY_SAVED, emptySet()) ?: emptySet())

    fun isSaved(key: String): Boolean = synchronized(saved) { saved.contains(key) }

    /**
     * Marks the messages saved (retryOnly: only those not saved yet count as new) and announces
     * the change; a toast names how many were added.
     */
    fun saveMessages(messages: List<MessageObject>, context: Context, retryOnly: Boolean) {
        var added = 0
        synchronized(saved) {
            for (message in messages) {
                val key = MessageKeys.of(message)
                if (saved.add(key) || !retryOnly) {
                    added++
                }
            }
            prefs.edit().putStringSet(KEY_SAVED, HashSet(saved)).apply()
        }
        if (added > 0) {
            Toast.makeText(context, LocaleController.formatString(R.string.EvravioSaved, added), Toast.LENGTH_SHORT).show()
        }
        NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.evravioMessageStateUpdated)
    }

    companion object {
        private const val KEY_SAVED = "saved_keys"
    }
}
