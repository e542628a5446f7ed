/*
 * Builds a dedicated OkHttp and Retrofit stack for translation calls and reports each response
 * back to a NetworkReachabilityProbe attempt that travels as a request tag. service() attaches the
 * attempt to every request. The application interceptor marks the attempt completed, then peeks
 * the body to derive reachability and an error summary. The network interceptor records the HTTP
 * status and completes the attempt. Failed responses are logged at most once per 30 seconds, with
 * the timestamp held in a shared AtomicLong.
 */
package com.lanmerex.language.net

import android.os.SystemClock
import app.bot.auth.ToastErrorInterceptor
import com.lanmerex.tlog.TLog
import app.httpclient.ApiClient
import java.io.IOException
import java.util.concurrent.atomic.AtomicLong
import app.json.JsonHelper
import app.network.gson.OooO00o_2
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import org.telegram.messenger.FileLog
import retrofit2.Retrofit
import app.translate.TranslateApi

object TranslationHttp {
	private const val TAG = "TranslationHttp"
	private const val LOG_INTERVAL_MS = 30_000L
	/**
	 * Starting at minus the interval lets the first failure log even right after boot: 0 -
	 * (-30000) = 30000, which passes the check.
	 */
	private val lastLogTime = AtomicLong(-LOG_INTERVAL_MS)

	// Shared client without the toast interceptor, plus the probe interceptors
	private val client: OkHttpClient by lazy {
		// Works on a copy of the shared client's builder, so ApiClient.client keeps its own
		// ToastErrorInterceptor.
		ApiClient.client.newBuilder()
			.apply { interceptors().removeAll { it is ToastErrorInterceptor } }
			.addInterceptor(PassThroughInterceptor())
			.addNetworkInterceptor(ResponseLoggingInterceptor())
			.build()
	}

	private val retrofit: Retrofit by lazy {
		Retrofit.Builder()
			.baseUrl(ApiClient.DEFAULT_BASE_URL)
			.client(client)
			.addConverterFactory(OooO00o_2.OooO0o(JsonHelper.gson))
			.build()
	}

	// Every call made through this service carries the attempt as a request tag
	fun service(attempt: NetworkReachabilityProbe.ProbeAttempt): TranslateApi {
		// Keeps the base URL and converter but swaps in a call factory bound to this attempt, so
		// each call to service() builds a new Retrofit and proxy.
		return retrofit.newBuilder()
			.callFactory { request ->
				client.newCall(
					request.newBuilder()
						.tag(NetworkReachabilityProbe.ProbeAttempt::class.java, attempt)
						.build()
				)
			}
			.build()
			.create(TranslateApi::class.java)
	}

	private class PassThroughInterceptor : Interceptor {
		override fun intercept(chain: Interceptor.Chain): Response {
			return handleResponse(chain)
		}
	}

	private class ResponseLoggingInterceptor : Interceptor {
		override fun intercept(chain: Interceptor.Chain): Response {
			val response = chain.proceed(chain.request())
			// This runs inside the application interceptor's proceed(), so the status is set and
			// the attempt completed before handleResponse reads the body. Untagged requests pass
			// through unchanged.
			chain.request().tag(NetworkReachabilityProbe.ProbeAttempt::class.java)
				?.let { attempt ->
					attempt.statusCode = response.code
					NetworkReachabilityProbe.completeAttempt(attempt, allowlistedServiceError = true)
				}
			return response
		}
	}

	private fun handleResponse(chain: Interceptor.Chain): Response {
		val attempt = chain.request().tag(NetworkReachabilityProbe.ProbeAttempt::class.java)
		attempt?.setCompleted(true)
		val response = chain.proceed(chain.request())
		attempt?.let { probeAttempt ->
			var summary = "format=non_json"
			try {
				// peekBody copies up to 64 KiB without consuming the response, so the caller can
				// still read it. A longer body is cut off, fails to parse and keeps the default
				// summary.
				response.peekBody(64 * 1024).use { peekBody ->
					val payload = JSONObject(peekBody.string())
					val summaryParam = payload.summarizeErrors()
					probeAttempt.setReachable(summaryParam.first)
					summary = summaryParam.second
				}
			} catch (error: IOException) {
				// The response is not returned on this path, so it is closed before the error is
				// rethrown.
				response.close()
				throw error
			} catch (error: JSONException) {
				// Non-JSON bodies keep the default summary
			} catch (error: Exception) {
				FileLog.e(error)
			}
			if (!response.isSuccessful) {
				logResponse(response.code, probeAttempt.isReachable, summary)
			}
		}
		return response
	}

	private fun JSONObject.summarizeErrors(): Pair<Boolean, String> {
		val sources = listOfNotNull(
			"root" to this,
			optJSONObject("error")?.let { "error" to it },
			optJSONObject("data")?.let { "data" to it },
			optJSONObject("data")?.optJSONObject("error")?.let { "data.error" to it },
		)
		var allowlisted = false
		val summary = sources.joinToString(";") { (label, json) ->
			val code = json.opt("code") ?: json.opt("err_code") ?: json.opt("ret")
			val type = json.opt("type") ?: json.opt("err_type") ?: json.opt("error_type")
			val serviceError = type == "lanmerex_service_error"
			// For example, {"error":{"code":100001,"type":"lanmerex_service_error"}} sets
			// allowlisted and yields
			// "root(code=missing,type=missing);error(code=100001,type=lanmerex_service_error)". A
			// code read as a Long or a string does not match.
			if (code == 100001 && serviceError) {
				allowlisted = true
			}
			val codeText = when (code) {
				is Int -> code.toString()
				is Long -> code.toString()
				else -> "missing"
			}
			val typeText = when {
				serviceError -> "lanmerex_service_error"
				// A JSON null type counts as missing, not other.
				type != null && type != JSONObject.NULL -> "other"
				else -> "missing"
			}
			"$label(code=$codeText,type=$typeText)"
		}
		return allowlisted to summary
	}

	// Logs at most once per LOG_INTERVAL_MS; logging failures are ignored
	private fun logResponse(httpCode: Int, allowlisted: Boolean, summary: String) {
		try {
			val current = SystemClock.elapsedRealtime()
			val previous = lastLogTime.get()
			// compareAndSet lets only one thread claim each interval when several failures arrive
			// together.
			if (current - previous >= LOG_INTERVAL_MS && lastLogTime.compareAndSet(previous, current)) {
				TLog.w(TAG, "stage=response http_code=$httpCode allowlisted_service_error=$allowlisted $summary")
			}
		} catch (error: Exception) {
		}
	}

}
