/*
 * Picks the tab label for a dialog filter: a localized fixed name for the recent filter, otherwise
 * the filter's own name, which may be null.
 */
package com.lanmerex.life

import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.R

object FilterTabHelper {

    fun getFilterName(filter: MessagesController.DialogFilter): String? {
        return if (filter.isRecent()) {
            LocaleController.getString("RecentFilterName", R.string.RecentFilterName)
        } else {
            filter.name
        }
    }
}
