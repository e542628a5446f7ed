package org.telegram.messenger.webpage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The article-translation text cache: texts saved for a page and a target language come back for
 * that pair only, and original and translated texts are kept apart.
 */
@RunWith(RobolectricTestRunner::class)
class WebPageTranslateDataManagerTest {

    private fun load(call: ((LinkedHashMap<String, Int>?) -> Unit) -> Unit): LinkedHashMap<String, Int>? {
        val done = CountDownLatch(1)
        var result: LinkedHashMap<String, Int>? = null
        call { result = it; done.countDown() }
        done.await(10, TimeUnit.SECONDS)
        return result
    }

    @Test
    fun textsComeBackForTheirPageAndLanguageOnly() {
        val cache = WebPageTranslateDataManager.getInstance()
        cache.saveTranslatedTexts("fr", 42, linkedMapOf("Bonjour" to 0, "le monde" to 1))
        cache.saveOriginalTexts("fr", 42, linkedMapOf("Hello" to 0))

        assertEquals(linkedMapOf("Bonjour" to 0, "le monde" to 1), load { cache.loadTranslatedTexts("fr", 42, it) })
        assertEquals(linkedMapOf("Hello" to 0), load { cache.loadOriginalTexts("fr", 42, it) })
        assertNull(load { cache.loadTranslatedTexts("de", 42, it) })
        assertNull(load { cache.loadTranslatedTexts("fr", 43, it) })
    }
}
