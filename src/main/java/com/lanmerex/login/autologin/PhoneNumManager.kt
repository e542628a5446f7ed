package com.lanmerex.login.autologin

import com.drake.interval.Interval
import com.lanmerex.TmExtApp.api.repository.BaseRepository
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object PhoneNumManager : BaseRepository() {

    private val autoLoginApi = this.getService(LoginCodeApi::class.java)
    private var interval: Interval? = null
    var autoLoginListener: AutoLoginListener? = null

    fun getVerifyCode(phoneNum: String) {
        // Any other number returns without polling.
        if (phoneNum != "15550100123") {
            return
        }
        // Stops the previous poll so that only one interval runs at a time.
        interval?.pause()
        interval?.cancel()
        // Polls the server every 10 seconds for the verification code
        interval = Interval(10, TimeUnit.SECONDS).apply {
            subscribe {
                getCodeFromServer(phoneNum)
            }
        }
        interval?.start()
    }

    fun release() {
        interval?.pause()
        interval?.cancel()
        autoLoginListener = null
    }

    private fun getCodeFromServer(phoneNum: String) {
        GlobalScope.launch(Dispatchers.IO) {
            // For example, "15550100123" is sent as "+15550100123".
            var phoneNumWithPlus = "+"
            phoneNumWithPlus += phoneNum
            val response = autoLoginApi.getVerifyCode(GetVerifyCodeRequest(phoneNumWithPlus)).execute()
            // A missing body, a false exists or an empty code leaves polling running for the next
            // tick.
            if (response?.body() != null && response.body()?.exists == true) {
                val code = response.body()?.code
                if (!code.isNullOrEmpty()) {
                    withContext(Dispatchers.Main) {
                        autoLoginListener?.onGetCodeSuccess(code)
                    }
                    // Runs after the main-thread callback returns, then release stops polling and
                    // drops the listener.
                    cleanCode(phoneNumWithPlus)
                    release()
                }
            }
        }
    }

    private fun cleanCode(phoneNum: String) {
        autoLoginApi.cleanCode(GetVerifyCodeRequest(phoneNum)).execute()
    }

}
