/*
 * Turns a Telegram client message into a flat TelegramMessageContent summary and decides whether
 * an incoming message is worth summarizing at all. getSummaryIfEligible applies the filters, then
 * calls buildSummary, which fans out to toEntityInfo, getMediaTypes, collectButtons with
 * toButtonInfo, and buildFlags, and finally drops summaries that hasAnyContent finds empty. Every
 * helper reads only its argument and keeps no state, so they can be called in any order or on
 * their own. Null strings and null lists from the message become empty strings and empty lists, so
 * the summary never holds nulls.
 */
package app.message.summary

import org.telegram.messenger.MessageObject
import org.telegram.tgnet.TLRPC
import org.telegram.tgnet.tl.TL_keyboard
import telegram.message.ButtonType
import telegram.message.EntityType
import telegram.message.MediaType as MediaType2
import telegram.message.TelegramMessageButton
import telegram.message.TelegramMessageContent
import telegram.message.TelegramMessageEntity
import telegram.message.TelegramMessageMedia
import telegram.message.TelegramRestrictionReason

/**
 * A stateless singleton, so concurrent callers share nothing but the code.
 */
object MessageSummaryBuilder {

    /**
     * Applies no eligibility checks, so calling it directly also summarizes outgoing, service or
     * sticker messages. isGrouped is true for any nonzero grouped_id.
     */
    fun buildSummary(message: MessageObject): TelegramMessageContent {
        val m = message.messageOwner

        return TelegramMessageContent(
            text = m.message ?: "",
            entities = m.entities?.map { toEntityInfo(it) } ?: emptyList(),
            media = getMediaTypes(message),
            buttons = collectButtons(m.reply_markup),
            restrictionReasons = m.restriction_reason?.map {
                // Each null platform, reason or text becomes an empty string, so one reason with
                // all fields null still adds an entry.
                TelegramRestrictionReason(
                    platform = it.platform ?: "",
                    reason = it.reason ?: "",
                    text = it.text ?: ""
                )
            } ?: emptyList(),
            isForwarded = m.fwd_from != null,
            hasReply = m.reply_to != null,
            isGrouped = m.grouped_id != 0L,
            messageFlags = buildFlags(m)
        )
    }

    /**
     * True if any single field differs from its empty default. A message with no text, media or
     * buttons that is only pinned has messageFlags 4 and still counts as content.
     */
    fun hasAnyContent(content: TelegramMessageContent): Boolean {
        return content.text.isNotEmpty()
            || content.entities.isNotEmpty()
            || content.media.isNotEmpty()
            || content.buttons.isNotEmpty()
            || content.restrictionReasons.isNotEmpty()
            || content.isForwarded
            || content.hasReply
            || content.isGrouped
            || content.messageFlags != 0L
    }

    fun getSummaryIfEligible(message: MessageObject): TelegramMessageContent? {
        val m = message.messageOwner

        // Outgoing messages are rejected before any summary work is done.
        if (message.isOut) return null
        // Only group and channel dialogs (negative dialog ids) qualify
        if (message.dialogId >= 0) return null
        // Non-positive ids are rejected unless the message is sponsored.
        if (message.id <= 0 && !message.isSponsored) return null
        // Messages carrying an action are rejected here, before any summary is built.
        if (m.action != null) return null
        // Dice and both sticker kinds are rejected, so the STICKER and ANIMATED_STICKER branches
        // of getMediaTypes are reached only through a direct buildSummary call.
        if (message.isDice) return null
        if (message.isSticker) return null
        if (message.isAnimatedSticker) return null

        val content = buildSummary(message)
        // The cheap filters above run first, so the summary is built only for messages that pass
        // them. It can still be discarded here when nothing in it is set.
        if (!hasAnyContent(content)) return null

        return content
    }

    /**
     * One bit per boolean: post 1, silent 2, pinned 4, noforwards 8, invert_media 16. A pinned
     * channel post gives 1 or 4 = 5.
     */
    fun buildFlags(message: TLRPC.Message): Long {
        var flags = 0L
        if (message.post) flags = flags or 1L
        if (message.silent) flags = flags or 2L
        if (message.pinned) flags = flags or 4L
        if (message.noforwards) flags = flags or 8L
        if (message.invert_media) flags = flags or 16L
        return flags
    }

