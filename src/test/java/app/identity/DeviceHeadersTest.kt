package app.identity

import android.util.Base64
import backend.server.BackendServer
import com.google.gson.Gson
import com.lanmerex.config.data.Bootstrap
import com.lanmerex.TmExtApp.network.NexusHttpEngine
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * Every request to the app's backend carries the device id (stable across calls), the sealed
 * Android ID token and the stored Firebase instance id; the backend registers the device by them.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceHeadersTest {

    @Test
    fun backendSeesTheDeviceIds() {
        val server = BackendServer.start()
        FirebaseIdStore.setInstanceId("fid-42")
        val request = Request.Builder().url("${server.baseUrl()}/common/bootstrap")
            .post("{}".toRequestBody("application/json".toMediaType())).build()
        val reply = NexusHttpEngine.getOkhttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()) }
        assertEquals(1, reply.getInt("ret"))
        val bootstrap = Gson().fromJson(reply.getJSONObject("data").toString(), Bootstrap::class.java)
        assertEquals("${server.baseUrl()}/issue/login", bootstrap.issuePages!!.issueLogin)
        // The registration page follows the language the request carried (G-Lang).
        assertTrue(bootstrap.issuePages!!.issueRegister!!.endsWith("/issue/register/en"))

        val did = DeviceIdProvider.getStorageDeviceId(RuntimeEnvironment.getApplication())
        assertTrue(did.isNotEmpty())
        val devices = JSONObject(File(server.stateDir(), "devices.json").readText())
        val device = devices.getJSONObject(did)
        assertEquals("fid-42", device.getString("cid"))
        val aid = device.getString("aid")
        assertTrue(aid, aid.startsWith("v1.aid-20261022-9be7d7f9."))
        // 32-byte encapsulated key, then the sealed Android ID with its 16-byte tag.
        val sealed = Base64.decode(aid.substringAfterLast('.'), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val androidId = DeviceIdProvider.readAndroidId(RuntimeEnvironment.getApplication())!!
        assertEquals(32 + androidId.toByteArray().size + 16, sealed.size)
    }
}
