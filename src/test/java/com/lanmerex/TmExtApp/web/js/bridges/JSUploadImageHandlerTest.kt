package com.lanmerex.TmExtApp.web.js.bridges

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import backend.server.BackendServer
import com.lanmerex.TmExtApp.web.WebActivity
import java.io.File
import jsbridge.JsBridge
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The page's uploadImgFromWeb: the picked image reaches the backend's store and the page gets its URL. */
@RunWith(RobolectricTestRunner::class)
class JSUploadImageHandlerTest {

    @Test
    fun pickedImageReachesTheBackendAndThePageGetsItsUrl() {
        val server = BackendServer.start()
        com.lanmerex.TmExApp.netconfig.SignedInAccount.logIn()
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(
            WebActivity::class.java,
            Intent(app, WebActivity::class.java).putExtra("url", "https://example.org/app")
        ).setup().get()
        val web = activity.jsBridge!!.webView!!
        val page = shadowOf(web).getJavascriptInterface(JsBridge.INTERFACE_NAME) as JsBridge.PageInterface
        page.callHandler("uploadImgFromWeb", "", "cb_1")
        shadowOf(Looper.getMainLooper()).idle()

        val picked = File(app.cacheDir, "picked.jpg")
        val bytes = byteArrayOf(-1, -40, -1, 1, 2, 3)
        picked.writeBytes(bytes)
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        var answer: String? = null
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            answer = shadowOf(web).lastEvaluatedJavascript?.takeIf { it.contains("cb_1") }
            if (answer != null) break
            Thread.sleep(100)
        }
        assertNotNull(answer)
        val key = Regex("/files/(image/[\\w/-]+)").find(answer!!.replace("\\/", "/"))?.groupValues?.get(1)
        assertNotNull(answer, key)
        assertArrayEquals(answer, bytes, File(server.uploadDir(), key!!).readBytes())
    }
}
