package com.lanmerex.language.net

import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Message text translation as RemoteTranslateServer sends it: the account's endpoint posts the
 * texts to /message/translate_multi and gets one translation per text, in order (a blank text
 * stays blank), and the answer's status lands on the endpoint, where the 401 retry reads it.
 */
@RunWith(RobolectricTestRunner::class)
class TranslationHttpTest {

    @Test
    fun textsComeBackInOrderAndTheStatusIsRecorded() {
        BackendServer.start()
        SignedInAccount.logIn()
        val endpoint = TranslateEndpoints.forAccount(0)
        val body = JSONObject().put("texts", JSONArray(listOf("Hello", " ", "Good night"))).put("target_lang", "de")

        val response = TranslationHttp.createService(endpoint).request(body).execute()

        val texts = response.body()!!.getJSONArray("texts")
        assertEquals(listOf("[de] Hello", " ", "[de] Good night"), (0 until texts.length()).map { texts.getString(it) })
        assertEquals(200, endpoint.statusCode)
    }
}
