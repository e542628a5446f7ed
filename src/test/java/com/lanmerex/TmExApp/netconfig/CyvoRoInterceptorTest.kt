package com.lanmerex.TmExApp.netconfig

import backend.server.BackendServer
import com.lanmerex.TmExApp.api.bot.data.BotInfo
import com.lanmerex.TmExApp.feature.tg.AuthServer
import com.lanmerex.TmExtApp.network.NexusHttpEngine
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telegram.messenger.UserConfig

/**
 * The bot web-app sign-in in front of every backend call: without a logged-in account only the
 * no-auth paths go out; with one, the app signs in (bot resolved, web-app URL from the messenger,
 * its init data exchanged at /auth/login_web_app) and the call carries the token the backend gave.
 */
@RunWith(RobolectricTestRunner::class)
class CyvoRoInterceptorTest {

    private fun post(path: String): JSONObject {
        val request = Request.Builder().url(BackendServer.start().baseUrl() + path)
            .post("{\"version\":1}".toRequestBody("application/json".toMediaType())).build()
        return NexusHttpEngine.getOkhttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()) }
    }

    @Test
    fun loggedOutAccountReachesOnlyNoAuthPaths() {
        UserConfig.getInstance(UserConfig.selectedAccount).setCurrentUser(null)
        try {
            post("/upload/oss_config")
            fail("a signed path went out without an account")
        } catch (expected: IOException) {
        }
        // The sign-in path itself is in the no-auth set: the backend answers (here, its error).
        assertEquals(-6003, post("/auth/login_web_app").getInt("ret"))
    }

    @Test
    fun loggedInAccountSignsInOnceAndSendsItsToken() {
        SignedInAccount.logIn()
        assertEquals(1, post("/upload/oss_config").getInt("ret"))
        val info = AuthServer.getAuthInfo(UserConfig.selectedAccount)
        assertNotNull(info)
        assertEquals(6075252249L, info!!.botId)
        // The token names the logged-in user; the next call reuses it instead of signing in again.
        val payload = String(java.util.Base64.getUrlDecoder().decode(info.token!!.split('.')[1]))
        assertEquals(1001L, JSONObject(payload).getLong("sub"))
        assertEquals(1, post("/upload/oss_config").getInt("ret"))
        assertEquals(info.token, AuthServer.getAuthInfo(UserConfig.selectedAccount)!!.token)
    }

    @Test
    fun backendNamingAnotherBotMovesTheSignInToIt() {
        SignedInAccount.logIn()
        assertEquals(1, post("/upload/oss_config").getInt("ret"))
        // 406 with err_code 100001: the backend wants the sign-in made with the bot it names.
        val moved = "{\"err_code\":100001,\"data\":{\"botId\":1005,\"botName\":\"helper_bot\"}}"
        BackendServer.start().route("/test/bot_moved") { BackendServer.RawReply(406, "application/json", moved.toByteArray()) }
        // The caller still reads the answer's body.
        assertEquals(100001, post("/test/bot_moved").getInt("err_code"))
        val until = System.currentTimeMillis() + 10000
        while (AuthServer.getAuthInfo(UserConfig.selectedAccount)?.botId != 1005L && System.currentTimeMillis() < until) {
            Thread.sleep(20)
        }
        assertEquals(1005L, AuthServer.getAuthInfo(UserConfig.selectedAccount)?.botId)
        // Back to the app's own bot: the sign-in is kept in memory for the rest of this process.
        AuthServer.syncBotInfo(UserConfig.selectedAccount, BotInfo(6075252249L, "nexusIObot"))
        assertEquals(6075252249L, AuthServer.getAuthInfo(UserConfig.selectedAccount)?.botId)
    }

    @Test
    fun otherRefusalKeepsItsBody() {
        SignedInAccount.logIn()
        // 406 without err_code: nothing to sync, and the caller still reads the answer's body.
        BackendServer.start().route("/test/refused") { BackendServer.RawReply(406, "application/json", "{\"ret\":-1}".toByteArray()) }
        assertEquals(-1, post("/test/refused").getInt("ret"))
    }
}
