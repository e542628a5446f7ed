package app.refresh

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The video feed's refresh header fades in over its first extendMoveHeight pixels and tells its listener (the feed fades its bar). */
@RunWith(RobolectricTestRunner::class)
class RefreshHeaderViewTest {

    @Test
    fun dragFadesTheHeaderInAndReportsTheSameProgress() {
        val header = RefreshHeaderView(RuntimeEnvironment.getApplication(), null, 0)
        val reported = ArrayList<Float>()
        header.extendMoveListener = object : RefreshHeaderView.ExtendMoveListener {
            override fun onExtendMove(progress: Float) {
                reported.add(progress)
            }
        }
        header.onMoving(true, 0.2f, 40, 200, 300)
        assertEquals(0.4f, header.alpha, 0.001f)
        header.onMoving(true, 0.8f, 150, 200, 300)
        assertEquals(1f, header.alpha, 0.001f)
        header.onMoving(false, 0f, -10, 200, 300)
        assertEquals(listOf(0.4f, 1f, 0f), reported)
    }
}
