/*
 * Opens the app's own links from the contact screen: the main channel (ChannelLinkDialog's
 * channel for the user's language).
 */
package links

import android.content.Context
import lanmerex.links.ChannelLinkDialog

object LinkOpener {
    @JvmStatic
    fun openMainChannel(context: Context?) {
        ChannelLinkDialog.openChannel(context)
    }
}
