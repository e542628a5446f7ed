/*
 * Extension helpers that turn a Telegram MessageObject into app data: FileInfo for disk listings,
 * FeedVideoData for the video feed, a media kind, a display name, and a file id and data-center id
 * for the file. Several helpers resolve the same photo size through
 * FileLoader.getClosestPhotoSizeWithSize against AndroidUtilities.getPhotoSize(), so their answers
 * describe the same picture. toFileInfo combines getDisplayName, getMediaType and createInfoText.
 * The top-level controller properties look up the currently selected account on every read, while
 * toFileInfo uses the message's own currentAccount. The openChat helpers build a ChatActivity
 * bundle from the message's dialog and either open it through UiHelper or push it onto a given
 * fragment.
 */
package app.disk.api

import android.content.Context
import android.os.Bundle

import com.lanmerex.bean.ImgSt
import com.lanmerex.feed.FeedVideoData
import com.lanmerex.mydisk.FileInfo

import app.build.encode

import app.cache.format.MessageByteConverter

import app.model.AnalyticsParam

import app.time.DurationUtils

import app.util2.UiHelper

import app.tabs.ForwardMessageObject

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

fun MessageObject.createInfoText(): CharSequence {
    return FilteredSearchView.createFromInfoString(this, 0)
}

fun MessageObject.toFileInfo(mp3: Boolean = false): FileInfo {
    // True for group and channel dialogs, not for users, so the first branch below handles chats.
    val chatIsUser = DialogObject.isChatDialog(dialogId)

    val userName: String
    var accessHash: Long
    if (chatIsUser) {
        val controller = MessagesController.getInstance(this.currentAccount)
        // Chat dialog ids are negative, so the chat is looked up by the negated id.
        val chat = controller.getChat(-this.dialogId)
        if (chat != null) {
            val publicUsername = ChatObject.getPublicUsername(chat)
            accessHash = chat.access_hash
            val msgId = MessageObject.getTopicId(this.currentAccount, this.messageOwner, false)

            // Builds linkPrefix/username with "/topicId" appended only when the topic id is
            // non-zero.
            val path =
                StringBuilder().append(MessagesController.getInstance(this.currentAccount).linkPrefix).append(
                    '/'
                ).append(publicUsername).append(if (msgId != 0L) "/$msgId" else "").toString()

            userName =
                if (!publicUsername.isNullOrEmpty()) "http://$path/$id" else ""
        } else {
            userName = ""
            accessHash = 0L
        }
    } else {
        userName = ""
        accessHash = 0
        // Private-user dialogs take the user's access hash; any other dialog, or an unknown user,
        // keeps 0.
        if (DialogObject.isUserDialog(dialogId)) {
            val user = MessagesController.getInstance(this.currentAccount).getUser(this.dialogId)
            if (user != null) {
                accessHash = user.access_hash
            }
        }
    }
    // The serialized owner is stored as an encoded string, or as an empty string when the
    // converter returns null.
    val owner: ByteArray? = MessageByteConverter.fromFileOwner(messageOwner)
    val name: String? = if (mp3) {
        // an empty or missing music title falls back to the display name
        this.musicTitle.let { if (it.isNullOrEmpty()) getDisplayName() else it }
    } else {
        getDisplayName()
    }
    val info = if (name != null) FileInfo(
        null,
        id.toLong(),
        fromChatId = messageOwner.dialog_id,
        accessHash = accessHash,
        createInfoText().toString(),
        ImgSt(),
        "",
        name,
        userName,
        musicAuthor,
        owner?.encode() ?: "",
        mediaType = getMediaType().code(),
        null
    ) else null
    return info!!
}

/**
 * The checks run in order and the first match wins: a voice note is MUSIC even though it is audio,
 * and an "application/mp4" document is VIDEO because the mp4 test comes before the "application/"
 * test.
 */
fun MessageObject.getMediaType(): MessageKind {
    val media = MessageObject.getMedia(messageOwner)
    val webPage = media?.webpage
    val type = document?.mime_type ?: ""
    return when {
        isMusic || isVoice -> MessageKind.MUSIC
        isVideo || isRoundVideo || type.endsWith("/mp4") || isNewGif -> MessageKind.VIDEO
        this.type == 1 || type.endsWith("/png") || type.endsWith("/jpg") || type.endsWith("/jpeg") -> MessageKind.IMAGE
        type.startsWith("application/") -> MessageKind.FILE
        // LINK only applies when nothing above matched and the web page yields a non-empty address
        // from getWebPageUrl.
        webPage != null && webPage.getWebPageUrl().isNotEmpty() -> MessageKind.LINK
        else -> MessageKind.UNKOWN
    }
}

