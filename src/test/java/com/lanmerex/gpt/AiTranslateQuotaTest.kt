package com.lanmerex.gpt

import backend.server.BackendServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * AI translation on the backend stand-in: the event stream carries the quota ("info"), the
 * translated chunks and [DONE]; once the account's quota is used up it answers remainCount -1 only,
 * which the app turns into its limit error.
 */
@RunWith(RobolectricTestRunner::class)
class AiTranslateQuotaTest {

    private val client = OkHttpClient()

    /** The events of one call, as (name, data) pairs. */
    private fun translate(host: String, account: String, content: String): List<Pair<String, String>> {
        val body = JSONObject().put("id", 7).put("content", content).put("targetLanguage", "fr")
            .toString().toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url("http://$host/ai/translate").header("G-Uid", account).post(body).build()
        val text = client.newCall(request).execute().use { it.body!!.string() }
        return text.trim().split("\n\n").map { block ->
            val lines = block.lines()
            lines[0].removePrefix("event: ") to lines[1].removePrefix("data: ")
        }
    }

    @Test
    fun streamsTranslationUntilTheQuotaIsUsedUp() {
        val host = BackendServer.start().hostAndPort()
        val account = "ai-" + System.nanoTime()
        val first = translate(host, account, "Hello <k1> world")
        assertEquals("info" to """{"remainCount":9}""", first.first())
        val text = first.drop(1).dropLast(1).joinToString("") {
            JSONObject(it.second).getJSONArray("choices").getJSONObject(0).getJSONObject("delta").getString("content")
        }
        assertEquals("[fr] Hello <k1> world", text)
        assertEquals("message" to "[DONE]", first.last())

        repeat(9) { translate(host, account, "again") }
        val refused = translate(host, account, "one more")
        assertEquals(listOf("info" to """{"remainCount":-1}"""), refused)
        assertTrue(translate(host, account, " ").single().second.contains("-8301"))
    }
}
