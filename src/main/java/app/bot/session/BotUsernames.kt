package app.bot.session

import java.util.Locale

object BotUsernames {
    /** "@Some_Bot " -> "some_bot": usernames compare without the @, blanks and case. */
    fun normalize(username: String): String = username.trim().removePrefix("@").lowercase(Locale.US)
}
