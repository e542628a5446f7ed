/*
 * The HTTP side of RemoteTranslateServer: a Retrofit service bound to one TranslateEndpoints
 * endpoint (its base URL), over the app's shared client, that posts the raw JSON body to
 * /message/translate_multi and reads the bare JSON answer. Each answer's HTTP status is written to
 * the endpoint (statusCode), where the 401 retry reads it.
 * The parked com/lanmerex/language/net/TranslationHttp.kt is another version (a service per
 * reachability-probe attempt) that RemoteTranslateServer does not call.
 */
package com.lanmerex.language.net

import app.httpclient.ApiClient
import java.lang.reflect.Type
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST

object TranslationHttp {

    interface Service {
        @POST("/message/translate_multi")
        fun request(@Body params: JSONObject): Call<JSONObject>
    }

    /** org.json bodies both ways, without the backend's data envelope. */
    private object JsonObjectConverters : Converter.Factory() {
        private val mediaType = "application/json; charset=UTF-8".toMediaType()

        override fun requestBodyConverter(
            type: Type,
            parameterAnnotations: Array<out Annotation>,
            methodAnnotations: Array<out Annotation>,
            retrofit: Retrofit
        ): Converter<*, RequestBody>? =
            if (type == JSONObject::class.java) Converter<JSONObject, RequestBody> { it.toString().toRequestBody(mediaType) } else null

        override fun responseBodyConverter(
            type: Type,
            annotations: Array<out Annotation>,
            retrofit: Retrofit
        ): Converter<ResponseBody, *>? =
            if (type == JSONObject::class.java) Converter<ResponseBody, JSONObject> { body -> body.use { JSONObject(it.string()) } } else null
    }

    fun createService(endpoint: TranslateEndpoints.Endpoint): Service {
        val client: OkHttpClient = ApiClient.client.newBuilder()
            .addNetworkInterceptor { chain ->
                chain.proceed(chain.request()).also { endpoint.statusCode = it.code }
            }
            .build()
        val baseUrl = if (endpoint.baseUrl.endsWith("/")) endpoint.baseUrl else endpoint.baseUrl + "/"
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(JsonObjectConverters)
            .build()
            .create(Service::class.java)
    }
}
