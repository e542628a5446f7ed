package com.lanmerex.language.net

import android.os.Looper
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telegram.tgnet.TLRPC
import java.time.Duration

/**
 * A message text goes to /message/translate_multi without its mention and custom emoji: only the
 * plain parts are translated, and the mention and the emoji come back verbatim with their entities
 * at the new offsets (the custom emoji keeps its document).
 */
@RunWith(RobolectricTestRunner::class)
class RemoteTranslateServerTest {

    @Test
    fun mentionAndCustomEmojiSurviveTheTranslation() {
        BackendServer.start()
        SignedInAccount.logIn()
        val text = TLRPC.TL_textWithEntities()
        text.text = "Hi @bea, look \uD83D\uDE42 now"
        val mention = TLRPC.TL_messageEntityMention().apply { offset = 3; length = 4 }
        val emoji = TLRPC.TL_messageEntityCustomEmoji().apply { offset = 14; length = 2; document = TLRPC.TL_document() }
        text.entities = arrayListOf(mention, emoji)
        var result: ArrayList<TLRPC.TL_textWithEntities>? = null
        var error: Throwable? = null

        RemoteTranslateServer(0).translateContent(arrayListOf(text), "de", 1, object : RemoteTranslateServer.TranslateCallback {
            override fun onTranslated(translations: ArrayList<TLRPC.TL_textWithEntities>) {
                result = translations
            }

            override fun onError(e: Throwable) {
                error = e
            }
        })
        for (i in 0 until 1000) {
            if (result != null || error != null) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(10) // the backend answers on its own thread
        }

        assertNotNull(error?.toString(), result)
        val translated = result!![0]
        assertTrue(translated.text, translated.text.contains("[de]"))
        val mentionOut = translated.entities.single { it is TLRPC.TL_messageEntityMention }
        assertEquals("@bea", translated.text.substring(mentionOut.offset, mentionOut.offset + mentionOut.length))
        val emojiOut = translated.entities.single { it is TLRPC.TL_messageEntityCustomEmoji } as TLRPC.TL_messageEntityCustomEmoji
        assertEquals("\uD83D\uDE42", translated.text.substring(emojiOut.offset, emojiOut.offset + emojiOut.length))
        assertSame(emoji.document, emojiOut.document)
    }

    @Test
    fun preBlockStaysVerbatim() {
        BackendServer.start()
        SignedInAccount.logIn()
        val text = TLRPC.TL_textWithEntities()
        text.text = "Run ls -la now"
        text.entities = arrayListOf(TLRPC.TL_messageEntityPre().apply { offset = 4; length = 6 })
        var result: ArrayList<TLRPC.TL_textWithEntities>? = null
        var error: Throwable? = null

        RemoteTranslateServer(0).translateContent(arrayListOf(text), "de", 1, object : RemoteTranslateServer.TranslateCallback {
            override fun onTranslated(translations: ArrayList<TLRPC.TL_textWithEntities>) {
                result = translations
            }

            override fun onError(e: Throwable) {
                error = e
            }
        })
        for (i in 0 until 1000) {
            if (result != null || error != null) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(10)
        }

        assertNotNull(error?.toString(), result)
        val translated = result!![0]
        val pre = translated.entities.single { it is TLRPC.TL_messageEntityPre }
        assertEquals("ls -la", translated.text.substring(pre.offset, pre.offset + pre.length))
    }
}
