/*
 * Builds the label and icon for a chat action from a numeric key and a checked flag. The companion
 * switches on the instance's id, whose supported values are single bits from 2 to 512. For
 * toggling actions, checked picks one of a pair, such as Read versus Unread or Pin versus UnPin.
 * Folder add and remove, delete and block ignore the flag, and any other id gives an empty title
 * or a null icon.
 */
package app.tabs

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import app.data2.KeyData
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R

class ChatFolderTab(
    key: Int,
) : KeyData(key) {

    /**
     * Defaults to false, so a new tab resolves to the unchecked variant of a pair (Unread, UnPin,
     * Unmute, Unarchive) until the flag is set.
     */
    var checked = false

    // Maps an action flag to its title and icon; checked picks the on/off variant.
    companion object TabResolver {

        /**
         * Same id cases as drawableFor, but an unmatched id yields an empty string rather than
         * null, so callers cannot tell an unknown action from an empty label by the title alone.
         */
        fun titleFor(data: ChatFolderTab): String = when (data.id) {
            2 -> if (data.checked) LocaleController.getString("LanmerexRead", R.string.LanmerexRead) else LocaleController.getString("LanmerexUnread", R.string.LanmerexUnread)
            4 -> if (data.checked) LocaleController.getString("LanmerexPin", R.string.LanmerexPin) else LocaleController.getString("LanmerexUnPin", R.string.LanmerexUnPin)
            8 -> if (data.checked) LocaleController.getString("LanmerexMute", R.string.LanmerexMute) else LocaleController.getString("LanmerexUnmute", R.string.LanmerexUnmute)
            16 -> LocaleController.getString("LanmerexFolder", R.string.LanmerexFolder)
            32 -> if (data.checked) LocaleController.getString("LanmerexArchive", R.string.LanmerexArchive) else LocaleController.getString("LanmerexUnarchive", R.string.LanmerexUnarchive)
            64 -> LocaleController.getString("LanmerexUnfolder", R.string.LanmerexUnfolder)
            // The title for 128 depends on checked, while drawableFor returns the same clear icon
            // for both states.
            128 -> if (data.checked) LocaleController.getString("LanmerexClear", R.string.LanmerexClear) else LocaleController.getString("TurritClear2", R.string.LanmerexClear2)
            256 -> LocaleController.getString("LanmerexDelete", R.string.LanmerexDelete)
            512 -> LocaleController.getString("LanmerexBlock", R.string.LanmerexBlock)
            else -> ""
        }


        /**
         * Returns null for an unmatched id; ContextCompat.getDrawable can also return null when
         * the resource cannot be loaded, so callers must handle null either way.
         */
        fun drawableFor(context: Context, data: ChatFolderTab): Drawable? = when (data.id) {
            2 -> ContextCompat.getDrawable(context, if (data.checked) R.drawable.ic_lanmerex_read else R.drawable.ic_lanmerex_unread)
            4 -> ContextCompat.getDrawable(context, if (data.checked) R.drawable.ic_lanmerex_pin else R.drawable.ic_lanmerex_unpin)
            8 -> ContextCompat.getDrawable(context, if (data.checked) R.drawable.ic_lanmerex_mute else R.drawable.ic_lanmerex_unmute)
            16 -> ContextCompat.getDrawable(context, R.drawable.ic_lanmerex_add_folder)
            32 -> ContextCompat.getDrawable(context, if (data.checked) R.drawable.ic_lanmerex_archive else R.drawable.ic_lanmerex_unarchive)
            64 -> ContextCompat.getDrawable(context, R.drawable.ic_lanmerex_remove_folder)
            128 -> ContextCompat.getDrawable(context, R.drawable.ic_lanmerex_clear)
            256 -> ContextCompat.getDrawable(context, R.drawable.ic_lanmerex_delete)
            512 -> ContextCompat.getDrawable(context, R.drawable.ic_lanmerex_block)
            else -> null
        }
    }
}
