/*
 * Adds the current account's token and the bot id as headers to each request whose path is not on
 * BotNetConfig's no-auth list. Auth info comes from AuthServer and is loaded once in place if it
 * is not cached. If there is no activated account or no auth info, the request fails with
 * IOException before reaching the network. proceed reloads auth info in the background on a 401
 * and handles a 406 as described below.
 */
package com.lanmerex.TmExApp.netconfig

import com.lanmerex.TmExApp.api.bot.data.BotInfo
import com.lanmerex.TmExApp.feature.TGAccount
import com.lanmerex.TmExApp.feature.bot.BotConstants
import com.lanmerex.TmExApp.feature.tg.AuthServer
import com.lanmerex.json.JSON
import java.io.IOException
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject

class CyvoRoInterceptor : Interceptor
{
	private val HEADER_TOKEN_KEY = "G-Token"

	private val HEADER_ID_KEY = "G-B"

	private val botId = BotConstants.botId

	override fun intercept(chain: Interceptor.Chain): Response
	{
		val request = chain.request()
		val requestPath = request.url.toUrl().path

		// The path must match exactly, so adding any extra segment to a listed path makes it
		// require auth.
		if (!BotNetConfig.getNoAuthWhitePathSet().contains(requestPath))
		{
			val tgAccount = TGAccount

			if (tgAccount.isAccountActivated())
			{
				val activatedAccount = tgAccount.currentAccount

				val authServer = AuthServer
				var authInfo = authServer.getAuthInfo(activatedAccount)

				// Looks the auth info up again after loading; if it is still null, control falls
				// through to the IOException.
				if (authInfo == null)
				{
					authServer.loadAuthInfo(activatedAccount)
					authInfo = authServer.getAuthInfo(activatedAccount)
				}

				if (authInfo != null)
				{
					val buildRequest = request.newBuilder()
						.header(HEADER_TOKEN_KEY, "${authInfo.token}")
						.header(HEADER_ID_KEY, "$botId").build()

					return proceed(chain, buildRequest)
				}
			}

			throw IOException("account activated ${tgAccount.isAccountActivated()}")
		}

		return proceed(chain, request)
	}

	private fun proceed(chain: Interceptor.Chain, request: Request): Response
	{
		var response = chain.proceed(request)

		if (response.code == HttpURLConnection.HTTP_UNAUTHORIZED)
		{
			// The reload runs on the IO dispatcher and its failures are discarded; the 401
			// response is returned without a retry.
			GlobalScope.launch(Dispatchers.IO) {
				runCatching {
					val tgAccount = TGAccount.currentAccount
					AuthServer.loadAuthInfo(tgAccount)
				}
			}
		}
		else if (response.code == HttpURLConnection.HTTP_NOT_ACCEPTABLE)
		{
			// On 406 the body is read here, and err_code 100001 passes its data to
			// AuthServer.syncBotInfo; a parse failure still returns the response with its body.
			runCatching {
				val body = response.body ?: return response
				val source = body.source() ?: return response
				val json = source.readUtf8()
				runCatching {
					val jsonObject = JSONObject(json)
					val errCode = jsonObject.getInt("err_code")

					if (errCode == 100001)
					{
						val dataStr = jsonObject.getJSONObject("data")
						// Converts the data object to JSON text and parses it back so it maps onto
						// BotInfo.
						val bean = JSON.parseObject(JSON.toJSONString(dataStr), BotInfo::class.java)
						val tgAccount = TGAccount.currentAccount
						GlobalScope.launch(Dispatchers.IO) {
							AuthServer.syncBotInfo(tgAccount,bean)
						}
					}
				}

				// the body has been consumed: rebuild the response from it, then close the source and the original response
				val newResponse = try
				{
					response.newBuilder().body(ResponseBody.create(body.contentType(), json)).build()
				}
				catch (e: Throwable)
				{
					source.close()
					response.close()
					throw e
				}
				source.close()
				response.close()
				response = newResponse
			}
		}

		return response
	}
}