    /**
     * Returns at most one entry. A missing or empty media object gives an empty list, so
     * hasAnyContent does not count it.
     */
    fun getMediaTypes(messageObject: MessageObject): List<TelegramMessageMedia> {
        val media = MessageObject.getMedia(messageObject.messageOwner) ?: return emptyList()
        if (media is TLRPC.TL_messageMediaEmpty) return emptyList()

        // The first matching branch wins, so the MessageObject predicates decide before the raw
        // media class does. For example, a document that is a voice note becomes VOICE, not
        // DOCUMENT.
        val mediaType = when {
            messageObject.isPhoto -> MediaType2.PHOTO
            messageObject.isRoundVideo -> MediaType2.VIDEO_NOTE
            messageObject.isGif -> MediaType2.ANIMATION
            messageObject.isVoice -> MediaType2.VOICE
            messageObject.isMusic -> MediaType2.AUDIO
            messageObject.isVideo -> MediaType2.VIDEO
            messageObject.isAnimatedSticker -> MediaType2.ANIMATED_STICKER
            messageObject.isSticker -> MediaType2.STICKER
            media is TLRPC.TL_messageMediaDocument -> MediaType2.DOCUMENT
            media is TLRPC.TL_messageMediaWebPage -> MediaType2.WEBPAGE
            media is TLRPC.TL_messageMediaPoll -> MediaType2.POLL
            media is TLRPC.TL_messageMediaContact -> MediaType2.CONTACT
            media is TLRPC.TL_messageMediaGeo
                || media is TLRPC.TL_messageMediaGeoLive
                || media is TLRPC.TL_messageMediaVenue -> MediaType2.LOCATION

            media is TLRPC.TL_messageMediaGame -> MediaType2.GAME
            media is TLRPC.TL_messageMediaInvoice -> MediaType2.INVOICE
            else -> MediaType2.UNKNOWN
        }

        // Only web page media carries a URL. A web page with a null page or a null URL yields an
        // empty string.
        val webPageUrl = if (media is TLRPC.TL_messageMediaWebPage) {
            media.webpage?.url ?: ""
        } else ""

        val hasSpoiler = media.spoiler
        val isAnimated = messageObject.isGif || messageObject.isAnimatedSticker
        // Voice and music always count as having audio, video and round video depend on their
        // video attribute, and every other type reports none.
        val hasAudio = when {
            messageObject.isVoice || messageObject.isMusic -> true
            messageObject.isVideo || messageObject.isRoundVideo -> {
                (media.document?.attributes ?: emptyList()).hasVideoWithSound()
            }

            else -> false
        }
        val duration = messageObject.duration

        return listOf(TelegramMessageMedia(mediaType, hasSpoiler, isAnimated, hasAudio, duration, webPageUrl))
    }

    /**
     * Returns true unless a video attribute explicitly sets nosound. A list with no video
     * attribute gives null, and null != true, so it also returns true.
     */
    fun List<*>.hasVideoWithSound(): Boolean {
        val attr = this.firstOrNull { it is TLRPC.TL_documentAttributeVideo } as? TLRPC.TL_documentAttributeVideo
        return attr?.nosound != true
    }

    /**
     * Flattens the rows in row-major order with zero-based row and column. Markup of any other
     * type, or null, yields an empty list.
     */
    fun collectButtons(markup: TLRPC.ReplyMarkup?): List<TelegramMessageButton> {
        val buttons = mutableListOf<TelegramMessageButton>()

        when (markup) {
            is TLRPC.TL_replyInlineMarkup -> {
                markup.rows.forEachIndexed { row, rowObj ->
                    rowObj.buttons.forEachIndexed { col, button ->
                        buttons.add(toButtonInfo(row, col, button))
                    }
                }
            }

            is TLRPC.TL_replyKeyboardMarkup -> {
                markup.rows.forEachIndexed { row, rowObj ->
                    rowObj.buttons.forEachIndexed { col, button ->
                        buttons.add(toButtonInfo(row, col, button))
                    }
                }
            }

        }

        return buttons
    }

