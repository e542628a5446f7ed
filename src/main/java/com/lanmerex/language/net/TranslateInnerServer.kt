/*
 * Retrofit endpoint that POSTs a JSON body to the multi-translate path and returns a JSON call.
 */
package com.lanmerex.language.net

import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface TranslateInnerServer {

    @POST("/message/translate_multi")
    fun translate(@Body params: JSONObject): Call<JSONObject>
}
