package com.lanmerex.TmExtApp.web

import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import jsbridge.JsBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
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
}
