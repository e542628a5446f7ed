/*
 * Retrofit endpoint that posts a Voice2TextRequest as the body to /asr/recognition and returns an
 * unexecuted Call.
 */
package com.lanmerex.record.net

import com.lanmerex.record.Voice2TextRequest
import com.lanmerex.record.Voice2TextResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface Voice2TextApi {
    @POST("/asr/recognition")
    fun voice2Text(@Body request: Voice2TextRequest): Call<Voice2TextResponse>
}
