/*
 * Drives a play-history view. It loads recent-play records off the main thread and hands them back
 * to the view. It also opens a played item, either in an embedded web player or in the media
 * viewer, or jumps to the chat message the item came from. Each action gets its coroutine scope or
 * host fragment from the view, and opening or navigating does nothing when the view has no
 * fragment.
 */
package com.lanmerex.slidemenu

import android.os.Bundle
import android.text.TextUtils

import com.lanmerex.recentplay.RecentPlayInfo
import app.recentplay.RecentPlayManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.telegram.messenger.DialogObject
import org.telegram.messenger.MessageObject
import org.telegram.ui.ChatActivity
import org.telegram.ui.Components.EmbedBottomSheet
import org.telegram.ui.PhotoViewer

class PlayHistoryPresenter(private val historyView: IPlayHistoryView) {

    /**
     * Media whose webpage has a non-empty embed URL plays in the embed sheet, using the page's
     * titles and size. Everything else goes to the shared photo viewer, after the fragment is set
     * as its parent.
     */
    fun openVideo(messageObject: MessageObject) {
        val fragment = historyView.getBaseFragment() ?: return
        val media = MessageObject.getMedia(messageObject.messageOwner)
        var webpage = media?.webpage
        if (webpage != null && !TextUtils.isEmpty(webpage.embed_url)) {
            EmbedBottomSheet.show(fragment, messageObject, object : PhotoViewer.EmptyPhotoViewerProvider() {
            }, webpage.site_name, webpage.title, webpage.url, webpage.embed_url, webpage.embed_width,
                webpage.embed_height, false
            )
        } else {
            PhotoViewer.getInstance().setParentActivity(fragment)
            PhotoViewer.getInstance().openPhoto(messageObject, 0, 0, 0, object : PhotoViewer.EmptyPhotoViewerProvider() {
            }, true)
        }
    }

    fun toOrigMessage(recentPlayInfo: RecentPlayInfo) {
        val messageObject = recentPlayInfo.messageObject
        val bundle = Bundle()
        messageObject?.apply {
            // Example: chat dialog -100 migrated to channel 200 gives migrated_to=-100 and
            // chat_id=200. Encrypted dialogs pass their secret chat id, and user dialogs pass the
            // id unchanged.
            var dialogId = getDialogId()
            if (DialogObject.isEncryptedDialog(dialogId)) {
                bundle.putInt("enc_id", DialogObject.getEncryptedChatId(dialogId))
            } else if (DialogObject.isUserDialog(dialogId)) {
                bundle.putLong("user_id", dialogId)
            } else {
                val chat = historyView.getBaseFragment()?.messagesController?.getChat(-dialogId)
                if (chat != null && chat.migrated_to != null) {
                    bundle.putLong("migrated_to", dialogId)
                    dialogId = -chat.migrated_to.channel_id
                }
                bundle.putLong("chat_id", -dialogId)
            }
            bundle.putInt("message_id", getId())
            bundle.putBoolean("need_remove_previous_same_chat_activity", false)
            val fragment = ChatActivity(bundle)
            fragment.highlightMessageId = getId()
            historyView.getBaseFragment()?.presentFragment(fragment)
        }
    }

    /**
     * filterFinished selects only items not played to the end, and count and offset page the
     * query. The view callbacks run on the main thread.
     */
    fun loadRecentPlayData(count: Int, filterFinished: Boolean = false, offset: Int = 0) {
        historyView.getViewScope().launch(Dispatchers.IO) {
            val data = if (filterFinished) {
                RecentPlayManager.getPlayHistoryUnFinishedList(count, offset)
            } else {
                RecentPlayManager.getPlayHistoryList(count, offset)
            }
            withContext(Dispatchers.Main) {
                if (data.recentPlayInfos.isEmpty()) {
                    historyView.showNoPlayHistoryView()
                } else {
                    historyView.showPlayHistory(data)
                }
            }
        }
    }

    companion object {

    }

}
