/*
 * Adds a repeat-message entry to three parallel menu lists only when the app setting enables it,
 * keeping each list's indexes aligned for that entry.
 */
package app.menu

import com.lanmerex.setting.LanmerexSettings
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R

object RepeatMenuHelper {

    fun isRepeatEnabled(): Boolean {
        return LanmerexSettings.instance.isRepeatMessage
    }

    fun addRepeatItem(items: ArrayList<Any?>, options: ArrayList<Any?>, icons: ArrayList<Any?>) {
        if (isRepeatEnabled()) {
            items.add(LocaleController.getString(R.string.RepeatMsg))
            options.add(100004)
            icons.add(R.drawable.ic_msg_repeat)
        }
    }
}
