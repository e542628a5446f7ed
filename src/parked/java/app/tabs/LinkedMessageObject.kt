/*
 * Builds a MessageObject straight from a TLRPC message, running text, sender, type, caption and
 * thumbnail setup in a fixed order inside the constructor. Caption generation is extended to build
 * a spannable copy of the text with manual links and media timestamps. buildCaptionInfo uses that
 * copy, or a caption found among the grouped messages, to choose which text and which message back
 * a caption. Translation updates spread one level into groupedMessages, and entity rendering
 * italicizes restricted messages and drops hashtags.
 */
package app.tabs

import android.text.SpannableString
import android.text.TextUtils
import androidx.collection.LongSparseArray
import app.caption.CaptionInfo
import app.utils.DurationFormatter
import java.util.AbstractMap
import org.telegram.messenger.DialogObject
import org.telegram.messenger.DownloadController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.Theme

class LinkedMessageObject : MessageObject {

    /**
     * Assigned only by resolveFromPeers during construction; each of its branches sets at most one
     * of fromUser and fromChat, so one usually stays null.
     */
    var fromUser: TLRPC.User? = null
        private set
    var fromChat: TLRPC.Chat? = null
        private set

    /**
     * Holds the SpannableString built by applyLinks; buildCaptionInfo returns it for types 0 and
     * 19.
     */
    private var linkedText: CharSequence? = null
    /**
     * Starts empty; when filled, the list drives group-wide translation and the single-caption
     * search in buildCaptionInfo.
     */
    var groupedMessages: List<LinkedMessageObject> = mutableListOf()

    constructor(
        currentAccount: Int,
        tlMessage: TLRPC.Message,
        reply: LinkedMessageObject? = null,
        groupedId: Long = 0L,
        usersDict: AbstractMap<Long, TLRPC.User>? = null,
        chatsDict: AbstractMap<Long, TLRPC.Chat>? = null,
        users: LongSparseArray<TLRPC.User>? = null,
        chats: LongSparseArray<TLRPC.Chat>? = null,
    ) : super() {
        // Theme message resources are prepared before any text or thumbnails are produced.
        Theme.createCommonMessageResources()
        this.currentAccount = currentAccount
        this.messageOwner = tlMessage
        // The group id is stored in eventId; applyLinks later treats any non-zero eventId as a
        // reason to parse links manually.
        this.eventId = groupedId
        // When no reply is passed, one is built recursively from tlMessage.replyMessage with the
        // same lookup maps and groupId, and that reply can in turn build its own.
        this.replyMessageObject = reply ?: tlMessage.replyMessage?.let {
            LinkedMessageObject(currentAccount, it, null, groupedId, usersDict, chatsDict, users, chats)
        }
        // Order matters: text must exist before setType, and generateCaption reads both
        // messageText and type, so it runs after them.
        super.updateMessageText(usersDict, chatsDict, users, chats)
        resolveFromPeers()
        super.setType()
        generateCaption()
        super.generateThumbs(false)
    }

    override fun generateCaption() {
        super.generateCaption()
        // Links are added after the base caption work, so each caption regeneration also rebuilds
        // linkedText.
        applyLinks()
    }

