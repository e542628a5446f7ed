/*
 * Shows the localized recent-filter name for the recent dialog filter and otherwise returns the
 * filter's own stored name.
 */
package com.lanmerex.life

import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.R

object DialogFilterNameHelper {
    fun getFilterName(filter: MessagesController.DialogFilter): String {
        return if (filter.isRecent()) {
            LocaleController.getString("RecentFilterName", R.string.RecentFilterName)
        } else {
            filter.name
        }
    }
}
