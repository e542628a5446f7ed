/*
 * What CyvoVanResultParser reads from a search bot's answer: the candidate links, and the callback
 * buttons it recognised (what each does, its label, position and data) with how many it skipped.
 */
package app.bot.session

data class SearchResolution(
    val candidates: List<SearchCandidateDraft>,
    val keyboard: ParsedKeyboard,
)

data class ParsedKeyboard(
    val controls: List<CallbackControl> = emptyList(),
    val unsupportedButtonCount: Int = 0,
)

class CallbackControl(
    val action: PagerAction,
    val label: String,
    val rowIndex: Int,
    val colIndex: Int,
    val callbackData: ByteArray,
)
