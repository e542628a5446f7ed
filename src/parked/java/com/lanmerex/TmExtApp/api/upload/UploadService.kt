/*
 * Declares the Retrofit POST endpoints with JSON bodies; the first two return Calls that callers
 * execute, and exchangeUrl suspends.
 */
package com.lanmerex.TmExtApp.api.upload

import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface UploadService {
    @POST("/upload/oss_config")
    fun getOssToken(@Body info: JSONObject?): Call<OSSTokenJson>

    @POST("/upload/custom_auth")
    fun getOssTokenAuth(@Body info: JSONObject?): Call<OSSToken>?

    @POST("/upload/gen")
    suspend fun exchangeUrl(@Body info: JSONObject?): JSONObject?
}
