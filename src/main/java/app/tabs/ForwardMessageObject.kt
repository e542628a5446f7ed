/*
 * Wraps a raw TLRPC message for a forward list and resolves who it came from. The constructor
 * fills the MessageObject fields, builds the reply object and sets fromUser or fromChat. It then
 * runs the base type, caption and thumbnail steps. Every caption pass also rebuilds spannableText
 * through linkifyText, and addEntitiesToText drops hashtag entities and italicizes restricted
 * messages. children holds the parts of a grouped message: getCaption picks one caption from them,
 * and translation changes reach them through applyTranslation.
 */
package app.tabs

import android.text.SpannableString
import android.text.TextUtils
import androidx.collection.LongSparseArray
import java.util.AbstractMap
import kotlin.Pair
import app.util.DurationUtils
import org.telegram.messenger.DialogObject
import org.telegram.messenger.DownloadController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.Theme

class ForwardMessageObject : MessageObject {
    var children: MutableList<ForwardMessageObject> = mutableListOf()
    var fromUser: TLRPC.User? = null
    var fromChat: TLRPC.Chat? = null

    /**
     * Calls the no-argument super, so every field is set here in order. The four lookup maps are
     * passed unchanged to updateMessageText and to any reply object built here.
     */
    constructor(
        currentAccount: Int,
        tlMessage: TLRPC.Message,
        replyMessageObject: ForwardMessageObject? = null,
        eventId: Long = 0,
        groupedMessagesMap: AbstractMap<Long, TLRPC.User>? = null,
        messageObjectsMap: AbstractMap<Long, TLRPC.Chat>? = null,
        usersDict: LongSparseArray<TLRPC.User>? = null,
        chatsDict: LongSparseArray<TLRPC.Chat>? = null
    ) : super() {
        // Shared theme resources are created before any text or caption is generated from them.
        Theme.createCommonMessageResources()
        this.currentAccount = currentAccount
        this.messageOwner = tlMessage
        this.eventId = eventId
        // A caller-supplied reply wins. Otherwise one is built from tlMessage.replyMessage with
        // the same account, eventId and maps, so the chain goes as deep as the nested replyMessage
        // fields.
        this.replyMessageObject = replyMessageObject ?: run {
            val replyMsg = tlMessage.replyMessage
            if (replyMsg != null) {
                ForwardMessageObject(currentAccount, replyMsg, null, eventId, groupedMessagesMap, messageObjectsMap, usersDict, chatsDict)
            } else null
        }
        updateMessageText(groupedMessagesMap, messageObjectsMap, usersDict, chatsDict)
        resolveSenders()
        // setType must come before generateCaption, because generateCaption calls linkifyText,
        // which reads type.
        setType()
        generateCaption()
        generateThumbs(false)
    }

    /**
     * Reassigned at the start of every linkifyText call, even when the type check fails. For other
     * types it therefore holds the plain messageText.
     */
    @JvmField var spannableText: CharSequence? = null

    fun linkifyText() {
        spannableText = SpannableString(messageText)
        val text = spannableText as SpannableString
        // Only types 0 and 19, with a peer and non-empty text, get link and entity processing.
        if ((type == 0 || type == 19) && messageOwner.peer_id != null && !TextUtils.isEmpty(text)) {
            generateLinkDescription()
            val translatedText = messageOwner.translatedText
            // Uses the translated entities only when the message is translated and translatedText
            // exists, otherwise the original ones.
            var entities = if (translated && translatedText != null) translatedText.entities else messageOwner.entities
            spoilLoginCode()

            var withOutEntities = false
            // The flag is evaluated only for pending messages or messages without entities;
            // otherwise it stays false. When true, links are found from the text itself by
            // addLinks, and the same flag goes on to addEntitiesToText.
            if (messageOwner.send_state != 0 || entities.isEmpty()) {
                withOutEntities = eventId != 0L
                        || messageOwner is TLRPC.TL_message_old || messageOwner is TLRPC.TL_message_old2
                        || messageOwner is TLRPC.TL_message_old3 || messageOwner is TLRPC.TL_message_old4
                        || messageOwner is TLRPC.TL_messageForwarded_old || messageOwner is TLRPC.TL_messageForwarded_old2
                        || messageOwner is TLRPC.TL_message_secret
                        || getMedia(messageOwner) is TLRPC.TL_messageMediaInvoice
                        || (isOut && messageOwner.send_state != 0)
                        || messageOwner.id < 0
                        || getMedia(messageOwner) is TLRPC.TL_messageMediaUnsupported
            }

            if (withOutEntities) {
                MessageObject.addLinks(isOutOwner, text, true, true)
            }
            // Pattern links depend on this message or its reply. Its own YouTube video, or a reply
            // to one, uses mode 3 with Int.MAX_VALUE as the limit. A reply to a video uses mode 3
            // and a reply to music or voice uses mode 4, both limited by DurationUtils from the
            // reply's duration. Replies to other media get no pattern pass.
            if (!isYouTubeVideo) {
                if (replyMessageObject != null && replyMessageObject!!.isYouTubeVideo) {
                    MessageObject.addUrlsByPattern(isOutOwner, text, false, 3, Int.MAX_VALUE, false)
                } else if (replyMessageObject != null) {
                    if (replyMessageObject!!.isVideo) {
                        MessageObject.addUrlsByPattern(isOutOwner, text, false, 3, DurationUtils.getDurationLimit(replyMessageObject!!.getDuration()), false)
                    } else if (replyMessageObject!!.isMusic || replyMessageObject!!.isVoice) {
                        MessageObject.addUrlsByPattern(isOutOwner, text, false, 4, DurationUtils.getDurationLimit(replyMessageObject!!.getDuration()), false)
                    }
                }
            } else {
                MessageObject.addUrlsByPattern(isOutOwner, text, false, 3, Int.MAX_VALUE, false)
            }
            addEntitiesToText(spannableText, false, withOutEntities)
        }
    }

