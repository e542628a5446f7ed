package swipe

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The swipe-back layout over a page: touches that are no edge drag reach the page unchanged, and a
 * release from an edge drag flings the page within the drawer's range.
 */
@RunWith(RobolectricTestRunner::class)
class SwipeLayoutTest {

    private val seen = ArrayList<Int>()

    private fun layout(direction: Int): SwipeLayout {
        val context = RuntimeEnvironment.getApplication()
        val swipe = SwipeLayout(context)
        val page = View(context)
        page.setOnTouchListener { _, e -> seen.add(e.actionMasked); true }
        swipe.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        swipe.setDirection(direction)
        swipe.setSwipeListener { }
        swipe.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        swipe.layout(0, 0, 400, 800)
        return swipe
    }

    /** Sends down at the first point, moves through the rest and up at the last; t in ms. */
    private fun gesture(swipe: SwipeLayout, vararg points: Triple<Float, Float, Long>) {
        points.forEachIndexed { i, (x, y, t) ->
            val action = when (i) {
                0 -> MotionEvent.ACTION_DOWN
                points.size - 1 -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            val event = MotionEvent.obtain(0L, t, action, x, y, 0)
            swipe.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    @Test
    fun aJitteryTapInTheEdgeStripReachesThePage() {
        val swipe = layout(1)
        // 2 px of jitter, under the touch slop.
        gesture(swipe, Triple(5f, 400f, 0L), Triple(7f, 401f, 30L), Triple(7f, 401f, 60L))
        assertEquals(listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP), seen)
    }

    @Test
    fun anUpwardDragInTheMiddleReachesThePage() {
        val swipe = layout(1)
        gesture(swipe, Triple(200f, 400f, 0L), Triple(200f, 380f, 20L), Triple(200f, 340f, 40L), Triple(200f, 300f, 60L))
        assertEquals(listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP), seen)
        assertEquals(0f, swipe.offset)
    }

    @Test
    fun aSlowSwipeFromTheLeftEdgeFlings() {
        val swipe = layout(1)
        // 3 px every 20 ms, 150 px per second, past the touch slop: above the minimum fling
        // velocity, under it per 200 ms.
        val points = arrayListOf(Triple(5f, 400f, 0L))
        while (points.last().first < 5f + swipe.touchSlop + 6f) {
            points.add(Triple(points.last().first + 3f, 400f, points.last().third + 20L))
        }
        points.add(points.last())
        gesture(swipe, *points.toTypedArray())
        assertTrue(swipe.minFlingVelocity in 31..149)
        assertTrue(swipe.autoScroller.scroller.finalY > 0)
    }

    @Test
    fun aFlingFromTheRightEdgeStopsAtTheDrawersRange() {
        val swipe = layout(4)
        gesture(swipe, Triple(395f, 400f, 0L), Triple(385f, 400f, 10L), Triple(365f, 400f, 20L), Triple(335f, 400f, 30L),
                Triple(295f, 400f, 40L), Triple(295f, 400f, 40L))
        assertEquals(-swipe.drawer.maxOffset, swipe.autoScroller.scroller.finalY)
    }
}
