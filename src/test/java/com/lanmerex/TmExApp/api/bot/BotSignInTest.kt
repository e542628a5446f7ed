package com.lanmerex.TmExApp.api.bot

import android.util.Base64
import backend.server.BackendServer
import java.net.URLEncoder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Bot web-app sign-in against the backend stand-in: the web app's init data is exchanged for a
 * token whose payload names the user and bot and expires in the future.
 */
@RunWith(RobolectricTestRunner::class)
class BotSignInTest {

    @Test
    fun initDataIsExchangedForAToken() {
        BackendServer.start()
        val user = URLEncoder.encode("{\"id\":777000123,\"first_name\":\"Ann\"}", "UTF-8")
        val authData = "query_id=AAE1&user=$user&auth_date=1700000000&hash=abc"

        val info = BotRepository.instance.authBlock(authData, 6075252249L, null).execute().body()!!

        val parts = info.token!!.split('.')
        assertEquals(3, parts.size)
        val payload = JSONObject(String(Base64.decode(parts[1], Base64.URL_SAFE), Charsets.UTF_8))
        assertEquals(777000123L, payload.getLong("sub"))
        assertEquals(6075252249L, payload.getLong("bot"))
        assertTrue(payload.getLong("exp") > System.currentTimeMillis() / 1000)
    }
}
