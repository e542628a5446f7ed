/*
 * The file identity of a message's media, for the download queue and the play history: the
 * document id (for photos the chosen size's volume id), its data centre, and whether the file is a
 * photo size; toMessageHolder for FlowManager; the selected account's controllers and toFeedVideoData for the
 * video feed's searcher and hole syncer. MessageExtKt.kt in this package declares the same functions among many others and
 * stays parked; when it comes back, this file goes.
 */
package app.disk.api

import app.build.Base64Utils
import app.cache.format.MessageByteConverter
import com.lanmerex.bean.ImgSt
import com.lanmerex.mydisk.FileInfo
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLoader
import org.telegram.messenger.MessageObject
import app.tabs.ForwardMessageObject
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC

private fun MessageObject.photoSizeFull(): TLRPC.PhotoSize? {
    val media = MessageObject.getMedia(messageOwner) ?: return null
    val photo = when (media) {
        is TLRPC.TL_messageMediaPhoto -> media.photo
        is TLRPC.TL_messageMediaWebPage -> if (media.webpage?.document == null) media.webpage?.photo else null
        else -> null
    } ?: return null
    return FileLoader.getClosestPhotoSizeWithSize(photo.sizes, AndroidUtilities.getPhotoSize())
}

private fun MessageObject.mediaDocument(): TLRPC.Document? =
    document ?: MessageObject.getMedia(messageOwner)?.webpage?.document

fun MessageObject.getFileId(): Long? = mediaDocument()?.id ?: photoSizeFull()?.location?.volume_id

fun MessageObject.getDcId(): Int? = mediaDocument()?.dc_id ?: photoSizeFull()?.location?.dc_id

fun MessageObject.hasPhotoSize(): Boolean = mediaDocument() == null && photoSizeFull() != null

fun MessageObject.getFileName2(): String = getFileName()

/**
 * The disk and playlist record of a message's file: the message's dialog and id, the chat's access
 * hash, the file's name (the track title when [detailed] and the message is music), a public
 * t.me-style link for public chats, the author and the serialized message (Base64) as data. The
 * kind follows the disk's numbering: 1 video, 2 image, 3 file, 4 music.
 */
fun MessageObject.toFileInfo(detailed: Boolean = false): FileInfo {
    var link = ""
    var accessHash = 0L
    if (org.telegram.messenger.DialogObject.isChatDialog(dialogId)) {
        // Chat dialog ids are negative, so the chat is looked up by the negated id.
        val chat = org.telegram.messenger.MessagesController.getInstance(currentAccount).getChat(-dialogId)
        if (chat != null) {
            accessHash = chat.access_hash
            val username = org.telegram.messenger.ChatObject.getPublicUsername(chat)
            if (!username.isNullOrEmpty()) {
                link = "http://" + org.telegram.messenger.MessagesController.getInstance(currentAccount).linkPrefix + "/" + username + "/" + id
            }
        }
    } else if (org.telegram.messenger.DialogObject.isUserDialog(dialogId)) {
        org.telegram.messenger.MessagesController.getInstance(currentAccount).getUser(dialogId)?.let { accessHash = it.access_hash }
    }
    val data = MessageByteConverter.fromFileOwner(messageOwner)?.let { Base64Utils.encode(it) } ?: ""
    val title = if (detailed && isMusic) musicTitle?.takeIf { it.isNotEmpty() } ?: fileName else fileName
    val kind = when {
        isMusic -> 4
        isVideo -> 1
        type == MessageObject.TYPE_PHOTO -> 2
        else -> 3
    }
    return FileInfo(
        null, id, dialogId, accessHash, title ?: "", ImgSt(), "", title ?: "", link,
        if (isMusic) musicAuthor else null, data, kind, null
    )
}

/** The stored message as a ForwardMessageObject of the selected account (the flow dialogs' last message). */
fun TLRPC.Message.toMessageHolder(): ForwardMessageObject = ForwardMessageObject(UserConfig.selectedAccount, this)

/** The selected account's connection, resolved on each access so it follows account switches. */
val connectionsManager: org.telegram.tgnet.ConnectionsManager
    get() = org.telegram.messenger.AccountInstance.getInstance(UserConfig.selectedAccount).connectionsManager

val mediaDataController: org.telegram.messenger.MediaDataController
    get() = org.telegram.messenger.MediaDataController.getInstance(UserConfig.selectedAccount)

val currentMessagesController: org.telegram.messenger.MessagesController
    get() = org.telegram.messenger.AccountInstance.getInstance(UserConfig.selectedAccount).messagesController

val messagesStorage: org.telegram.messenger.MessagesStorage
    get() = org.telegram.messenger.AccountInstance.getInstance(UserConfig.selectedAccount).messagesStorage

val currentUserConfig: UserConfig
    get() = org.telegram.messenger.AccountInstance.getInstance(UserConfig.selectedAccount).userConfig

/**
 * The feed's row for a video message: its id under the positive chat id, the serialized message,
 * the duration in whole seconds, the first video attribute's size (0x0 without one), portrait only
 * when strictly taller than wide, and the document's size. [watched] marks it already seen.
 */
fun MessageObject.toFeedVideoData(watched: Boolean = false): com.lanmerex.feed.FeedVideoData {
    val video = document?.attributes?.firstOrNull { it is TLRPC.TL_documentAttributeVideo } as TLRPC.TL_documentAttributeVideo?
    val width = video?.w ?: 0
    val height = video?.h ?: 0
    return com.lanmerex.feed.FeedVideoData(
        id, -dialogId, watched, messageOwner.date, MessageByteConverter.fromFileOwner(messageOwner),
        duration.toLong(), width, height, height > width, document?.size ?: 0L
    )
}

/** The kind of a message's media for My Disk; the first matching check wins (a voice note is MUSIC). */
fun MessageObject.getMediaType(): MessageKind {
    val webPage = MessageObject.getMedia(messageOwner)?.webpage
    val mime = document?.mime_type ?: ""
    return when {
        isMusic || isVoice -> MessageKind.MUSIC
        isVideo || isRoundVideo || mime.endsWith("/mp4") || isNewGif -> MessageKind.VIDEO
        type == 1 || mime.endsWith("/png") || mime.endsWith("/jpg") || mime.endsWith("/jpeg") -> MessageKind.IMAGE
        mime.startsWith("application/") -> MessageKind.FILE
        webPage != null && webPage.getWebPageUrl().isNotEmpty() -> MessageKind.LINK
        else -> MessageKind.UNKOWN
    }
}

/** The page's first non-null address: url, then display_url, embed_url, title. */
fun TLRPC.WebPage.getWebPageUrl(): String = url ?: display_url ?: embed_url ?: title ?: ""
