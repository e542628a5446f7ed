/*
 * The kinds of a message's parts as TelegramMessageSerializer writes them: each by its `code`.
 */
package telegram.message

/** A text entity's kind (TelegramMessageEntity.type). */
enum class EntityType(val code: String) {
    MENTION("mention"), HASHTAG("hashtag"), BOT_COMMAND("bot_command"), URL("url"), TEXT_URL("text_url"),
    EMAIL("email"), PHONE("phone"), MENTION_NAME("mention_name"), OTHER("other")
}

/** A media item's kind (TelegramMessageMedia.type). */
enum class MediaType(val code: String) {
    PHOTO("photo"), VIDEO("video"), DOCUMENT("document"), AUDIO("audio"), VOICE("voice"), WEB_PAGE("web_page"), OTHER("other")
}

/** What a keyboard button does (TelegramMessageButton.action). */
enum class ButtonType(val code: String) {
    URL("url"), CALLBACK("callback"), SWITCH_INLINE("switch_inline"), OTHER("other")
}
