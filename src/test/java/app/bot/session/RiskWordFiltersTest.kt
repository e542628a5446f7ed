package app.bot.session

import app.model.tree.PhraseMatcher
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** The risk filters touch only bot rows; the threshold mode drops (1) or moves to the end (2) the matching ones. */
class RiskWordFiltersTest {
    private val rows = listOf(
        SearchResult("a", "Casino wins", "casino1"),
        SearchResult("b", "Garden club", "garden"),
        SearchResult("c", "casino news", "news", provider = ProviderType.FALLBACK),
        SearchResult("d", "Cooking", "cook"),
    )
    private val phrases = PhraseMatcher.compile(arrayOf("casino"))

    private fun keys(filter: SessionContext) = runBlocking { filter.filter("bot:1", "s", "q", rows).map { it.key } }

    @Test
    fun onlyBotRowsAreFilteredByMode() {
        assertEquals(listOf("b", "c", "d"), keys(BlockedWordsFilter(phrases)))
        assertEquals(listOf("a", "b", "c", "d"), keys(ThresholdWordsFilter(phrases, 0)))
        assertEquals(listOf("b", "c", "d"), keys(ThresholdWordsFilter(phrases, 1)))
        assertEquals(listOf("b", "c", "d", "a"), keys(ThresholdWordsFilter(phrases, 2)))
    }
}
