/*
 * Holds the keyword filter settings: an on/off flag, word lists for channels and groups, a
 * per-dialog word map and a source revision. DEFAULT is disabled with revision 0.
 */
package app.chatutil

import o0OOoO0o.OooOOo_2
import o0OOoO0o.Oooo0O0_2

data class KeywordFilterConfig(
    val enabled: Boolean,
    val channelWords: List<Any?> ,
    val groupWords: List<Any?>,
    val dialogWords: Map<Any?, Any?> ,
    val sourceRevision: Long
) {

    companion object {
        val DEFAULT = KeywordFilterConfig(
            enabled = false,
            channelWords = OooOOo_2.OooOO0O(),
            groupWords = OooOOo_2.OooOO0O(),
            dialogWords = Oooo0O0_2.OooO0oO(),
            sourceRevision = 0L
        )
    }
}
