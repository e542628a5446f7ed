/*
 * The file identity of a message's media, for the download queue and the play history: the
 * document id (for photos the chosen size's volume id), its data centre, and whether the file is a
 * photo size; and toMessageHolder for FlowManager. MessageExtKt.kt in this package declares the same functions among many others and
 * stays parked; when it comes back, this file goes.
 */
package app.disk.api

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

/** The stored message as a ForwardMessageObject of the selected account (the flow dialogs' last message). */
fun TLRPC.Message.toMessageHolder(): ForwardMessageObject = ForwardMessageObject(UserConfig.selectedAccount, this)
