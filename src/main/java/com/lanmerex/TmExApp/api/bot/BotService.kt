/*
 * Declares one POST endpoint for web-app login, sending the JSON object as the request body.
 */
package com.lanmerex.TmExApp.api.bot

import com.lanmerex.TmExApp.api.bot.data.CyvoRoInfo

import org.json.JSONObject

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface BotService {

    @POST("/auth/login_web_app")
    fun authBlock(@Body body: JSONObject): Call<CyvoRoInfo>
}
