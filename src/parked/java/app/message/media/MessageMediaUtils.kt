/*
 * Kotlin extensions and helpers that turn a MessageObject into app records such as FileInfo and
 * FeedVideoData, classify its media, read its storage identifiers and open its chat screen.
 * toFileInfo builds on getDisplayTitle, getInfoString and mediaType, and getDisplayTitle and
 * mediaType both fall back on getWebPageUrl2 for link-only messages. The account getters resolve
 * UserConfig.selectedAccount on every call, while the message conversions use the message's own
 * currentAccount. dcId, mediaId and hasPhoto follow the same order: document first, then photo
 * media, then a web page's document or photo.
 */
package app.message.media

import android.content.Context
import android.os.Bundle

import com.lanmerex.bean.ImgSt
import com.lanmerex.feed.FeedVideoData
import com.lanmerex.mydisk.FileInfo

import caption.CaptionInfo

import navigation.ChatOpener

import time.DurationFormatter

import app.download.cache.MessageSerializer
import app.tabs.LinkedMessageObject

import org.telegram.messenger.AccountInstance
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ChatObject
import org.telegram.messenger.DialogObject
import org.telegram.messenger.FileLoader
import org.telegram.messenger.MediaDataController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ChatActivity
import org.telegram.ui.FilteredSearchView

/**
 * Delegates to FilteredSearchView's formatter with a fixed second argument of 0.
 */
fun MessageObject.getInfoString(): CharSequence {
    return FilteredSearchView.createFromInfoString(this, 0)
}

/**
 * @param detailed 如果为true，则使用音乐名称作为歌曲名称
 *
 */
fun MessageObject.toFileInfo(detailed: Boolean = false): FileInfo {
    // The access hash comes from the cached chat or user for this dialog and stays 0 when the peer
    // is not cached or the dialog is neither a chat nor a user.
    val dialogId = dialogId
    var linkUrl = ""
    var assessHash: Long = 0
    if (DialogObject.isChatDialog(dialogId)) {
        val chatDialog = MessagesController.getInstance(currentAccount).getChat(-dialogId)
        if (chatDialog != null) {
            val urlLink = ChatObject.getPublicUsername(chatDialog)
            assessHash = chatDialog.access_hash
            val topicId = MessageObject.getTopicId(currentAccount, messageOwner, false)
            var replyUrl = StringBuilder()
                .append(MessagesController.getInstance(currentAccount).linkPrefix)
                .append("/").append(urlLink).append(
                    if (topicId != 0L) {
                        "/$topicId"
                    } else ""
                ).toString()
            // A chat without a public username gets an empty link instead of a URL with an empty
            // username segment.
            replyUrl = if (!urlLink.isNullOrEmpty()) {
                "http://$replyUrl/${id}"
            } else ""
            linkUrl = replyUrl
        }
    } else if (DialogObject.isUserDialog(dialogId)) {
        val userInfo = MessagesController.getInstance(currentAccount).getUser(dialogId)
        if (userInfo != null) {
            assessHash = userInfo.access_hash
        }
    }

    val msgId = id
    // Uses the serialized message owner when the serializer returns one, after it is passed
    // through OooO0OO, and an empty string otherwise.
    val metaInfo = MessageSerializer.instance.fromFileOwner(messageOwner)
        ?.let { com.google.android.gms.common.util.OooO0OO_2.OooO0OO(it) } ?: ""
    val msgTitle = if (detailed){
        // Only an empty music title falls back to the display title, so a null musicTitle stays
        // null and reaches the throw below.
        if (musicTitle?.isEmpty() == true) getDisplayTitle() else musicTitle
    }else{
        getDisplayTitle()
    }
    val info = getInfoString()

    // getDisplayTitle never returns null, so the title can be null only on the detailed path.
    if (msgTitle != null) {
        return FileInfo(
            null,
            msgId,
            messageOwner.dialog_id,
            assessHash,
            info.toString(),
            ImgSt(),
            "",
            msgTitle,
            linkUrl,
            musicAuthor,
            metaInfo,
            mediaType.value,
            null
        )
    }
    // Callers using detailed = true must handle NullPointerException for messages with no music
    // title.
    throw NullPointerException()
}

fun MessageObject.getFileName2(): String = fileName

/**
 * Tries sources in order: document name, then the web page link text, then the file name, and
 * returns an empty string when all are empty.
 */
fun MessageObject.getDisplayTitle(): String {
    val messageMedia = MessageObject.getMedia(messageOwner)
    val webPage = if (messageMedia != null) messageMedia.webpage else null
    if (!documentName.isNullOrEmpty()) {
        return documentName!!
    } else if (!(webPage?.getWebPageUrl2().isNullOrEmpty())) {
        // The outer check already proved webPage is non-null here, so the empty fallback is not
        // reached.
        return if (webPage != null) webPage.getWebPageUrl2() else ""
    } else if (!fileName.isNullOrEmpty()) {
        return fileName!!
    }
    return ""
}

