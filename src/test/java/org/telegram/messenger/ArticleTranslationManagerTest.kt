package org.telegram.messenger

import android.os.Looper
import app.ai.AiResultListener
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telegram.tgnet.TLRPC
import org.telegram.tgnet.tl.TL_iv
import java.util.concurrent.atomic.AtomicReference

/**
 * Article translation: the page's texts go to the translator (the backend stand-in prefixes the
 * language), the translated strings are written into a copy of the page (the original
 * keeps its texts), saved per page and language, and a later request for that pair is answered
 * from the saved texts without asking the translator. The two page switches are kept.
 */
@RunWith(RobolectricTestRunner::class)
class ArticleTranslationManagerTest {

    private fun plain(s: String) = TL_iv.textPlain().apply { text = s }

    private fun request(manager: ArticleTranslationManager, webPage: TLRPC.WebPage, lang: String): Any? {
        val answer = AtomicReference<Any?>()
        manager.translateWebPage(webPage, lang, object : AiResultListener {
            override fun success(result: Any?) { answer.set(result) }
            override fun onError(message: String?) { answer.set(message) }
        })
        val deadline = System.currentTimeMillis() + 10_000
        while (answer.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return answer.get()
    }

    private fun page(pageId: Long = 7L): TLRPC.WebPage {
        val title = TL_iv.pageBlockTitle().apply { text = plain("Hello") }
        val paragraph = TL_iv.pageBlockParagraph().apply {
            text = TL_iv.textBold().apply { text = plain("World") }
        }
        val photo = TL_iv.pageBlockPhoto().apply {
            caption = TL_iv.PageCaption().apply { text = plain("Sky"); credit = TL_iv.textEmpty() }
        }
        return TLRPC.TL_webPage().apply {
            id = pageId
            url = "https://example.org/a"
            cached_page = TL_iv.TL_page().apply { blocks.addAll(listOf(title, paragraph, photo)) }
        }
    }

    private fun texts(webPage: TLRPC.WebPage): List<String?> {
        val blocks = webPage.cached_page.blocks
        return listOf(
            ((blocks[0] as TL_iv.pageBlockTitle).text as TL_iv.textPlain).text,
            (((blocks[1] as TL_iv.pageBlockParagraph).text as TL_iv.textBold).text as TL_iv.textPlain).text,
            ((blocks[2] as TL_iv.pageBlockPhoto).caption.text as TL_iv.textPlain).text,
        )
    }

    @Test
    fun translationsGoIntoACopyAndLaterComeFromTheSavedTexts() {
        val manager = ArticleTranslationManager()
        val source = page()
        val sent = linkedMapOf("Hello" to "Hello".hashCode(), "World" to "World".hashCode(), "Sky" to "Sky".hashCode())

        // Fewer strings than texts: no page.
        assertEquals(null, runBlocking { manager.handleTranslationResult(sent, source, false, "fr", listOf("Bonjour")) })

        val translated = runBlocking {
            manager.handleTranslationResult(sent, source, false, "fr", listOf("Bonjour", "Monde", "Ciel"))
        }!!
        assertEquals(listOf("Bonjour", "Monde", "Ciel"), texts(translated))
        assertEquals(listOf("Hello", "World", "Sky"), texts(source))

        // A new request for the same page and language is served from the saved texts.
        ArticleTranslationManager.originAndTranslatedWebPageMapCache.clear()
        val answer = request(manager, page(), "fr")
        assertEquals(listOf("Bonjour", "Monde", "Ciel"), texts(answer as TLRPC.WebPage))
    }

    @Test
    fun aPageIsTranslatedThroughTheTranslator() {
        BackendServer.start()
        SignedInAccount.logIn()
        val source = page(8L)
        val answer = request(ArticleTranslationManager(), source, "de")
        assertEquals(listOf("[de] Hello", "[de] World", "[de] Sky"), texts(answer as TLRPC.WebPage))
        assertEquals(listOf("Hello", "World", "Sky"), texts(source))
    }

    /** Requests for different pages that run at once each get their own page's saved texts. */
    @Test
    fun concurrentRequestsKeepTheirOwnTexts() {
        val manager = ArticleTranslationManager()
        val lines = (0 until 300).map { "Line $it" }
        val pages = (0 until 8).map { n ->
            TLRPC.TL_webPage().apply {
                id = 900L + n
                url = "https://example.org/$n"
                cached_page = TL_iv.TL_page().apply { lines.forEach { blocks.add(TL_iv.pageBlockParagraph().apply { text = plain(it) }) } }
            }
        }
        runBlocking { pages.forEachIndexed { n, p -> manager.saveTranslatedTexts(LinkedHashMap(lines.associate { it.hashCode() to "$it #$n" }), "it", p.id) } }
        val answers = java.util.concurrent.ConcurrentHashMap<Int, Any>()
        pages.forEachIndexed { n, p ->
            manager.translateWebPage(p, "it", object : AiResultListener {
                override fun success(result: Any?) { answers[n] = result!! }
                override fun onError(message: String?) { answers[n] = message!! }
            })
        }
        val deadline = System.currentTimeMillis() + 10_000
        while (answers.size < pages.size && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        pages.indices.forEach { n ->
            val blocks = (answers[n] as TLRPC.WebPage).cached_page.blocks
            assertEquals(lines.map { "$it #$n" }, blocks.map { ((it as TL_iv.pageBlockParagraph).text as TL_iv.textPlain).text })
        }
    }

    @Test
    fun pageSwitchesAreKept() {
        val manager = ArticleTranslationManager()
        assertTrue(manager.isAutoTranslatePreview())
        assertFalse(manager.isAutoTranslateWebLink())
        manager.setAutoTranslatePreview(false)
        manager.setAutoTranslateWebLink(true)
        val again = ArticleTranslationManager()
        assertFalse(again.isAutoTranslatePreview())
        assertTrue(again.isAutoTranslateWebLink())
        // the switches outlive the test (LanguageTranslateSettingActivityTest expects the defaults)
        again.setAutoTranslatePreview(true)
        again.setAutoTranslateWebLink(false)
    }
}
