/*
 * Drives a recent-play history screen. It loads pages of play history from RecentPlayManager on
 * the IO dispatcher and hands each page to the host. It opens a played item either in a media
 * viewer or at its message in the chat. It also reads and writes the preference flag for
 * no-history mode. All navigation goes through the host's base fragment, and each open call does
 * nothing when that fragment or the message is missing.
 */
package app.history

import android.os.Bundle
import android.text.TextUtils
import app.recentplay.RecentPlayManager
import com.lanmerex.recentplay.RecentPlayInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import org.telegram.messenger.DialogObject
import org.telegram.messenger.MessageObject
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ChatActivity
import org.telegram.ui.Components.EmbedBottomSheet
import org.telegram.ui.PhotoViewer
import lanmerex.prefs.LanmerexPrefs

internal class RecentPlayController(private val historyView: FragmentHost) {
    /**
     * Launches in the host's view scope so collection ends with it, and passes lastId unchanged to
     * the chosen flow. Every emission is delivered, not only the first, and an empty page calls
     * onAttach instead of onResult.
     */
    fun collectHistory(pageSize: Int, showUnfinishedOnly: Boolean = false, lastId: Int = 0) {
        historyView.getViewScope().launch {
            (if (showUnfinishedOnly) {
                RecentPlayManager.topUnfinishedFlow(pageSize, lastId)
            } else {
                RecentPlayManager.topPlayHistoryFlow(pageSize, lastId)
            }).flowOn(Dispatchers.IO).collect {
                if (it.recentPlayInfos.isEmpty()) {
                    historyView.onAttach()
                } else {
                    historyView.onResult(it)
                }
            }
        }
    }

    fun isNoHistoryMode(): Boolean {
        return LanmerexPrefs.globalPrefs().getBoolean("is_open_no_history", false)
    }

    fun setNoHistoryMode(open: Boolean) {
        LanmerexPrefs.globalPrefs().edit().putBoolean("is_open_no_history", open).apply()
    }

    fun openMessageMedia(messageObject: MessageObject) {
        val baseFragment = historyView.getBaseFragment() ?: return

        val mediaWebpage = MessageObject.getMedia(messageObject.messageOwner)?.webpage

        // A webpage with an embed URL plays in the embed sheet. Anything else, including a message
        // with no media, opens in the photo viewer at index 0.
        if (mediaWebpage != null && !TextUtils.isEmpty(mediaWebpage.embed_url)) {
            EmbedBottomSheet.show(baseFragment, messageObject, object : PhotoViewer.EmptyPhotoViewerProvider() {}, mediaWebpage.site_name, mediaWebpage.title, mediaWebpage.url, mediaWebpage.embed_url, mediaWebpage.embed_width, mediaWebpage.embed_height, false)
        } else {
            val photoViewer = PhotoViewer.getInstance()
            photoViewer.setParentActivity(baseFragment)
            photoViewer.openPhoto(messageObject, 0, 0, 0, object : PhotoViewer.EmptyPhotoViewerProvider() {}, true)
        }
    }

    fun openChat(recentPlayInfo: RecentPlayInfo) {
        val messageObject = recentPlayInfo.messageObject ?: return

        val args = Bundle()

        var _dialogId = messageObject.getDialogId()

        // For a group that moved to a channel, the old id goes in migrated_to and chat_id becomes
        // the channel. For example, dialog -100 migrated to channel 200 gives migrated_to = -100
        // and chat_id = 200.
        when {
            DialogObject.isEncryptedDialog(_dialogId) -> {
                args.putInt("enc_id", DialogObject.getEncryptedChatId(_dialogId))
            }
            DialogObject.isUserDialog(_dialogId) -> {
                args.putLong("user_id", _dialogId)
            }
            else -> {
                val chat = historyView.getBaseFragment()?.messagesController?.getChat(-_dialogId)
                if (chat?.migrated_to != null) {
                    args.putLong("migrated_to", _dialogId)
                    _dialogId = -chat.migrated_to.channel_id
                }
                args.putLong("chat_id", -_dialogId)
            }
        }

        // The chat opens at this message and highlights it, and the flag keeps any earlier screen
        // for the same chat in the stack.
        args.putInt("message_id", messageObject.getId())
        args.putBoolean("need_remove_previous_same_chat_activity", false)

        val chatActivity = ChatActivity(args)
        chatActivity.highlightMessageId = messageObject.getId()
        historyView.getBaseFragment()?.presentFragment(chatActivity)
    }

    companion object
}