fun TLRPC.WebPage.getWebPageUrl2(): String {
    // Picks the first non-null field, not the first non-empty one, so an empty url is returned
    // even when display_url is set.
    return url ?: display_url ?: embed_url ?: title?:""
}

val MessageObject.mediaType: MediaType2
    get() {
        val messageMedia = MessageObject.getMedia(messageOwner)
        val webPage = messageMedia?.webpage
        val url = webPage?.getWebPageUrl2()
        val mimeType = document?.mime_type ?: ""

        // Order matters because the first match wins: voice notes count as MUSIC, GIFs and any mp4
        // MIME type as VIDEO, and a document with an application MIME type is FILE even when the
        // message also has a web page link.
        return when {
            isMusic || isVoice -> MediaType2.MUSIC
            isVideo || isRoundVideo || mimeType.endsWith("/mp4") || isNewGif -> MediaType2.VIDEO
            type == 1 || mimeType.endsWith("/png") || mimeType.endsWith("/jpg") || mimeType.endsWith(
                    "/jpeg"
                ) -> MediaType2.IMAGE

            mimeType.startsWith("application/") -> MediaType2.FILE

            !url.isNullOrEmpty() -> MediaType2.LINK

            else -> {
                MediaType2.UNKOWN
            }
        }
    }

/**
 * Each of these getters looks up the selected account at call time, so a result can belong to a
 * different account than a given message.
 */
fun getConnectionsManager2(): ConnectionsManager =
    AccountInstance.getInstance(UserConfig.selectedAccount).connectionsManager

fun getMediaDataController2(): MediaDataController =
    AccountInstance.getInstance(UserConfig.selectedAccount).mediaDataController


fun getMessagesController2(): MessagesController =
    AccountInstance.getInstance(UserConfig.selectedAccount).messagesController

val currentMessagesController: MessagesController
    get() = AccountInstance.getInstance(UserConfig.selectedAccount).messagesController

fun getMessagesStorage2(): MessagesStorage =
    AccountInstance.getInstance(UserConfig.selectedAccount).messagesStorage

fun getUserConfig2(): UserConfig =
    AccountInstance.getInstance(UserConfig.selectedAccount).userConfig

/**
 * Returns the data center id of the message's document or of the photo size closest to
 * AndroidUtilities.getPhotoSize, and null when there is no media or no matching size.
 */
val MessageObject.dcId: Int?
    get() {
        if (document != null) {
            return document.dc_id
        } else if (MessageObject.getMedia(this) is TLRPC.TL_messageMediaPhoto) {
            val sizes =
                (MessageObject.getMedia(this) as TLRPC.TL_messageMediaPhoto).photo.sizes
            if (sizes.size > 0) {
                val photo = FileLoader.getClosestPhotoSizeWithSize(
                    sizes,
                    AndroidUtilities.getPhotoSize(), false, null, true
                )
                if (photo != null) {
                    return photo.location.dc_id
                }
            }
        } else if (MessageObject.getMedia(this) is TLRPC.TL_messageMediaWebPage) {
            // This branch reads the message's own document field, not webpage.document.
            if (MessageObject.getMedia(this).webpage.document != null) {
                return document.dc_id
            } else if (MessageObject.getMedia(this).webpage.photo != null) {
                val sizes =
                    MessageObject.getMedia(this).webpage.photo.sizes
                if (sizes.size > 0) {
                    val photo = FileLoader.getClosestPhotoSizeWithSize(
                        sizes,
                        AndroidUtilities.getPhotoSize()
                    )
                    if (photo != null) {
                        return photo.location.dc_id
                    }
                }
            }
        }
        return null
    }
/**
 * Mirrors dcId's branches but returns the document id or, for photos, the chosen size's location
 * volume_id, and null when nothing matches.
 */
val MessageObject.mediaId: Long?
    get() {
        if (document != null) {
            return document.id
        } else if (MessageObject.getMedia(this) is TLRPC.TL_messageMediaPhoto) {
            val sizes =
                (MessageObject.getMedia(this) as TLRPC.TL_messageMediaPhoto).photo.sizes
            if (sizes.size > 0) {
                val photo = FileLoader.getClosestPhotoSizeWithSize(
                    sizes,
                    AndroidUtilities.getPhotoSize(),
                    false,
                    null,
                    true
                )
                if (photo != null) {
                    return photo.location.volume_id
                }
            }
        } else if (MessageObject.getMedia(this) is TLRPC.TL_messageMediaWebPage) {
            if (MessageObject.getMedia(this).webpage.document != null) {
                return document.id
            } else if (MessageObject.getMedia(this).webpage.photo != null) {
                val sizes =
                    MessageObject.getMedia(this).webpage.photo.sizes
                if (sizes.size > 0) {
                    val photo = FileLoader.getClosestPhotoSizeWithSize(
                        sizes,
                        AndroidUtilities.getPhotoSize()
                    )
                    if (photo != null) {
                        return photo.location.volume_id
                    }
                }
            }
        }
        return null
    }

