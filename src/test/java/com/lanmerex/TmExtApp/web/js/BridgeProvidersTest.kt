package com.lanmerex.TmExtApp.web.js

import android.os.Looper
import backend.server.BackendServer
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.lanmerex.TmExApp.ext.NexusChatPinnedMsgHelper
import com.lanmerex.TmExApp.ext.PinnedMsgWrap
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.TmExtApp.web.js.bridges.getBotLoginLoginHandler
import com.lanmerex.TmExtApp.web.js.bridges.getPinnedMsgHandler
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telegram.messenger.MessageObject
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC

/**
 * The page's questions reach the messenger through the providers ApplicationLoader registers:
 * getLoginInfo answers the backend sign-in of the logged-in account (an error when logged out),
 * getPinnedMsgList answers the pinned messages the open chat registered (an error for other chats).
 */
@RunWith(RobolectricTestRunner::class)
class BridgeProvidersTest {

    private fun call(handler: BridgeHandler, data: String?): JSONObject {
        var answer: String? = null
        handler.handler(data, CallBackFunction { answer = it })
        val until = System.currentTimeMillis() + 10000
        while (answer == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return JSONObject(answer!!)
    }

    @Test
    fun loginInfoIsTheSignInOfTheLoggedInAccount() {
        BackendServer.start()
        UserConfig.getInstance(UserConfig.selectedAccount).setCurrentUser(null)
        assertEquals(-1, call(getBotLoginLoginHandler(), null).getInt("ret"))

        SignedInAccount.logIn()
        val info = call(getBotLoginLoginHandler(), null).getJSONObject("data")
        assertEquals(6075252249L, info.getLong("botId"))
        assertEquals(3, info.getString("token").split('.').size)
    }

    @Test
    fun pinnedMessagesComeFromTheChatThatRegisteredThem() {
        val message = TLRPC.TL_message().apply { id = 42; message = "Meeting at 10" }
        NexusChatPinnedMsgHelper.addChatPinnedMsgGetter(7L, object : NexusChatPinnedMsgHelper.IPinnedMsgGetter {
            override fun getCurrentPinnedMsgList() = listOf(PinnedMsgWrap(1, MessageObject(0, message, false)))
        })
        val answer = call(getPinnedMsgHandler(), "{\"chatId\":7}")
        val first = answer.getJSONArray("list").getJSONObject(0)
        assertEquals(42, first.getInt("id"))
        assertEquals("Meeting at 10", first.getString("text"))

        assertEquals(-1, call(getPinnedMsgHandler(), "{\"chatId\":8}").getInt("ret"))
        NexusChatPinnedMsgHelper.removeChatPinnedMsgGetter(7L)
        assertTrue(call(getPinnedMsgHandler(), "{\"chatId\":7}").has("error"))
    }
}
