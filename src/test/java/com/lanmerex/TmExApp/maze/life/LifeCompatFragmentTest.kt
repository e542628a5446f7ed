package com.lanmerex.TmExApp.maze.life

import android.os.Looper
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The fragment's lifecycle follows its callbacks (paused is CREATED, not STARTED), and a flow it
 * collects stops with onFragmentDestroy.
 */
@RunWith(RobolectricTestRunner::class)
class LifeCompatFragmentTest {

    @Test
    fun collectsUntilDestroyed() {
        val fragment = LifeCompatFragment()
        assertTrue(fragment.onFragmentCreate())
        val seen = ArrayList<Int>()
        val source = MutableStateFlow(1)
        val job = fragment.observeFlow(source) { seen.add(it) }
        fragment.onResume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Lifecycle.State.RESUMED, fragment.lifecycle.currentState)

        fragment.onPause()
        assertEquals(Lifecycle.State.CREATED, fragment.lifecycle.currentState)
        source.value = 2
        shadowOf(Looper.getMainLooper()).idle()

        fragment.onFragmentDestroy()
        source.value = 3
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1, 2), seen)
        assertTrue(job.isCancelled)
        assertEquals(Lifecycle.State.DESTROYED, fragment.lifecycle.currentState)
    }
}
