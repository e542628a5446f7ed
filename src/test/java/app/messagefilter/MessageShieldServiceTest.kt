package app.messagefilter

import app.ban.action.PlanRepository
import app.bot.session.ContentModelLoader
import app.shield.maskword.MaskWordRepository
import app.tools.KeywordFilterConfig
import com.lanmerex.config.UserConfig
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

/** The shield's passes: blocked senders hit only in chats, words by channel/group audience, own messages skipped. */
@RunWith(RobolectricTestRunner::class)
class MessageShieldServiceTest {

    @Test
    fun blockedSendersAndMaskWords() {
        val service = MessageShieldService(
            0,
            MaskWordRepository(PlanRepository(UserConfig.getInstance(0))),
            ContentModelLoader(Dispatchers.Default),
            Dispatchers.Default
        )
        val words = KeywordFilterConfig(true, listOf("promo"), listOf("spam"), emptyMap(), 1)
        val snapshot = ShieldConfig(
            accountId = 0, generation = 1, limit = 3, keywordConfig = words,
            blockedSenderIds = longArrayOf(77), clientUserId = 5, minTime = 1, maxTime = 0, windowStart = 0
        )
        val texts = arrayOf<String?>("Big PROMO today", "spam here", "hello", "promo by me", "hello")
        val senders = longArrayOf(10, 77, 77, 5, 77)
        val dialogs = longArrayOf(-100, -200, -200, -100, 77)
        val audiences = intArrayOf(1, 2, 2, 1, 0)

        // The worker API refuses the main thread.
        val hits = Executors.newSingleThreadExecutor().submit<IntArray> {
            service.filter(texts, senders, dialogs, snapshot, 7, audiences)
        }.get()

        // 2 = word, 1 = blocked sender (only where the dialog is a chat), own message untouched.
        assertArrayEquals(intArrayOf(2, 3, 1, 0, 0), hits)
        service.stop()
    }
}
