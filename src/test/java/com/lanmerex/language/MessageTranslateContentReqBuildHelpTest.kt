package com.lanmerex.language

import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telegram.messenger.MessageObject
import org.telegram.tgnet.TLRPC

/**
 * A poll is sent for translation as its question and options, in order, and the translations come
 * back onto it by position; a reply whose count no longer fits the poll is refused and recorded as
 * a non-fatal (Crashlytics), leaving the poll untranslated.
 */
@RunWith(RobolectricTestRunner::class)
class MessageTranslateContentReqBuildHelpTest {

    private fun poll(): MessageObject {
        val media = TLRPC.TL_messageMediaPoll()
        media.poll = TLRPC.TL_poll()
        media.poll.question.text = "Welchen Kuchen backen wir?"
        for ((i, answer) in listOf("Apfelkuchen", "Käsekuchen").withIndex()) {
            media.poll.answers.add(TLRPC.TL_pollAnswer().apply { text.text = answer; option = byteArrayOf(i.toByte()) })
        }
        val message = TLRPC.TL_message()
        message.message = ""
        message.media = media
        return MessageObject(0, message, false)
    }

    private fun texts(vararg texts: String) = ArrayList(texts.map { TLRPC.TL_textWithEntities().apply { text = it } })

    @Test
    fun pollTranslationsComeBackByPositionAndAMismatchIsRecorded() {
        val help = MessageTranslateContentReqBuildHelp
        val message = poll()
        assertEquals(listOf("Welchen Kuchen backen wir?", "Apfelkuchen", "Käsekuchen"), help.collectTranslatableTexts(message).map { it.text })

        val recorded = FirebaseCrashlytics.getInstance().recordedExceptions.size
        assertFalse(help.applyTranslation(message, texts("Which cake?", "Apple cake")))
        assertNull(message.messageOwner.translatedPoll)
        val report = FirebaseCrashlytics.getInstance().recordedExceptions
        assertEquals(recorded + 1, report.size)
        assertEquals("translate-help-structure-change", report.last().message)

        assertTrue(help.applyTranslation(message, texts("Which cake?", "Apple cake", "Cheesecake")))
        val translated = message.messageOwner.translatedPoll as DialogsTranslateController.PollText
        assertEquals("Which cake?", translated.question.text)
        assertEquals(listOf("Apple cake", "Cheesecake"), translated.answers.map { it.text.text })
        assertArrayEquals(byteArrayOf(1), translated.answers[1].option)
    }
}
