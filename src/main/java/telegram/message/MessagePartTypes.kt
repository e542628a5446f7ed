/*
 * The kinds of a message's parts, which TelegramMessageSerializer writes by their `code` (the
 * constant's name in lower case). The constants are the ones MessageSummaryBuilder maps the
 * messenger's entities, media and keyboard buttons onto.
 */
package telegram.message

/** A text entity's kind (TelegramMessageEntity.type). */
enum class EntityType {
    MENTION, TEXT_MENTION, HASHTAG, CASHTAG, BOT_COMMAND, URL, TEXT_URL, EMAIL, PHONE, BANK_CARD,
    BOLD, ITALIC, UNDERLINE, STRIKETHROUGH, CODE, PRE, BLOCKQUOTE, SPOILER, CUSTOM_EMOJI, UNKNOWN;

    val code: String get() = name.lowercase()
}

/** A media item's kind (TelegramMessageMedia.type). */
enum class MediaType {
    PHOTO, VIDEO_NOTE, ANIMATION, VOICE, AUDIO, VIDEO, ANIMATED_STICKER, STICKER, DOCUMENT, WEBPAGE,
    POLL, CONTACT, LOCATION, GAME, INVOICE, UNKNOWN;

    val code: String get() = name.lowercase()
}

/** What a keyboard button does (TelegramMessageButton.action). */
enum class ButtonType {
    URL, CALLBACK, SWITCH_INLINE, WEB_APP, PAYMENT, REQUEST_PHONE, REQUEST_LOCATION, REQUEST_PEER,
    USER_PROFILE, COPY_TEXT, TEXT, UNKNOWN;

    val code: String get() = name.lowercase()
}
