package com.lanmerex.language

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telegram.messenger.MessagesController
import java.time.Duration

/**
 * Per-dialog automatic translation: the chats the account translates are kept with their detected
 * and target languages, and a new start translates them again at once, except a chat whose
 * language is one of "Do not translate".
 */
@RunWith(RobolectricTestRunner::class)
class DialogsTranslateControllerTest {

    @Test
    fun savedDialogsAreTranslatedAgainAtStart() {
        MessagesController.getMainSettings(0).edit().putString("translating_dialog_languages2", "1002=de>en;1003=en>en").commit()

        val controller = DialogsTranslateController(0, TranslationManager.instanceFor(0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

        assertTrue(controller.isDialogTranslating(1002L))
        assertEquals("en", controller.getTranslateLanguage(1002L))
        assertFalse(controller.isDialogTranslating(1003L))
    }
}
