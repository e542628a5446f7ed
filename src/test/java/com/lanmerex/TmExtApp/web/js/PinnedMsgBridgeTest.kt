package com.lanmerex.TmExtApp.web.js

import com.lanmerex.TmExtApp.bridge.TgBridgeManager
import com.lanmerex.TmExtApp.bridge.bridgeinterface.ChatPinnedMsg
import com.lanmerex.TmExtApp.web.js.bridges.getPinnedMsgHandler
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The page's getPinnedMsgList call: the host's pinned messages reach the page as
 * {chat_id, list:[{id,text,type}]}, and a chat without any gets the bridge's error answer.
 */
@RunWith(RobolectricTestRunner::class)
class PinnedMsgBridgeTest {

    @Test
    fun pageGetsPinnedMessagesOrTheErrorAnswer() {
        TgBridgeManager.initPinnedMsgProvider { id, ret ->
            if (id == 5L) ret?.onGePinnedMsgList(id, listOf(ChatPinnedMsg(42, "rules", 0))) else ret?.onGePinnedMsgList(id, emptyList())
        }
        val answers = mutableListOf<String>()
        val handler = getPinnedMsgHandler()

        handler.handler("{\"chatId\":5}") { answers.add(it) }
        handler.handler("{\"chatId\":6}") { answers.add(it) }

        val found = JSONObject(answers[0])
        assertEquals(5L, found.getLong("chat_id"))
        assertEquals("rules", found.getJSONArray("list").getJSONObject(0).getString("text"))
        assertEquals(42, found.getJSONArray("list").getJSONObject(0).getInt("id"))
        val missing = JSONObject(answers[1])
        assertEquals(-1, missing.getInt("ret"))
        assertEquals("Empty data !", missing.getString("error"))
    }
}
