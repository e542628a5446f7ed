package app.bot.session

import dispatch.DispatcherSet
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telegram.messenger.MessageObject
import org.telegram.tgnet.TLRPC

/**
 * A search bot's answer by the default parser rules: t.me links to public peers are the candidates
 * (each peer once, a text link's label as title; private links and lines with ad terms left out),
 * and only a callback button the next-page rules name becomes the NEXT_PAGE control.
 */
@RunWith(RobolectricTestRunner::class)
class BotReplyParseTest {

    private fun callback(text: String, data: String) = TLRPC.TL_keyboardButtonCallback().apply {
        this.text = text
        this.data = data.toByteArray()
    }

    @Test
    fun replyLinksBecomeCandidatesAndNextButtonTheControl() {
        val text = "Android Devs\nKotlin chat t.me/kotlinchat\nbuyad t.me/adchannel\nt.me/c/123/4\nagain https://t.me/androiddev"
        val message = TLRPC.TL_message().apply {
            message = text
            entities.add(TLRPC.TL_messageEntityTextUrl().apply { offset = 0; length = 12; url = "https://t.me/androiddev" })
            reply_markup = TLRPC.TL_replyInlineMarkup().apply {
                rows.add(TLRPC.TL_keyboardButtonRow().apply {
                    buttons.add(callback("购买广告", "s:ad"))
                    buttons.add(callback("Next ➡", "search_next:2"))
                    buttons.add(TLRPC.TL_keyboardButtonCallback().apply { this.text = "1" })
                })
            }
        }
        val service = TelegramBotSearchService(0, SearchServiceConfig(1L, "bot:1", "Bot", SearchServiceType.TELEGRAM_BOT,
            ServiceMode.CUSTOM, "search_bot", 0, ParserRulesDefaults.localDefault()), { _, _ -> }, DispatcherSet())

        val parsed = service.parse(MessageObject(0, message, false))

        assertEquals(listOf("androiddev", "kotlinchat"), parsed.candidates.map { it.peer })
        assertEquals("Android Devs", parsed.candidates[0].title)
        assertEquals(listOf("Next ➡"), parsed.keyboard.controls.map { it.text })
        assertEquals(PagerAction.NEXT_PAGE, parsed.keyboard.controls.single().kind)
        assertEquals(2, parsed.keyboard.ignoredButtonCount)
    }

    @Test
    fun linkEndingASentenceLeavesOutTheFullStop() {
        val message = TLRPC.TL_message().apply { message = "Kotlin chat: t.me/kotlinchat." }
        val service = TelegramBotSearchService(0, SearchServiceConfig(1L, "bot:1", "Bot", SearchServiceType.TELEGRAM_BOT,
            ServiceMode.CUSTOM, "search_bot", 0, ParserRulesDefaults.localDefault()), { _, _ -> }, DispatcherSet())

        val parsed = service.parse(MessageObject(0, message, false))

        assertEquals(listOf("kotlinchat"), parsed.candidates.map { it.peer })
    }
}
