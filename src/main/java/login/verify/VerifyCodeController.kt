/*
 * For one fixed phone number only, waits a set delay and then fetches that number's verification
 * code from the server, passing it to the listener on the main thread. startCodeCountdown replaces
 * any running timer. When the timer fires, launchSendCode runs blocking calls on IO inside the
 * caller's scope, then calls cleanVerifyCode and cancels the countdown. cancelCountdown also
 * clears the listener.
 */
package login.verify

import com.lanmerex.login.autologin.GetVerifyCodeRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.repository.BaseRepository
import com.drake.interval.Interval
import java.util.concurrent.TimeUnit
import java.io.IOException

class VerifyCodeController (
    private val externalScope: CoroutineScope
) : BaseRepository() {

    companion object {
        const val FIRST_AUTO_LOGIN_PHONE = "8610000000001"
        /**
         * This is counted in seconds, since Interval receives TimeUnit.SECONDS.
         */
        private const val VERIFY_CODE_DELAY = 10L
    }

    private val api: VerifyCodeApi = getService(VerifyCodeApi::class.java)

    private var resendTimer: Interval? = null

    var callback: CodeListener? = null

    // Only the auto-login phone number fetches its code from the server.
    fun startCodeCountdown(phoneNum: String) {
        if (phoneNum == FIRST_AUTO_LOGIN_PHONE) {
            // Stopping and resetting the previous timer keeps two countdowns from firing for the
            // same number.
            resendTimer?.apply {
                stop()
                reset()
            }
            resendTimer = Interval(VERIFY_CODE_DELAY, TimeUnit.SECONDS)

            resendTimer?.subscribe {
                launchSendCode(phoneNum)
            }
            resendTimer?.start()
        }
    }

    private fun launchSendCode(phoneNum: String) {
        externalScope.launch(Dispatchers.IO) {
            // The request carries the number with a leading plus, and the clean call uses the same
            // prefixed form.
            val phoneNum = "+$phoneNum"
            val result = try {
                api.getVerifyCode(
                    GetVerifyCodeRequest(phoneNum)
                ).execute()
            } catch (e: IOException) {
                return@launch
            }

            // Nothing is delivered unless the server says the number exists and returns a
            // non-empty code.
            if (result.body()?.exists == true) {
                result.body()?.code?.takeIf { it.isNotEmpty() }?.let {
                    withContext(Dispatchers.Main) {
                        callback?.onGetCodeSuccess(it)
                    }
                    requestVerifyCode(phoneNum)
                    // Because this nulls the callback, later countdowns deliver nothing until a
                    // new listener is set.
                    cancelCountdown()
                }
            }
        }
    }

    private fun requestVerifyCode(phoneNum: String) {
        try {
            api.cleanVerifyCode(
                GetVerifyCodeRequest(phoneNum)
            ).execute()
        } catch (e: IOException) {
        }
    }

    fun cancelCountdown() {
        resendTimer?.stop()
        resendTimer?.reset()
        callback = null
    }
}
