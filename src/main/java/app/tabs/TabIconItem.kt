/*
 * Maps a single chat-action bit and its on/off state to the icon and localized label shown for
 * that action. An item is a BitKey holding its bit. Callers set active first, then pass the item
 * to the companion functions. For read, pin, mute and archive, active picks one of two paired
 * resources in both the icon and the label.
 */
package app.tabs

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import ui.bitmask.BitKey

class TabIconItem(bit: Int): BitKey(bit) {
    /**
     * Starts false, so a new item shows the second variant of a pair until set: bit 2 gives the
     * unread icon and label, bit 4 the unpin ones.
     */
    var active: Boolean = false

    companion object {
        // Each chat action is a single bit: 2 read, 4 pin, 8 mute, 16 add to folder, 32 archive,
        // 64 remove from folder, 128 clear, 256 delete, 512 block.
        fun getIcon(context: Context, data: TabIconItem): Drawable? {
            // Matches the exact bit value rather than testing a mask, so a combined value such as
            // 6 (read plus pin) falls to else and yields no drawable.
            return when (data.bit) {
                2 -> ContextCompat.getDrawable(context, if (data.active) R.drawable.ic_lanmerex_read else R.drawable.ic_lanmerex_unread)
                4 -> ContextCompat.getDrawable(context, if (data.active) R.drawable.ic_lanmerex_pin else R.drawable.ic_lanmerex_unpin)
                8 -> ContextCompat.getDrawable(context, if (data.active) R.drawable.ic_lanmerex_mute else R.drawable.ic_lanmerex_unmute)
                32 -> ContextCompat.getDrawable(context, if (data.active) R.drawable.ic_lanmerex_archive else R.drawable.ic_lanmerex_unarchive)
                // Folder add and remove, clear, delete and block have a single icon each, and
                // active is ignored for them here.
                16 -> ContextCompat.getDrawable(context, R.drawable.ic_lanmerex_add_folder)
                64 -> ContextCompat.getDrawable(context, R.drawable.ic_lanmerex_remove_folder)
                128 -> ContextCompat.getDrawable(context, R.drawable.ic_lanmerex_clear)
                256 -> ContextCompat.getDrawable(context, R.drawable.ic_lanmerex_delete)
                512 -> ContextCompat.getDrawable(context, R.drawable.ic_lanmerex_block)
                else -> null
            }
        }

        fun getLabel(data: TabIconItem): String {
            // Mirrors getIcon except at bit 128, whose label follows active even though its icon
            // does not. Unknown bits give an empty string rather than null.
            return when (data.bit) {
                // The string key and the resource id are chosen by the same active test, so they
                // always name the same text.
                2 -> LocaleController.getString(if (data.active) "LanmerexRead" else "LanmerexUnread", if (data.active) R.string.LanmerexRead else R.string.LanmerexUnread)
                4 -> LocaleController.getString(if (data.active) "LanmerexPin" else "LanmerexUnPin", if (data.active) R.string.LanmerexPin else R.string.LanmerexUnPin)
                8 -> LocaleController.getString(if (data.active) "LanmerexMute" else "LanmerexUnmute", if (data.active) R.string.LanmerexMute else R.string.LanmerexUnmute)
                32 -> LocaleController.getString(if (data.active) "LanmerexArchive" else "LanmerexUnarchive", if (data.active) R.string.LanmerexArchive else R.string.LanmerexUnarchive)
                16 -> LocaleController.getString("LanmerexFolder", R.string.LanmerexFolder)
                64 -> LocaleController.getString("LanmerexUnfolder", R.string.LanmerexUnfolder)
                128 -> LocaleController.getString(if (data.active) "LanmerexClear" else "TurritClear2", if (data.active) R.string.LanmerexClear else R.string.LanmerexClear2)
                256 -> LocaleController.getString("LanmerexDelete", R.string.LanmerexDelete)
                512 -> LocaleController.getString("LanmerexBlock", R.string.LanmerexBlock)
                else -> ""
            }
        }
    }
}
