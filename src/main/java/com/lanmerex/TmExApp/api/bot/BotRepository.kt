/*
 * Wraps the web-app login call: builds a JSON body and hands it to a lazily created BotService,
 * returning an unexecuted Retrofit Call that the caller must execute or enqueue.
 */
package com.lanmerex.TmExApp.api.bot

import com.lanmerex.TmExApp.api.bot.data.CyvoRoInfo
import com.lanmerex.TmExtApp.api.repository.BaseRepository

import org.json.JSONObject

import retrofit2.Call

class BotRepository : BaseRepository() {

    companion object {
        val instance = BotRepository()
    }

    val service: BotService by lazy { getService(BotService::class.java) }

    fun authBlock(authData: String, bot_id: Long, oriUrl: String?): Call<CyvoRoInfo> {
        return service.authBlock(JSONObject().apply {
            put("auth_data", authData)
            put("bot_id", bot_id)
            // When oriUrl is null the auth_url key is left out entirely, so the body then carries
            // only auth_data and bot_id.
            oriUrl?.let { put("auth_url", it) }
        })
    }

}
