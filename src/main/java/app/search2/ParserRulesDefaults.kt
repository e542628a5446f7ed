/*
 * The parser rules a search service uses when its entry brings none: the app's built-in rules
 * (CyvoVanRules.getDefaultRules).
 */
package app.search2

import com.lanmerex.search.domain.CyvoVanParserRules

object ParserRulesDefaults {
    val defaultRules: CyvoVanParserRules
        get() = CyvoVanRules.getDefaultRules()
}
