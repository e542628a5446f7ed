package com.lanmerex.TmExtApp.web

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import org.robolectric.RuntimeEnvironment
import jsbridge.JsBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf

/** A page's JS bridge call reaches its handler by name, and the answer goes back to its callback. */
@RunWith(RobolectricTestRunner::class)
class WebActivityBridgeTest {

    private fun open(url: String): WebActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java).putExtra("url", url)
        return Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
    }

    private fun call(activity: WebActivity, name: String, data: String, id: String): String? {
        val web = activity.jsBridge!!.webView!!
        val page = shadowOf(web).getJavascriptInterface(JsBridge.INTERFACE_NAME) as JsBridge.PageInterface
        page.callHandler(name, data, id)
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(web).lastEvaluatedJavascript
    }

    @Test
    fun canIUseAnswersWhetherAHandlerIsRegistered() {
        val activity = open("https://example.org/app?fullscreen=1")
        assertEquals("https://example.org/app?fullscreen=1", shadowOf(activity.jsBridge!!.webView!!).lastLoadedUrl)
        assertTrue(call(activity, "canIUse", "getLoginInfo", "cb_1")!!.contains("_handleResponse(\"cb_1\",\"1\")"))
        assertTrue(call(activity, "canIUse", "noSuchMethod", "cb_2")!!.contains("_handleResponse(\"cb_2\",\"0\")"))
    }

    @Test
    fun openUrlOpensAnotherWebPageWithItsTitle() {
        val activity = open("https://example.org/app")
        val answer = call(activity, "openUrl", "{\"url\":\"https://example.org/next\",\"title\":\"Next\"}", "cb_3")!!
        assertTrue(answer, answer.contains("\\\"ret\\\":1"))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, next.component!!.className)
        assertEquals("https://example.org/next", next.getStringExtra("url"))
        assertEquals("Next", next.getStringExtra("Title"))
        // An empty url is refused.
        assertTrue(call(activity, "openUrl", "{}", "cb_4")!!.contains("Empty url"))
    }

    /** The title bar's back arrow shows on the white bar, and a tap where it is drawn closes the page. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun backArrowShowsAndTakesTapsWhereItIsDrawn() {
        val activity = open("https://example.org/app")
        val decor = activity.window.decorView
        val at = IntArray(2).also { activity.binding.avatar.getLocationInWindow(it) }
        val x = at[0] + activity.binding.avatar.width / 2f
        val y = at[1] + activity.binding.avatar.height / 2f
        val shot = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(shot))
        assertNotEquals(Color.WHITE, shot.getPixel(x.toInt(), y.toInt()))
        val now = SystemClock.uptimeMillis()
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
