package app.list

import android.os.Looper
import app.ui2.ErrorListener
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A failed launch reaches its error listener and leaves the host working for later launches. */
@RunWith(RobolectricTestRunner::class)
class CoroutineHostTest {

    /** Launches start on the main thread (the test's), so it keeps the main looper running while it waits. */
    private fun await(job: Job) {
        val until = System.currentTimeMillis() + 5000
        while (!job.isCompleted && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun failureDoesNotStopLaterLaunches() {
        val host = object : CoroutineHost() {
            override fun createValue(): Any? = null
        }
        val errors = ArrayList<Throwable>()
        await(host.launch(null, object : ErrorListener {
            override fun onError(throwable: Throwable) {
                errors.add(throwable)
            }
        }) { throw IllegalStateException("no cache file") })

        var ran = false
        await(host.launch(null, null) { ran = true })

        assertEquals("no cache file", errors.single().message)
        assertTrue(ran)
    }
}
