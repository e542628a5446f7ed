package app.model.tree

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A compiled phrase matches only as whole words (both ends on a word boundary), ignoring case,
 * while a CJK phrase matches inside an unspaced run; a suffix found through a failure link counts.
 */
@RunWith(RobolectricTestRunner::class)
class PhraseMatcherTest {

    @Test
    fun phrasesMatchWholeWordsOnly() {
        val compiled = PhraseMatcher.compile(arrayOf("Cat", "free money", "优惠", "  "))
        assertTrue(PhraseMatcher.containsPhrase("a cat sat", compiled))
        assertFalse(PhraseMatcher.containsPhrase("concat", compiled))
        assertFalse(PhraseMatcher.containsPhrase("cats", compiled))
        assertTrue(PhraseMatcher.containsPhrase("Get FREE MONEY now", compiled))
        assertTrue(PhraseMatcher.containsPhrase("今天有优惠活动", compiled))
        // "free mone" leads down the trie before failing over to the suffix "cat" path.
        assertTrue(PhraseMatcher.containsPhrase("free mon cat", compiled))
        assertFalse(PhraseMatcher.containsPhrase("", compiled))
        assertFalse(PhraseMatcher.containsPhrase("cat", PhraseMatcher.compile(arrayOf(" "))))
    }
}
