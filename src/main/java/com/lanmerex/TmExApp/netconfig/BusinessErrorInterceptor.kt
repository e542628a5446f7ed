/*
 * Checks each response after it comes back. Status 201 is read as a business error, and its JSON
 * err_code and toast are parsed. Other unsuccessful statuses raise a generic network-error toast,
 * but only for paths under /disk. Both cases hand off to onErrorCodeReceive on the UI thread,
 * which swaps known disk error codes for localized text and shows a long toast. The response
 * itself is always returned to the caller.
 */
package com.lanmerex.TmExApp.netconfig

import android.widget.Toast
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.FileLog
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R

class BusinessErrorInterceptor : Interceptor
{
	private val errorToastRequest = listOf("/disk")

	override fun intercept(chain: Interceptor.Chain): Response
	{
		val request = chain.request()

		var response = chain.proceed(request)

		val requestUri = request.url.toUri()

		if (response.code == 201)
		{
			runCatching {
				response.body?.let { body ->
					val json = body.string()
					// string() consumes the body, so the response is rebuilt from the same text
					// before parsing; otherwise the caller would receive an already-drained body.
					response = response.newBuilder().body(ResponseBody.create(body.contentType(), json)).build()

					val jsonObject = JSONObject(json)
					val errCode = jsonObject.getInt("err_code")
					val toast = jsonObject.optString("toast")

					AndroidUtilities.runOnUIThread {
						onErrorCodeReceive(errCode, toast)
					}
				}
			}.onFailure {
				FileLog.e(it)
			}
		}
		else if (!response.isSuccessful)
		{
			// This is a prefix match, so /disk/list qualifies and /auth/login does not.
			val showNetError = canShowNetError(requestUri.path)

			if (showNetError)
			{
				AndroidUtilities.runOnUIThread {
					val toastMessage = response.code.toString() + " " + ApplicationLoader.applicationContext?.getString(R.string.network_error)
					onErrorCodeReceive(response.code, toastMessage)
				}
			}
		}

		return response
	}

	private fun canShowNetError(requestPath: String): Boolean
	{
		return errorToastRequest.any {
			requestPath.startsWith(it)
		}
	}

	private fun onErrorCodeReceive(errorCode: Int, errorMsg: String)
	{
		var errorMessage: String? = errorMsg
		when (errorCode)
		{
			300001 -> errorMessage = LocaleController.getString("disk_error_permission",R.string.disk_error_permission)
			300002 -> errorMessage = LocaleController.getString("disk_error_more",R.string.disk_error_more)
			300003 -> errorMessage = LocaleController.getString("disk_error_fast",R.string.disk_error_fast)
			300004 -> errorMessage = LocaleController.getString("disk_error_no_folder",R.string.disk_error_no_folder)
			300007 -> errorMessage = LocaleController.getString("disk_error_cannot_share",R.string.disk_error_cannot_share)
		}
		// An unmapped code that arrives with an empty toast shows nothing.
		if (errorMessage.isNullOrEmpty()) return
		ApplicationLoader.applicationContext?.let {
			Toast.makeText(it, errorMessage, Toast.LENGTH_LONG).show()
		}
	}
}