/**
 * Width and height come from the first TL_documentAttributeVideo attribute, and both stay 0 when
 * there is no document or no such attribute.
 */
val MessageObject.videoSize: CaptionInfo<Int, Int>
    get(){
        var w = 0
        var h = 0
        if (document != null) {
            val size = document.attributes.size
            for (i in 0 until size) {
                val attribute = document.attributes[i]
                if (attribute is TLRPC.TL_documentAttributeVideo) {
                    w = attribute.w
                    h = attribute.h
                    break
                }
            }
        }
        return CaptionInfo(w,h)
    }
/**
 * Marks the video vertical only when height is strictly greater than width, so 1080x1080 is not
 * vertical.
 */
fun MessageObject.toFeedVideoData(pinned: Boolean = false): FeedVideoData{
    val info = videoSize
    val w = info.w
    val h = info.h
    val vertical = h > w
    // The dialog id is negated as passed, and the file size falls back to 0 when the message has
    // no document.
    return FeedVideoData(
        id,
        -dialogId,
        pinned,
        messageOwner.date,
        MessageSerializer.instance.fromFileOwner(messageOwner),
        DurationFormatter.toLongDuration(duration),
        w,
        h,
        vertical,
        document?.size ?: 0
    )
}


/**
 * Returns false whenever a document is present, even for a web page that also has a photo, and
 * true only when a photo size close to AndroidUtilities.getPhotoSize is found.
 */
fun MessageObject.hasPhoto(): Boolean {
    if (document != null) {
        return false
    } else if (MessageObject.getMedia(this) is TLRPC.TL_messageMediaPhoto) {
        val sizes = (MessageObject.getMedia(this) as TLRPC.TL_messageMediaPhoto).photo.sizes
        if (sizes.size > 0) {
            val photo = FileLoader.getClosestPhotoSizeWithSize(
                sizes, AndroidUtilities.getPhotoSize(), false, null, true
            )
            if (photo != null) {
                return true
            }
        }
    } else if (MessageObject.getMedia(this) is TLRPC.TL_messageMediaWebPage) {
        if (MessageObject.getMedia(this).webpage.document != null) {
            return false
        } else if (MessageObject.getMedia(this).webpage.photo != null) {
            val sizes = MessageObject.getMedia(this).webpage.photo.sizes
            if (sizes.size > 0) {
                val photo = FileLoader.getClosestPhotoSizeWithSize(
                    sizes,
                    AndroidUtilities.getPhotoSize()
                )
                if (photo != null) {
                    return true
                }
            }
        }
    }
    return false
}

/**
 * 打开聊天界面
 */
fun MessageObject?.openChat(context: Context){
    openChatInternal(this,context, true,null)
}

/**
 * 将消息显示在指定的[BaseFragment]中
 */
fun MessageObject?.openChatInFragment(baseFragment: BaseFragment){
    openChatInternal(this,null, false,baseFragment)
}

/**
 * A null message opens nothing.
 */
private fun openChatInternal(messageObject: MessageObject?, context: Context?, rootWindow: Boolean, fragment: BaseFragment?) {
    if (messageObject == null){
        return
    }
    val args = Bundle()
    val did = messageObject.dialogId
    // Chooses the ChatActivity argument by dialog kind: enc_id for secret chats, user_id for
    // users, otherwise chat_id from the negated dialog id.
    if (DialogObject.isEncryptedDialog(did)) {
        args.putInt("enc_id", DialogObject.getEncryptedChatId(did))
    } else if (DialogObject.isUserDialog(did)) {
        args.putLong("user_id", did)
    } else {
        val chat = MessagesController.getInstance(UserConfig.selectedAccount).getChat(-did)
        // For a group that migrated to a channel, the old dialog id goes into migrated_to and the
        // channel id becomes chat_id, so for dialog -100 moved to channel 200 the screen opens
        // chat 200.
        if (chat != null && chat.migrated_to != null) {
            args.putLong("migrated_to", did)
            args.putLong("chat_id", chat.migrated_to.channel_id)
        } else {
            args.putLong("chat_id", -did)
        }
    }
    args.putInt("message_id", messageObject.id)
    val fragment2 = ChatActivity(args)
    // The root window path opens the screen through ChatOpener with the given context, while the
    // fragment path presents it on the supplied fragment and does nothing when that fragment is
    // null.
    if (rootWindow) {
        ChatOpener.openFragment(context, ChatActivity(args))
    } else {
        fragment?.presentFragment(fragment2)
    }
}

/**
 * Wraps the raw message using the currently selected account, not an account stored with the
 * message.
 */
fun TLRPC.Message.toMessageRecord(): LinkedMessageObject {
    val obj = LinkedMessageObject(getMessagesStorage2().accountInstance.currentAccount, this)
    return obj
}