    /**
     * canDownloadMedia returns an int, and only the value 1 counts as downloadable.
     */
    fun isDownloadable(): Boolean {
        return DownloadController.getInstance(currentAccount).canDownloadMedia(this.messageOwner) == 1
    }

    fun getCaption(): Pair<CharSequence?, ForwardMessageObject>? {
        // Text messages use the linkified spannableText rather than caption.
        if (type == 0 || type == 19) {
            return Pair(spannableText, this)
        }
        // The listed types skip straight to the final check at the end. Type 9 returns its caption
        // unless restricted; otherwise it also falls through to that check.
        if (type != 16 && type != 12 && type != 2 && type != 14 && type != 17 && type != 4 && type != 13 && type != 15) {
            if (type == 9) {
                if (!isRestrictedMessage) {
                    return Pair(caption, this)
                }
            } else if (children.isNotEmpty()) {
                // Grouped messages use the caption of the only child that has one
                var parentCaption: CharSequence? = null
                var childrenMessage: ForwardMessageObject? = null

                // The first child with a caption is recorded, and a second one clears both and
                // stops. Captions [null, "a", null] give "a", paired with that child; ["a", "b"]
                // give nothing, and the final check decides.
                for (forwardMessageObject in children) {
                    if (forwardMessageObject.caption == null) {
                        continue
                    }
                    if (parentCaption != null) {
                        parentCaption = null
                        childrenMessage = null
                        break
                    }
                    childrenMessage = forwardMessageObject
                    parentCaption = forwardMessageObject.caption
                }
                if (!isRestrictedMessage && parentCaption != null) {
                    return Pair(parentCaption, childrenMessage!!)
                }
            } else if (!isRestrictedMessage) {
                return Pair(caption, this)
            }
        }
        // Because && binds tighter than ||, the first clause means a group that is neither music
        // nor document. Such groups, stickers, restricted messages and empty captions all give
        // null.
        if (children.isNotEmpty() && !isMusic && !isDocument || isAnyKindOfSticker || isRestrictedMessage || TextUtils.isEmpty(caption)) {
            return null
        }
        return Pair(caption, this)
    }

