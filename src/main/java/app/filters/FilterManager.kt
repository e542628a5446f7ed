/*
 * Builds a set of preset dialog filters, one for each chat-type flag, lazily on first use of
 * preFilters. Building finds the first filter id from 2 upward not already used by the selected
 * account, then gives the presets consecutive ids from there. Each preset is titled only when its
 * flags pick one chat type. clearAddStatus removes a per-account preference key.
 */
package app.filters

import com.google.android.exoplayer2.util.Log
import app.account.AccountHelper
import app.ids.PreferenceHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.R
import java.util.ArrayList

object FilterManager {

    /**
     * Order here sets the id order of the presets: contacts, groups, bots, channels, non-contacts.
     */
    private val defaultFlags = mutableListOf<Int>()
    /**
     * Built once on first access, so the start id reflects the filters the selected account has at
     * that moment.
     */
    private val preFilters: Lazy<ArrayList<MessagesController.DialogFilter>> = lazy { buildPreFilters() }
    private val filterStore = CoroutineScope(Dispatchers.IO)

    init {
        defaultFlags.add(MessagesController.DIALOG_FILTER_FLAG_CONTACTS)
        defaultFlags.add(MessagesController.DIALOG_FILTER_FLAG_GROUPS)
        defaultFlags.add(MessagesController.DIALOG_FILTER_FLAG_BOTS)
        defaultFlags.add(MessagesController.DIALOG_FILTER_FLAG_CHANNELS)
        defaultFlags.add(MessagesController.DIALOG_FILTER_FLAG_NON_CONTACTS)
    }

    // A title is only given when the flags select exactly one chat type
    private fun filterTitle(flags: Int): String {
        var title = ""
        // Bits outside DIALOG_FILTER_FLAG_ALL_CHATS are masked off before matching.
        val flg = flags and MessagesController.DIALOG_FILTER_FLAG_ALL_CHATS
        // The chain stops at the first set bit in the order contacts, non-contacts, groups, bots,
        // channels; for CONTACTS or GROUPS the contacts branch is taken, its single-bit check
        // fails, and the title stays empty.
        if ((flg and MessagesController.DIALOG_FILTER_FLAG_CONTACTS) != 0) {
            if ((flg and MessagesController.DIALOG_FILTER_FLAG_CONTACTS.inv()) == 0) {
                title = LocaleController.getString("FilterContacts", R.string.FilterContacts)
            }
        } else if ((flg and MessagesController.DIALOG_FILTER_FLAG_NON_CONTACTS) != 0) {
            if ((flg and MessagesController.DIALOG_FILTER_FLAG_NON_CONTACTS.inv()) == 0) {
                title = LocaleController.getString("FilterNonContacts", R.string.FilterNonContacts)
            }
        } else if ((flg and MessagesController.DIALOG_FILTER_FLAG_GROUPS) != 0) {
            if ((flg and MessagesController.DIALOG_FILTER_FLAG_GROUPS.inv()) == 0) {
                title = LocaleController.getString("FilterGroups", R.string.FilterGroups)
            }
        } else if ((flg and MessagesController.DIALOG_FILTER_FLAG_BOTS) != 0) {
            if ((flg and MessagesController.DIALOG_FILTER_FLAG_BOTS.inv()) == 0) {
                title = LocaleController.getString("FilterBots", R.string.FilterBots)
            }
        } else if ((flg and MessagesController.DIALOG_FILTER_FLAG_CHANNELS) != 0) {
            if ((flg and MessagesController.DIALOG_FILTER_FLAG_CHANNELS.inv()) == 0) {
                title = LocaleController.getString("FilterChannels", R.string.FilterChannels)
            }
        }
        // A localized title longer than 12 characters is blanked rather than cut short.
        if (title.length > 12) {
            title = ""
        }
        return title
    }

    private var nextIndex = 2

    private fun buildPreFilters(): ArrayList<MessagesController.DialogFilter> {
        val filterWillAddedList = ArrayList<MessagesController.DialogFilter>()
        try {
            // Reset so a rebuild starts the scan from 2 again.
            nextIndex = 2
            while (MessagesController.getInstance(AccountHelper.INSTANCE.selectedAccountId).dialogFiltersById.get(nextIndex) != null) {
                nextIndex++
            }
        } catch (e: Throwable) {
            // Any failure while reading the account's filters falls back to a start id of 10,
            // giving ids 10 to 14.
            nextIndex = 10
        }
        // Example: if ids 2 and 3 are taken, nextIndex is 4 and the five presets get ids 4 to 8.
        defaultFlags.forEachIndexed {idx, value->
            filterWillAddedList.add(createDialogFilter(idx + nextIndex, value))
        }
        Log.d("Nexus-FilterManager", "getNexusPreFilters filterWillAddedList lazy indexStart is :$nextIndex")
        return filterWillAddedList
    }

    fun clearAddStatus() {
        // The key carries the selected account id, so only that account's status is cleared.
        PreferenceHolder.getPreferences().edit().remove(addStatusKey()).apply()
    }

    private fun addStatusKey(): String {
        return "FilterAddStatus-${AccountHelper.INSTANCE.selectedAccountId}"
    }

    private fun createDialogFilter(id: Int, flags: Int): MessagesController.DialogFilter {
        val filter = MessagesController.DialogFilter()
        filter.id = id
        // Order equals id, so the presets sort in the same order they were created.
        filter.order = id
        filter.name = filterTitle(flags)
        filter.flags =  flags
        return filter
    }
}