    private fun applyLinks() {
        // linkedText is set before any type check, so messages of other types still get a plain
        // spannable copy.
        val s = SpannableString(messageText)
        linkedText = s
        if ((type == 0 || type == 19) && messageOwner.peer_id != null) {
            if (TextUtils.isEmpty(s)) {
                return
            }
            generateLinkDescription()
            val infoApp = messageOwner.translatedText
            val entities =
                if (translated && infoApp != null) infoApp.entities else messageOwner.entities
            spoilLoginCode()
            // Links are parsed manually only when the message has no usable entities
            var linkify = false
            // Manual linkify is considered only when the message is unsent or has no entities.
            // Example: a sent message (send_state 0) with entities keeps linkify false; one with
            // no entities and eventId 0 still needs a legacy or secret class, an invoice or
            // unsupported media, a pending outgoing state, or a negative id.
            if (messageOwner.send_state != 0 || entities.isEmpty()) {
                linkify = eventId != 0L
                        || messageOwner is TLRPC.TL_message_old
                        || messageOwner is TLRPC.TL_message_old2
                        || messageOwner is TLRPC.TL_message_old3
                        || messageOwner is TLRPC.TL_message_old4
                        || messageOwner is TLRPC.TL_messageForwarded_old
                        || messageOwner is TLRPC.TL_messageForwarded_old2
                        || messageOwner is TLRPC.TL_message_secret
                        || MessageObject.getMedia(messageOwner) is TLRPC.TL_messageMediaInvoice
                        || isOut && messageOwner.send_state != 0
                        || messageOwner.id < 0 || MessageObject.getMedia(messageOwner) is TLRPC.TL_messageMediaUnsupported
            }
            if (linkify) {
                addLinks(isOutOwner, s, true, true)
            }
            // Timestamp links have no upper bound for YouTube, either on this message or on the
            // message it replies to. For a video, music or voice reply, the bound is the reply's
            // duration in seconds.
            if (isYouTubeVideo) {
                addUrlsByPattern(isOutOwner, s, false, 3, Int.MAX_VALUE, false)
            } else if (replyMessageObject != null && replyMessageObject!!.isYouTubeVideo) {
                addUrlsByPattern(isOutOwner, s, false, 3, Int.MAX_VALUE, false)
            } else if (replyMessageObject != null) {
                if (replyMessageObject!!.isVideo) {
                    addUrlsByPattern(
                        isOutOwner,
                        s,
                        false,
                        3,
                        DurationFormatter.toSeconds(replyMessageObject!!.getDuration()),
                        false
                    )
                } else if (replyMessageObject!!.isMusic || replyMessageObject!!.isVoice) {
                    addUrlsByPattern(isOutOwner, s, false, 4, DurationFormatter.toSeconds(replyMessageObject!!.getDuration()), false)
                }
            }
            // The linkify result is passed on as the manual-parse flag.
            addEntitiesToText(s, false, linkify)
        }
    }

    /**
     * Returns true if this message's translation or any grouped message's translation changed.
     * Children are called with canRecursive false, so recursion stops after one level.
     */
    private fun updateTranslationWithGroup(
        force: Boolean,
        mode: Int,
        canRecursive: Boolean
    ): Boolean {
        val ans: Boolean
        if (groupedMessages.isEmpty() || !canRecursive) {
            ans = super.updateTranslation(force, mode)
        } else {
            var group = false
            if (super.updateTranslation(force, mode)) {
                group = true
            }
            for (messageObject in groupedMessages) {
                // The call sits before the || group operand, so every grouped message is updated
                // even after group is already true.
                if (messageObject.updateTranslationWithGroup(force, mode, false) || group) {
                    group = true
                }
            }
            ans = group
        }
        return ans
    }

    fun canAutoDownload(): Boolean {
        // True only when the download controller answers exactly 1 for this message.
        return DownloadController.getInstance(currentAccount).canDownloadMedia(messageOwner) == 1
    }

    fun buildCaptionInfo(): CaptionInfo? {
        // Types 0 and 19 return linkedText. The listed media types skip the switch and go to the
        // final check, and type 9 returns its caption unless restricted.
        when (type) {
            0, 19 -> return CaptionInfo(linkedText, this)
            16, 12, 2, 14, 17, 4, 13, 15 -> {}
            9 -> if (!isRestrictedMessage) return CaptionInfo(caption, this)
            else -> if (groupedMessages.isNotEmpty()) {
                // A group caption is used only when exactly one message of the group has one
                var groupCaption: CharSequence? = null
                var captionMessage: LinkedMessageObject? = null
                for (message in groupedMessages) {
                    // Messages with a null caption are skipped. A second non-null caption clears
                    // both results and stops the loop, so a group caption needs exactly one
                    // captioned message.
                    val messageCaption = message.caption ?: continue
                    if (groupCaption != null) {
                        groupCaption = null
                        captionMessage = null
                        break
                    }
                    groupCaption = messageCaption
                    captionMessage = message
                }
                if (!isRestrictedMessage && groupCaption != null) {
                    return CaptionInfo(groupCaption, captionMessage!!)
                }
            } else if (!isRestrictedMessage) {
                return CaptionInfo(caption, this)
            }
        }
        // && binds tighter than ||. A grouped music or document message can still reach the last
        // line and return its own caption. Example: a grouped document whose group had two
        // captions returns its own non-empty caption here.
        if (groupedMessages.isNotEmpty() && !isMusic && !isDocument || isAnyKindOfSticker
            || isRestrictedMessage || TextUtils.isEmpty(caption)
        ) {
            return null
        }
        return CaptionInfo(caption, this)
    }

    override fun updateTranslation(force: Boolean, mode: Int): Boolean {
        // Outside callers always get group-wide translation.
        return updateTranslationWithGroup(force, mode, true)
    }

