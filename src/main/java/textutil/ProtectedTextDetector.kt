/*
 * Finds the parts of a text that must reach the reader unchanged, such as crypto wallet
 * addresses: the ranges that the crypto config's address rules (AppConfig.regexSimpleList, one
 * regular expression per chain) match. RemoteTranslateServer sends these ranges untranslated.
 * Ranges come sorted, without overlaps (an overlapping match is joined to the range before it).
 */
package textutil

import com.lanmerex.config.AppConfig
import crypto.AnalyticsParam

class ProtectedTextDetector private constructor() {

    private var rules: List<AnalyticsParam>? = null
    private var patterns: List<Regex> = emptyList()

    /** The rules' patterns, compiled again only when the config gives another list. */
    @Synchronized
    private fun currentPatterns(): List<Regex> {
        val list = AppConfig.getInstance().regexSimpleList
        if (list !== rules) {
            rules = list
            patterns = list.mapNotNull { runCatching { Regex(it.second) }.getOrNull() }
        }
        return patterns
    }

    fun findRanges(text: CharSequence): List<IntRange> {
        val found = currentPatterns().flatMap { regex -> regex.findAll(text).map { it.range }.filter { !it.isEmpty() } }
        if (found.isEmpty()) return emptyList()
        val merged = ArrayList<IntRange>()
        for (range in found.sortedBy { it.first }) {
            val last = merged.lastOrNull()
            if (last != null && range.first <= last.last) {
                merged[merged.size - 1] = last.first..maxOf(last.last, range.last)
            } else {
                merged.add(range)
            }
        }
        return merged
    }

    companion object {
        private val instance = ProtectedTextDetector()

        @JvmStatic
        fun getInstance(): ProtectedTextDetector = instance
    }
}
