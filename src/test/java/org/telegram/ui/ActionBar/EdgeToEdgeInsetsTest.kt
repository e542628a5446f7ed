package org.telegram.ui.ActionBar

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import org.telegram.ui.LaunchActivity

/**
 * A fragment drawn edge to edge is told the window's insets once its view is in the stack; one
 * that is not is never asked to pad itself.
 */
@RunWith(RobolectricTestRunner::class)
class EdgeToEdgeInsetsTest {

    private class Probe(private val edgeToEdge: Boolean) : BaseFragment() {
        var calls = 0
        override fun createView(context: Context): View = FrameLayout(context).also { fragmentView = it }
        override fun isSupportEdgeToEdge() = edgeToEdge
        override fun onInsets(left: Int, top: Int, right: Int, bottom: Int) { calls++ }
    }

    @Test
    fun onlyEdgeToEdgeFragmentsGetInsets() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val plain = Probe(false)
        activity.presentFragment(plain)
        shadowOf(Looper.getMainLooper()).idle()
        val edge = Probe(true)
        activity.presentFragment(edge)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(0, plain.calls)
        assertEquals(1, edge.calls)
    }
}