    override fun addEntitiesToText(
        text: CharSequence?,
        entities: ArrayList<TLRPC.MessageEntity>?,
        photoViewer: Boolean,
        useManualParse: Boolean
    ): Boolean {
        if (text == null) {
            return false
        }
        // For restricted messages, the whole text becomes one italic span starting at 0, and the
        // message's own entities are ignored.
        return if (isRestrictedMessage) {
            val italicEntities = ArrayList<TLRPC.MessageEntity>()
            val entity = TLRPC.TL_messageEntityItalic()
            entity.offset = 0
            entity.length = text.length
            italicEntities.add(entity)
            addEntitiesToText(text, italicEntities, isOutOwner, true, photoViewer, useManualParse)
        } else {
            // A list passed in is edited in place. Otherwise the translated entities, or the
            // original ones when there is no translation, are copied, so removing hashtags never
            // changes messageOwner.
            var list = entities
            if (list == null) {
                list = if (translated) {
                    if (messageOwner.translatedText == null) ArrayList(messageOwner.entities) else ArrayList(messageOwner.translatedText.entities)
                } else ArrayList(messageOwner.entities)
            }
            var i = list!!.iterator()
            while (i.hasNext()) {
                val mes = i.next()
                if (mes is TLRPC.TL_messageEntityHashtag) {
                    i.remove()
                }
            }
            addEntitiesToText(text, list, isOutOwner, true, photoViewer, useManualParse)
        }
    }

    /**
     * The when picks the first matching case, so the earlier forward rules take precedence over
     * the plain sender lookup at the end.
     */
    private fun resolveFromPeers() {
        val controller = MessagesController.getInstance(currentAccount)
        val fwd = messageOwner.fwd_from
        val selfId = UserConfig.getInstance(currentAccount).getClientUserId()

        when {
            // A forward from a channel into the user's own dialog is attributed to that channel.
            fwd != null
                    && fwd.from_id is TLRPC.TL_peerChannel
                    && getDialogId(messageOwner) == selfId -> {
                fromChat = MessagesController.getInstance(currentAccount).getChat(fwd.from_id.channel_id)
            }

            fwd != null && fwd.saved_from_peer != null -> {
                val saved = fwd.saved_from_peer
                when {
                    // For a saved user peer, the original forward author is preferred when from_id
                    // is a user; otherwise the saved user is used.
                    saved.user_id != 0L -> {
                        val fromId = fwd.from_id
                        fromUser = if (fromId is TLRPC.TL_peerUser)
                            controller.getUser(fromId.user_id)
                        else
                            controller.getUser(saved.user_id)
                    }
                    saved.channel_id != 0L -> {
                        // For a megagroup source with a user author, the sender is that user;
                        // otherwise it is the saved channel.
                        if (isSavedFromMegagroup() && fwd.from_id is TLRPC.TL_peerUser) {
                            fromUser = controller.getUser(fwd.from_id.user_id)
                        } else {
                            fromChat = controller.getChat(fwd.saved_from_peer.channel_id)
                        }
                    }
                    saved.chat_id != 0L -> {
                        val fromId = fwd.from_id
                        if (fromId is TLRPC.TL_peerUser) {
                            fromUser = controller.getUser(fromId.user_id)
                        } else {
                            fromChat = controller.getChat(saved.chat_id)
                        }
                    }
                }
            }

            fwd != null
                    && fwd.from_id is TLRPC.TL_peerUser
                    && (fwd.imported || getDialogId(messageOwner) == selfId) -> {
                fromUser = controller.getUser(fwd.from_id.user_id)
            }

            fwd != null
                    && !TextUtils.isEmpty(fwd.from_name)
                    && (fwd.imported || getDialogId(messageOwner) == selfId) -> {
                fromUser = TLRPC.TL_user().apply { first_name = fwd.from_name }
            }

            else -> {
                // Positive ids are users and negative ids are chats, so -fromId gives the chat id:
                // fromId -100 looks up chat 100. A user id on a post falls through to the post
                // case, which uses the peer's channel.
                val fromId = getFromChatId(messageOwner)
                when {
                    DialogObject.isUserDialog(fromId) && !messageOwner.post ->
                        fromUser = controller.getUser(fromId)
                    DialogObject.isChatDialog(fromId) ->
                        fromChat = controller.getChat(-fromId)
                    messageOwner.post ->
                        fromChat = controller.getChat(messageOwner.peer_id.channel_id)
                }
            }
        }
    }
}
