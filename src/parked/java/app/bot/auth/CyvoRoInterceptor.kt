/*
 * Adds bot auth headers to every outgoing request whose path is not listed in
 * AuthPathRegistry.allowedPaths, and makes the call fail with IOException when the request's
 * account is not activated or has no auth info. intercept picks the account from a ProbeAttempt
 * tag first, then an AccountRequest tag, and otherwise uses the selected account. handleResponse
 * then reacts to the reply. A 401 starts a background re-auth, and a 406 with err_code 100001
 * passes the bot info in its body to CyvoRoManager.refreshCyvoRo. Both background jobs stop if
 * the account slot now holds a different user than the tag recorded.
 */
package app.bot.auth

import app.cyvoro.AccountHelper
import app.json.JsonHelper
import app.locale.CyvoRoManager
import com.lanmerex.TmExApp.api.bot.data.BotInfo
import com.lanmerex.language.net.NetworkReachabilityProbe
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import org.telegram.messenger.UserConfig

class CyvoRoInterceptor : Interceptor {
    private val interceptTag = "Nexus-Intercept"
    private val tokenHeader = "G-Token"
    private val botIdHeader = "G-B"

    /**
     * Attached as a request tag to tie a request to an account slot and to the user signed in
     * there, so later steps can tell when that slot has switched users.
     */
    data class AccountRequest(val account: Int, val userId: Long)

    private fun handleResponse(
        chain: Interceptor.Chain,
        request: Request,
    ): Response {
        var response = chain.proceed(request)
        /**
         * Only a 401 without a probe tag starts re-auth. Probe requests fall through and get the
         * same unchanged response at the end.
         */
        if (response.code == 401) {
            val probe = request.tag(NetworkReachabilityProbe.ProbeAttempt::class.java)
            if (probe == null) {
                // Re-auth runs off the calling thread, so the caller gets the 401 at once. Any
                // failure in it is dropped.
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        val tag = request.tag(AccountRequest::class.java)
                        val account = tag?.account ?: AccountHelper.getSelectedAccount()
                        // Skip if the account switched to another user meanwhile
                        if (tag != null && UserConfig.getInstance(account).clientUserId != tag.userId) {
                            return@launch
                        }
                        CyvoRoManager.requestAuth(account)
                    } catch (e: Throwable) {
                    }
                }
                return response
            }
        } else if (response.code == 406) {
            // Any exception while reading or parsing the body, such as non-JSON text or a missing
            // err_code, is swallowed, so a malformed 406 never fails the call.
            try {
                response.body?.let {
                    val source = it.source()
                    val json = source.peek().readUtf8()
                    val jsonObject = JSONObject(json)
                    val errorCode = jsonObject.getInt("err_code")
                    // The server sends fresh bot info along with this error code
                    if (errorCode == 100001) {
                        val dataString = JsonHelper.toJsonString(jsonObject.getJSONObject("data"))
                        val botInfo = JsonHelper.parseObjectAs(dataString, BotInfo::class.java)
                        val tag = request.tag(AccountRequest::class.java)
                        val probe = request.tag(NetworkReachabilityProbe.ProbeAttempt::class.java)
                        // Same order as in intercept: the probe's accountIndex, then the
                        // AccountRequest tag, then the selected account.
                        val accountId = probe?.accountIndex
                            ?: tag?.account
                            ?: AccountHelper.getSelectedAccount()
                        GlobalScope.launch(Dispatchers.IO) {
                            if (tag != null && UserConfig.getInstance(accountId).clientUserId != tag.userId) {
                                return@launch
                            }
                            CyvoRoManager.refreshCyvoRo(accountId, botInfo!!)
                        }
                    }
                    // The body was read above, so hand on a copy of it
                    val newResponse = try {
                        response.newBuilder()
                            .body(json.toResponseBody(it.contentType()))
                            .build()
                    } finally {
                        // The body is now held in the json string, so the original source and
                        // response are closed even when building the copy throws.
                        source.close()
                        response.close()
                    }
                    response = newResponse
                }
            } catch (e: Throwable) {
            }
        }
        return response
    }


    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val probe = request.tag(NetworkReachabilityProbe.ProbeAttempt::class.java)
        val tag = request.tag(AccountRequest::class.java)
        // When neither tag is present, accountId stays null and the global activation check plus
        // the selected account are used instead.
        val accountId = probe?.accountIndex ?: tag?.account
        val tagUserId = probe?.userId ?: tag?.userId
        val path = request.url.toUrl().path
        // Only the URL path is compared, so "/common/bootstrap?x=1" is exempt but
        // "/common/bootstrap/" is not.
        if (!AuthPathRegistry.allowedPaths.contains(path)) {
            val activated = if (accountId != null) {
                val userConfig = UserConfig.getInstance(accountId)
                // A pinned account passes only if its slot is activated and the tag's user id is
                // known and equal to the slot's current user. A probe with a null userId therefore
                // never gets headers.
                userConfig.isClientActivated && tagUserId != null &&
                    userConfig.clientUserId == tagUserId
            } else {
                AccountHelper.isActivated()
            }
            if (activated) {
                val account = accountId ?: AccountHelper.getSelectedAccount()
                val instance = CyvoRoManager
                var authInfo = instance.getAuthInfo(account)
                // requestAuth runs synchronously on this network thread and the result is read
                // again. If it is still null, control reaches the IOException below.
                if (authInfo == null) {
                    instance.requestAuth(account)
                    authInfo = instance.getAuthInfo(account)
                }
                if (authInfo != null) {
                    // Checked again after the possibly slow requestAuth: if the slot switched
                    // users in the meantime, the request is aborted rather than sent with another
                    // user's token.
                    if (accountId != null) {
                        val currentUserId = UserConfig.getInstance(account).clientUserId
                        if (tagUserId == null || currentUserId != tagUserId) {
                            throw IOException("request account changed")
                        }
                    }
                    // The tag is the same object the request was built with, so whoever holds that
                    // ProbeAttempt sees which auth info was sent.
                    probe?.authInfo = authInfo
                    val r = request.newBuilder()
                        .header(tokenHeader, "${authInfo.token}")
                        .header(botIdHeader, "${instance.readBotInfo().botId ?: 0}")
                        .build()
                    return handleResponse(chain, r)
                }
            }
            // Reached when the account is not activated or no auth info could be obtained. The
            // message reports only the global activation state.
            throw IOException("account activated ${AccountHelper.isActivated()}")
        } else {
            return handleResponse(chain, request)
        }
    }
}
