/*
 * Chooses how a tapped media message opens: in a video feed fragment or in the shared PhotoViewer.
 * The feed is used only when the device is not forced into tablet mode, the locale starts with zh,
 * and the key_open_in_feed preference is true, which is its default. setOpenInFeed writes that
 * preference and notifies StatsReporter.
 */
package feed.viewer

import android.os.Bundle
import app.analytics4.StatsReporter
import com.lanmerex.video.VideoTgFragment
import util.ListUtils
import strings.startsWithIgnoreCase
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.ui.ChatActivity
import org.telegram.ui.PhotoViewer
import lanmerex.prefs.LanmerexPrefs

object FeedMediaRouter {

    /**
     * Enabling calls StatsReporter.onStop and disabling calls onResume; the preference is then
     * saved asynchronously with apply.
     */
    fun setOpenInFeed(openInFeed: Boolean) {
        if (openInFeed) {
            StatsReporter.onStop()
        } else {
            StatsReporter.onResume()
        }
        LanmerexPrefs.globalPrefs().edit().putBoolean("key_open_in_feed", openInFeed).apply()
    }

    fun isRussianLocale(): Boolean {
        return startsWithIgnoreCase(
            LocaleController.getInstance().getCurrentLocale().toString(),
            "ru",
            true
        )
    }

    /**
     * Tablet mode and locale both override the stored preference, so a user with it switched on
     * still gets PhotoViewer on a tablet or with a non-zh locale.
     */
    fun isOpenInFeedEnabled(): Boolean {
        if (AndroidUtilities.isTabletForce()) {
            return false
        }
        if (!isChineseLocale()) {
            return false
        }
        return LanmerexPrefs.globalPrefs().getBoolean("key_open_in_feed", true)
    }

    fun isChineseLocale(): Boolean {
        return startsWithIgnoreCase(
            LocaleController.getInstance().getCurrentLocale().toString(),
            "zh",
            true
        )
    }

    interface FeedOpenListener

    /**
     * Keeps the values openMessage received and is set as the feed fragment's load listener.
     */
    class FeedOpenListenerImpl(
        private val activity: ChatActivity?,
        private val themeDelegate: ChatActivity.ThemeDelegate,
        private val dialogId: Long,
        private val mergeDialogId: Long,
        private val topicId: Long,
        private val provider: PhotoViewer.PhotoViewerProvider?
    ) : FeedOpenListener

    /**
     * Returns whether a screen was presented. In feed mode the fragment gets the ids,
     * key_recent_in_top false, the provider's playback entry (null when provider is null) and a
     * one-item list; with no activity it returns false. Otherwise the shared PhotoViewer is bound
     * to the activity and theme before openPhoto.
     */
    fun openMessage(
        messageObject: MessageObject,
        activity: ChatActivity?,
        dialogId: Long,
        mergeDialogId: Long,
        topicId: Long,
        provider: PhotoViewer.PhotoViewerProvider?,
        themeDelegate: ChatActivity.ThemeDelegate
    ): Boolean {
        if (isOpenInFeedEnabled()) {

            val args = Bundle()
            args.putLong("dialog_id", dialogId)
            args.putLong("topic_id", topicId)
            args.putBoolean("key_recent_in_top", false)
            args.putString("video_playback_entry", provider?.videoPlaybackEntry)
            val tgFragment = VideoTgFragment(args, ListUtils.newArrayList(messageObject))
            tgFragment.setLoadListener(
                FeedOpenListenerImpl(
                    activity,
                    themeDelegate,
                    dialogId,
                    mergeDialogId,
                    topicId,
                    provider
                )
            )
            if (activity != null) {
                return activity.presentFragment(tgFragment)
            }
            return false
        } else {
            PhotoViewer.getInstance().setParentActivity(activity, themeDelegate)
            return PhotoViewer.getInstance()
                .openPhoto(messageObject, activity, dialogId, mergeDialogId, topicId, provider)
        }
    }

}