    /**
     * The first matching branch wins, and it sets fromUser or fromChat. A channel forward into the
     * dialog whose id equals the current user's id is credited to that channel.
     */
    fun resolveSenders() {
        val controller = MessagesController.getInstance(currentAccount)
        val fwd_from = messageOwner.fwd_from
        val currentUserId = UserConfig.getInstance(currentAccount).clientUserId
        if (fwd_from != null && fwd_from.from_id is TLRPC.TL_peerChannel && MessageObject.getDialogId(messageOwner) == currentUserId) {
            fromChat = MessagesController.getInstance(currentAccount).getChat(fwd_from.from_id.channel_id)
        } else if (fwd_from != null && fwd_from.saved_from_peer != null) {
            if (fwd_from.saved_from_peer.user_id != 0L) {
                if (fwd_from.from_id is TLRPC.TL_peerUser) {
                    fromUser = controller.getUser(fwd_from.from_id.user_id)
                } else {
                    fromUser = controller.getUser(fwd_from.saved_from_peer.user_id)
                }
            } else if (fwd_from.saved_from_peer.channel_id != 0L) {
                if (isSavedFromMegagroup() && fwd_from.from_id is TLRPC.TL_peerUser) {
                    fromUser = controller.getUser(fwd_from.from_id.user_id)
                } else {
                    fromChat = controller.getChat(fwd_from.saved_from_peer.channel_id)
                }
            } else if (fwd_from.saved_from_peer.chat_id != 0L) {
                if (fwd_from.from_id is TLRPC.TL_peerUser) {
                    fromUser = controller.getUser(fwd_from.from_id.user_id)
                } else {
                    fromChat = controller.getChat(fwd_from.saved_from_peer.chat_id)
                }
            }
        } else if (fwd_from != null && fwd_from.from_id is TLRPC.TL_peerUser && (fwd_from.imported || MessageObject.getDialogId(messageOwner) == currentUserId)) {
            fromUser = controller.getUser(fwd_from.from_id.user_id)
        } else if (fwd_from != null && !TextUtils.isEmpty(fwd_from.from_name) && (fwd_from.imported || MessageObject.getDialogId(messageOwner) == currentUserId)) {
            // When only a name is known, a placeholder user is built whose first_name is that name
            // and nothing else is filled.
            fromUser = TLRPC.TL_user()
            fromUser!!.first_name = fwd_from.from_name
        } else {
            // For messages not caught above, the sender comes from the from chat id. A user id is
            // used unless the message is a post, a chat id is negated for lookup, and a post
            // without either uses the channel in peer_id.
            val fromId = MessageObject.getFromChatId(messageOwner)
            if (DialogObject.isUserDialog(fromId) && !messageOwner.post) {
                fromUser = controller.getUser(fromId)
            } else if (DialogObject.isChatDialog(fromId)) {
                fromChat = controller.getChat(-fromId)
            } else if (messageOwner.post) {
                fromChat = controller.getChat(messageOwner.peer_id.channel_id)
            }
        }
    }

    /**
     * Results are combined with a non-short-circuit or, so every child is updated even after one
     * returns true. Children get includeChildren false, so recursion stops one level down.
     */
    fun applyTranslation(newValue: Boolean, language: Int, includeChildren: Boolean): Boolean {
        if (children.isNotEmpty() && includeChildren) {
            var updated = super.updateTranslation(newValue, language)
            for (obj in children) {
                updated = updated or obj.applyTranslation(newValue, language, false)
            }
            return updated
        }
        return super.updateTranslation(newValue, language)
    }

    override fun addEntitiesToText(text: CharSequence?, entities: ArrayList<TLRPC.MessageEntity>?, photolinks: Boolean, urlFullMatches: Boolean): Boolean {
        if (text == null) {
            return false
        }
        var effectiveEntities = entities
        // Restricted text ignores any given entities and gets one italic entity covering the whole
        // text, from offset 0 to text.length.
        if (isRestrictedMessage) {
            effectiveEntities = java.util.ArrayList()
            val entity = TLRPC.TL_messageEntityItalic()
            entity.offset = 0
            entity.length = text.length
            effectiveEntities.add(entity)
            return MessageObject.addEntitiesToText(text, effectiveEntities, this.isOutOwner, true, photolinks, urlFullMatches)
        }
        // Entities are copied into new lists, so removing hashtags never alters the message's
        // stored entity lists.
        if (effectiveEntities == null) {
            effectiveEntities = if (translated) {
                if (messageOwner.translatedText == null) java.util.ArrayList(messageOwner.entities) else java.util.ArrayList(messageOwner.translatedText.entities)
            } else {
                java.util.ArrayList(messageOwner.entities)
            }
        }
        // Hashtag entities are removed before the shared renderer sees them.
        val iterator = effectiveEntities!!.iterator()
        while (iterator.hasNext()) {
            val obj = iterator.next()
            if (obj is TLRPC.TL_messageEntityHashtag) {
                iterator.remove()
            }
        }
        return MessageObject.addEntitiesToText(text, effectiveEntities, this.isOutOwner, true, photolinks, urlFullMatches)
    }

    /**
     * Linkifying after the base caption keeps spannableText in step with each regeneration,
     * including the one during construction.
     */
    override fun generateCaption() {
        super.generateCaption()
        linkifyText()
    }

    override fun updateTranslation(newValue: Boolean, language: Int): Boolean {
        // A grouped message translates its children too. They call super.updateTranslation
        // directly, so this override is not re-entered.
        return applyTranslation(newValue, language, true)
    }

    /** The post's caption and the message holding it (second; a grouped post's captioned child), the one translated. */
    val translationPair: Pair<CharSequence?, ForwardMessageObject>?
        get() = getCaption()
}
