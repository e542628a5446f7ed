package app.search2

import android.os.Looper
import app.bot.session.ProviderType
import app.ids.NetworkProbeManager
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The fallback search sink (the account session's task runner): a session's search runs
 * /discovery/search and hands back FALLBACK items with the query marked in their titles; a newer
 * search of the same session drops the older one's answer; a cleared session loads nothing more.
 */
@RunWith(RobolectricTestRunner::class)
class SearchSessionRepositoryTest {

    private fun waitFor(condition: () -> Boolean): Boolean {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (condition()) return true
            Thread.sleep(10)
        }
        return false
    }

    @Test
    fun newestSearchOfASessionWinsAndClearedSessionStops() {
        BackendServer.start()
        SignedInAccount.logIn()
        val network = NetworkProbeManager.getInstance()
        val sink: ReportSink = SearchSessionRepository(network.configSource.searchApi, network.stateAlias)
        val pages = ArrayList<SearchFallbackPage>()
        val errors = ArrayList<Throwable>()

        sink.reportAdded("built_in_fallback", "s1", "kotlin", { pages.add(it) }, { pages.add(it) }, { errors.add(it) })
        sink.reportRemoved("built_in_fallback", "s1", "android", { pages.add(it) }, { pages.add(it) }, { errors.add(it) })
        assertTrue(waitFor { pages.isNotEmpty() || errors.isNotEmpty() })
        // Give a late answer of the first search the chance to slip through.
        waitFor { pages.size > 1 }
        assertEquals(emptyList<Throwable>(), errors)
        assertEquals(1, pages.size)
        val items = pages[0].items
        assertTrue(items.isNotEmpty())
        assertTrue(items.all { it.sourceKind == ProviderType.FALLBACK && it.serviceId == "built_in_fallback" && it.sessionId == "s1" })
        val android = items.first { it.username == "androiddev" }
        assertEquals(listOf(0 until 7), android.highlightRanges)
        assertTrue(android.resultKey.startsWith("s1:fallback:"))

        sink.reportCleared("s1")
        var after: SearchFallbackPage? = null
        sink.submitReport("built_in_fallback", "s1", "android", items, { after = it }, { after = it }, { errors.add(it) })
        assertEquals(items, after!!.items)
        assertFalse(after!!.canLoadMore)
    }
}
