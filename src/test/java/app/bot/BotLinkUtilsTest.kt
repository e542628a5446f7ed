package app.bot

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telegram.messenger.MessageObject
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC

/** Link rules the bot helpers rest on: usernames out of t.me and tg: links, magnet or 40-hex hash texts. */
@RunWith(RobolectricTestRunner::class)
class BotLinkUtilsTest {

    private fun text(body: String) = MessageObject(UserConfig.selectedAccount, TLRPC.TL_message().apply {
        message = body
        peer_id = TLRPC.TL_peerUser().apply { user_id = 5 }
        from_id = TLRPC.TL_peerUser().apply { user_id = 5 }
        media = TLRPC.TL_messageMediaEmpty()
    }, false, false)

    @Test
    fun usernamesAndMagnetTexts() {
        assertEquals("bea", BotLinkUtils.parseUsernameFromLink("https://t.me/bea"))
        assertEquals("news", BotLinkUtils.parseUsernameFromLink("https://t.me/s/news/12"))
        assertEquals("bea", BotLinkUtils.parseUsernameFromLink("tg://resolve?domain=bea"))
        assertEquals("12345", BotLinkUtils.parseUsernameFromLink("https://t.me/+12345"))
        assertNull(BotLinkUtils.parseUsernameFromLink("https://example.com/bea"))

        assertTrue(BotLinkUtils.hasMagnetOrHash(text("get magnet:?xt=urn:btih:abc")))
        assertTrue(BotLinkUtils.hasMagnetOrHash(text("hash 0123456789abcdef0123456789abcdef01234567 here")))
        assertFalse(BotLinkUtils.hasMagnetOrHash(text("just words")))
    }
}
