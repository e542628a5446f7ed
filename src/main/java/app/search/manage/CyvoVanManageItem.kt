/*
 * Holds one search bot's display data, with its optional user id and parser rules.
 */
package app.search.manage

import com.lanmerex.search.domain.CyvoVanParserRules

data class CyvoVanManageItem(
    val entryId: Long,
    val name: String,
    val botUsername: String,
    val source: Int,
    val botUserId: Long?,
    val parserRules: CyvoVanParserRules?,
)
