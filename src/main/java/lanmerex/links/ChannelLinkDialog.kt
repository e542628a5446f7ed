/*
 * Picks a channel link from the locale flags of FeedMediaRouter, or uses a fixed contact link, and
 * opens it with Browser.openUrl; both openers do nothing when given a null Context.
 */
package lanmerex.links

import android.app.Dialog
import android.content.Context
import feed.viewer.FeedMediaRouter
import org.telegram.messenger.browser.Browser

abstract class ChannelLinkDialog protected constructor(context: Context) : Dialog(context) {

    companion object {
        /**
         * Russian is checked before Chinese, so if both flags were set the Russian link wins; any
         * other locale gets the default link.
         */
        val channelUrl: String
            get() {
                if (FeedMediaRouter.isRussianLocale()) {
                    return "https://t.me/example_channel_a"
                }
                if (FeedMediaRouter.isChineseLocale()) {
                    return "https://t.me/example_channel_b"
                }
                return "https://t.me/example_channel_c"
            }

        @JvmStatic
        fun openChannel(context: Context?) {
            if (context == null) return
            Browser.openUrl(context, channelUrl)
        }

        fun openContactLink(context: Context?) {
            if (context == null) return
            Browser.openUrl(context, "http://t.me/example_user")
        }

        /**
         * Asks whether to join the app's channel; Join opens channelUrl. Nothing shows without an
         * activity.
         */
        @JvmStatic
        fun showJoinChannelDialog(activity: android.app.Activity?) {
            if (activity == null || activity.isFinishing) return
            org.telegram.ui.ActionBar.AlertDialog.Builder(activity)
                .setTitle(org.telegram.messenger.LocaleController.getString(org.telegram.messenger.R.string.LanmerexGroup))
                .setMessage(org.telegram.messenger.LocaleController.getString(org.telegram.messenger.R.string.JoinChannelTip))
                .setPositiveButton(org.telegram.messenger.LocaleController.getString(org.telegram.messenger.R.string.JoinChannel)) { _, _ -> openChannel(activity) }
                .setNegativeButton(org.telegram.messenger.LocaleController.getString(org.telegram.messenger.R.string.Cancel), null)
                .show()
        }
    }
}
