package app.cyvovan

import com.lanmerex.search.domain.CyvoVanParserRules

/**
 * One search entry as shown and matched: name cut to four characters, normalized bot username,
 * and the time until which it was added for (windowExpireAt, when the caller gave one).
 */
data class LabelRequest(
    val id: Long,
    val name: String,
    val botUsername: String,
    val source: Int,
    val windowExpireAt: Long? = null,
    val parserRules: CyvoVanParserRules? = null,
)