fun MessageObject.getFileName2(): String {
    return getFileName()
}

/**
 * Documents report their own dc_id; photos report the dc_id of the photo size closest to the
 * device photo size. It returns null when there is no media, the size list is empty, or no size is
 * chosen.
 */
fun MessageObject.getDcId(): Int? {
    if (document != null) {
        return document.dc_id
    } else if (MessageObject.getMedia(this) is TLRPC.TL_messageMediaPhoto) {
        val size = (MessageObject.getMedia(this) as TLRPC.MessageMedia).photo.sizes
        if (size.size > 0) {
            val sizeFull = FileLoader.getClosestPhotoSizeWithSize(
                size,
                AndroidUtilities.getPhotoSize(),
                false,
                null,
                true
            )

            return sizeFull?.location?.dc_id
        }
    } else if (MessageObject.getMedia(this) is TLRPC.TL_messageMediaWebPage) {
        if (MessageObject.getMedia(this).webpage.document != null) {
            return document.dc_id
        } else if (MessageObject.getMedia(this).webpage.photo != null) {
            val size = MessageObject.getMedia(this).webpage.photo.sizes
            if (size.size > 0) {
                val sizeFull = FileLoader.getClosestPhotoSizeWithSize(
                    size,
                    AndroidUtilities.getPhotoSize()
                )

                return sizeFull?.location?.dc_id
            }
        }
    }

    return null
}

/**
 * Resolved on each access from UserConfig.selectedAccount, so it follows account switches.
 */
val connectionsManager: ConnectionsManager
    get() = AccountInstance.getInstance(UserConfig.selectedAccount).getConnectionsManager()


/**
 * Uses the same branch order as getDcId: the document id for documents, and the location volume_id
 * of the chosen photo size for photos and web-page photos.
 */
fun MessageObject.getFileId(): Long? {
    if (document != null) {
        return document.id
    } else if (MessageObject.getMedia(this) is TLRPC.TL_messageMediaPhoto) {
        val size = (MessageObject.getMedia(this) as TLRPC.MessageMedia).photo.sizes
        if (size.size > 0) {
            val sizeFull = FileLoader.getClosestPhotoSizeWithSize(
                size,
                AndroidUtilities.getPhotoSize(),
                false,
                null,
                true
            )

            return sizeFull?.location?.volume_id
        }
    } else if (MessageObject.getMedia(this) is TLRPC.TL_messageMediaWebPage) {
        if (MessageObject.getMedia(this).webpage.document != null) {
            return document.id
        } else if (MessageObject.getMedia(this).webpage.photo != null) {

            val size = MessageObject.getMedia(this).webpage.photo.sizes
            if (size.size > 0) {
                val sizeFull = FileLoader.getClosestPhotoSizeWithSize(
                    size,
                    AndroidUtilities.getPhotoSize()
                )

                return sizeFull?.location?.volume_id
            }
        }
    }

    return null
}


/**
 * The name comes from the first non-empty value among documentName, the web page address and
 * fileName, and is "" when none is set.
 */
fun MessageObject.getDisplayName(): String {
    var media = MessageObject.getMedia(messageOwner)
    val webPage = media?.webpage
    return when {
        !documentName.isNullOrEmpty() -> documentName
        webPage != null && webPage.getWebPageUrl().isNotEmpty() -> webPage.getWebPageUrl() ?: ""
        !fileName.isNullOrEmpty() -> fileName
        else -> ""
    }
}


val mediaDataController: MediaDataController
    get() = AccountInstance.getInstance(UserConfig.selectedAccount)
        .mediaDataController

val messagesController: MessagesController
    get() = AccountInstance.getInstance(
        UserConfig.selectedAccount
    ).messagesController

/**
 * Returns the same controller as messagesController.
 */
val currentMessagesController: MessagesController
    get() = AccountInstance.getInstance(UserConfig.selectedAccount).messagesController

/**
 * Takes the first non-null value, so an empty but non-null url is returned as "" rather than
 * falling through to display_url.
 */
fun TLRPC.WebPage.getWebPageUrl(): String {
    return url ?: display_url ?: embed_url ?: title ?: ""
}

val messagesStorage: MessagesStorage
    get() = AccountInstance.getInstance(UserConfig.selectedAccount).messagesStorage

val currentUserConfig: UserConfig
    get() = AccountInstance.getInstance(UserConfig.selectedAccount).userConfig

/**
 * Returns the width and height of the first video attribute on the document, or 0×0 when there is
 * no document or no such attribute.
 */
