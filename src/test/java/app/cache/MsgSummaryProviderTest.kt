package app.cache

import android.os.Looper
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.server.MsgPromptSt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The unread-summary prompt comes from the backend's /ai/prompt once and is then served from the
 * provider's cache; a forced fetch asks again.
 */
@RunWith(RobolectricTestRunner::class)
class MsgSummaryProviderTest {

    private fun <T> call(request: suspend () -> T): T {
        val answer = CoroutineScope(Dispatchers.IO).async { request() }
        val deadline = System.currentTimeMillis() + 15_000
        while (!answer.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return runBlocking { answer.await() }
    }

    @Test
    fun promptIsFetchedOnceThenCachedUntilForced() {
        BackendServer.start()
        SignedInAccount.logIn()
        val source: MsgPromptSource = MsgSummaryProvider()
        val first = call { source.fetchMsgPrompt(false) as MsgPromptSt? }!!
        assertEquals(listOf("msg_count", "messages"), first.userPrompt!!.placeholders)
        assertEquals(listOf("language"), first.sysPrompt!!.placeholders)
        assertSame(first, call { source.fetchMsgPrompt(false) })
        val forced = call { source.fetchMsgPrompt(true) }
        assertNotSame(first, forced)
        assertEquals(first, forced)
    }
}