    fun toButtonInfo(
        row: Int,
        col: Int,
        button: TL_keyboard.KeyboardButtonProto
    ): TelegramMessageButton {

        // Related button kinds share one ButtonType: URL and URL-auth both map to URL, and both
        // web view kinds map to WEB_APP. Unrecognised kinds become UNKNOWN rather than failing.
        val type = when (button.type) {

            is TL_keyboard.TL_inlineButtonTypeUrl,
            is TL_keyboard.TL_inlineButtonTypeUrlAuth -> ButtonType.URL

            is TL_keyboard.TL_inlineButtonTypeCallback -> ButtonType.CALLBACK
            is TL_keyboard.TL_inlineButtonTypeSwitchInline -> ButtonType.SWITCH_INLINE

            is TL_keyboard.TL_inlineButtonTypeWebView,
            is TL_keyboard.TL_buttonTypeSimpleWebView -> ButtonType.WEB_APP

            is TL_keyboard.TL_inlineButtonTypeBuy -> ButtonType.PAYMENT

            is TL_keyboard.TL_buttonTypeRequestPhone -> ButtonType.REQUEST_PHONE
            is TL_keyboard.TL_buttonTypeRequestGeoLocation -> ButtonType.REQUEST_LOCATION
            is TL_keyboard.TL_buttonTypeRequestPeer -> ButtonType.REQUEST_PEER

            is TL_keyboard.TL_inlineButtonTypeUserProfile -> ButtonType.USER_PROFILE
            is TL_keyboard.TL_inlineButtonTypeCopy -> ButtonType.COPY_TEXT

            is TL_keyboard.TL_buttonTypeDefault -> ButtonType.TEXT

            else -> ButtonType.UNKNOWN
        }

        // A null text or URL becomes an empty string.
        return TelegramMessageButton(
            row = row,
            column = col,
            text = button.text ?: "",
            action = type,
            url = button.url ?: ""
        )
    }

    /**
     * Both mention-name classes map to TEXT_MENTION, and unrecognised entity classes map to
     * UNKNOWN.
     */
    fun toEntityInfo(entity: TLRPC.MessageEntity): TelegramMessageEntity {

        val type = when (entity) {
            is TLRPC.TL_messageEntityMention -> EntityType.MENTION
            is TLRPC.TL_messageEntityMentionName,
            is TLRPC.TL_messageEntityMentionName_layer131 -> EntityType.TEXT_MENTION
            is TLRPC.TL_messageEntityHashtag -> EntityType.HASHTAG
            is TLRPC.TL_messageEntityCashtag -> EntityType.CASHTAG
            is TLRPC.TL_messageEntityBotCommand -> EntityType.BOT_COMMAND
            is TLRPC.TL_messageEntityUrl -> EntityType.URL
            is TLRPC.TL_messageEntityTextUrl -> EntityType.TEXT_URL
            is TLRPC.TL_messageEntityEmail -> EntityType.EMAIL
            is TLRPC.TL_messageEntityPhone -> EntityType.PHONE
            is TLRPC.TL_messageEntityBankCard -> EntityType.BANK_CARD

            is TLRPC.TL_messageEntityBold -> EntityType.BOLD
            is TLRPC.TL_messageEntityItalic -> EntityType.ITALIC
            is TLRPC.TL_messageEntityUnderline -> EntityType.UNDERLINE
            is TLRPC.TL_messageEntityStrike -> EntityType.STRIKETHROUGH
            is TLRPC.TL_messageEntityCode -> EntityType.CODE
            is TLRPC.TL_messageEntityPre -> EntityType.PRE
            is TLRPC.TL_messageEntityBlockquote -> EntityType.BLOCKQUOTE
            is TLRPC.TL_messageEntitySpoiler -> EntityType.SPOILER

            is TLRPC.TL_messageEntityCustomEmoji -> EntityType.CUSTOM_EMOJI

            else -> EntityType.UNKNOWN
        }

        // A negative offset or length is clamped to zero, so -3 becomes 0. Only text URL entities
        // keep their URL, and a null URL becomes an empty string.
        return TelegramMessageEntity(
            type = type,
            offsetUtf16 = entity.offset.coerceAtLeast(0),
            lengthUtf16 = entity.length.coerceAtLeast(0),
            url = when (entity) {
                is TLRPC.TL_messageEntityTextUrl -> entity.url
                else -> ""
            } ?: ""
        )
    }

}