fun MessageObject.getVideoSize(): AnalyticsParam {
    document?.let {
        for (i in 0 until document.attributes.size) {
            val attribute = document.attributes[i]
            if (attribute is TLRPC.TL_documentAttributeVideo) {
                return AnalyticsParam(attribute.w, attribute.h)
            }
        }
    }

    return AnalyticsParam(0, 0)
}

fun MessageObject.toFeedVideoData(verified: Boolean = false): FeedVideoData {
    val videoSize = getVideoSize()
    val width = videoSize.width.toInt()
    val height = videoSize.height.toInt()
    // Only a strictly taller frame counts as portrait: 720×1280 is portrait, but a square 720×720
    // is not.
    val isPortrait = height > width
    return FeedVideoData(
        messageObject = id,
        dialogId = -dialogId,
        isVerified = verified,
        timeMillis = messageOwner.date,
        data = MessageByteConverter.fromFileOwner(messageOwner),
        duration = DurationUtils.convert(duration),
        width = width,
        height = height,
        isPortrait = isPortrait,
        size = document?.size ?: 0L,
    )
}

/**
 * True only for photo and web-page-photo messages where a closest photo size is found; any message
 * with a document gives false.
 */
fun MessageObject.hasPhotoSize(): Boolean {
    if (document != null) {
        return false
    } else if (MessageObject.getMedia(this) is TLRPC.TL_messageMediaPhoto) {
        val size = (MessageObject.getMedia(this) as TLRPC.MessageMedia).photo.sizes
        if (size.size > 0) {
            val sizeFull = FileLoader.getClosestPhotoSizeWithSize(
                size,
                AndroidUtilities.getPhotoSize(),
                false,
                null,
                true
            )

            return sizeFull != null
        }
    } else if (MessageObject.getMedia(this) is TLRPC.TL_messageMediaWebPage) {
        if (MessageObject.getMedia(this).webpage.document != null) {
            return false
        } else if (MessageObject.getMedia(this).webpage.photo != null) {

            val size = MessageObject.getMedia(this).webpage.photo.sizes
            if (size.size > 0) {
                val sizeFull = FileLoader.getClosestPhotoSizeWithSize(
                    size,
                    AndroidUtilities.getPhotoSize()
                )

                return sizeFull != null
            }
        }
    }
    return false
}

/**
 * Opens the chat through UiHelper with the given context; a null message does nothing.
 */
fun MessageObject?.openChat(context: Context) {
    openChatActivity(context, true)
}

/**
 * Without a message no bundle is used and nothing opens. With toChat the context is used and
 * baseFragment is ignored; otherwise the ChatActivity is presented on baseFragment, and nothing
 * opens if that fragment is null.
 */
fun MessageObject?.openChatActivity(
    context: Context? = null,
    toChat: Boolean,
    baseFragment: BaseFragment? = null
) {
    val msgObj = this
    val fragment: ChatActivity
    val bundle = Bundle()
    if (msgObj != null) {
        var dialogId = msgObj.dialogId
        // Secret chats are addressed by their encrypted chat id, users by their positive dialog
        // id, and groups by the negated chat id.
        if (DialogObject.isEncryptedDialog(dialogId)) {
            bundle.putInt("enc_id", DialogObject.getEncryptedChatId(dialogId))
        } else if (DialogObject.isUserDialog(dialogId)) {
            bundle.putLong("user_id", dialogId)
        } else {
            val controller = MessagesController.getInstance(UserConfig.selectedAccount)
            val chat = controller.getChat(-dialogId)
            // For a migrated group the original dialog id is kept under "migrated_to" and the chat
            // id moves to the channel. For example, dialog -100 migrated to channel 555 puts -100
            // under "migrated_to" and 555 under "chat_id".
            if (chat != null && chat.migrated_to != null) {
                bundle.putLong("migrated_to", dialogId)
                dialogId = -chat.migrated_to.channel_id
            }

            bundle.putLong("chat_id", -dialogId)
        }
        // The message id tells ChatActivity which message to open the chat at.
        bundle.putInt("message_id", msgObj.id)
        fragment = ChatActivity(bundle)

        if (toChat) {
            UiHelper.openFragment(context, ChatActivity(bundle))
        } else {
            baseFragment?.presentFragment(fragment)
        }
    }
}

fun TLRPC.Message.toMessageHolder(): ForwardMessageObject {
    // The account comes from the selected account's storage, not from the message itself.
    return ForwardMessageObject(messagesStorage.accountInstance.currentAccount, this)
}

/**
 * Presents the chat on the given fragment instead of going through a Context.
 */
fun MessageObject?.openChatInFragment(baseFragment: BaseFragment) {
    openChatActivity(null, false, baseFragment)
}
