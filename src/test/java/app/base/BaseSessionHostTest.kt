package app.base

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A session host's jobs (PpSyraVan's refresh) run in scope with scope3: a job that throws reaches
 * handleError, and the host's scope stays usable for the next job.
 */
@RunWith(RobolectricTestRunner::class)
class BaseSessionHostTest {

    private class Host : BaseSessionHost() {
        val errors = mutableListOf<Throwable>()
        val failed = CountDownLatch(1)
        override fun handleError(throwable: Throwable) {
            errors.add(throwable)
            failed.countDown()
        }
    }

    @Test
    fun failedJobReachesHandlerAndScopeSurvives() {
        val host = Host()
        host.scope.launch(host.scope3) { throw IllegalStateException("boom") }
        assertTrue(host.failed.await(5, TimeUnit.SECONDS))
        assertEquals("boom", host.errors.single().message)

        val ran = CountDownLatch(1)
        host.scope.launch(host.scope3) { ran.countDown() }
        assertTrue(ran.await(5, TimeUnit.SECONDS))
    }
}
