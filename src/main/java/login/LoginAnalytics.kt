/*
 * Tracks one login flow for an account and reports its events to the probe store from
 * NetworkProbeManager, adding extra metrics to most event bundles. The state field starts at
 * initial. It moves to session-ready once the user id is known, and from there to finalized when a
 * matching login is seen; finish() moves an initial flow to finished. Nearly every reporting
 * method does nothing outside the initial state. Timed steps are PendingEvent handles stored by
 * name, and only the handle stored now can be finished, so restarting a step makes the older
 * handle inert. putSessionParams and restore carry the id, alive time, attempt count and country
 * across recreation.
 */
package login

import app.analytics4.AnalyticsReporter
import app.analytics4.EventLogger
import android.os.Bundle
import android.os.SystemClock
import com.lanmerex.tlog.TLog
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC
import app.ids.NetworkProbeManager
import java.security.MessageDigest
import java.util.UUID
import kotlin.math.max

class LoginAnalytics(private val account: Int, incomingSession: Bundle?) {
    /**
     * Holds at most one live handle per event name. Starting a name again replaces the earlier
     * handle.
     */
    private val pendingEvents: MutableMap<String, PendingEvent> = HashMap()
    /**
     * Taken from the restored bundle when present; otherwise a fresh random UUID.
     */
    private val analyticsId: String
    private val attemptCount: String?
    private val lock = Any()

    /**
     * Milliseconds the flow has been alive, summed across recreations. It is null when the saved
     * value was missing or invalid, or after an overflow, and then no duration is reported at
     * login.
     */
    private var aliveMs: Long?
    private var startTime: Long
    private var loginType = "phone"
    private var loginCodeType: String? = null
    private var countryCode: String? = null
    /**
     * Incremented by new non-QR logins, QR closes and resets. isCurrentSession compares against
     * it.
     */
    private var sessionId: Long = 0
    private var state: Int = STATE_INITIAL
    private var userId: Long = 0
    /**
     * Hex SHA-256 of the user id, sent as tg_uid when login succeeds.
     */
    private var tgUid: String? = null
    /**
     * Makes sure the metadata warning is logged at most once per instance.
     */
    private var metadataWarned = false
    /**
     * The last screen passed to setScreen, used to skip repeats.
     */
    private var currentScreen: String? = null

    init {
        analyticsId = incomingSession?.getString("analytics_id") ?: UUID.randomUUID().toString()
        // A new flow starts at zero. A restored flow keeps the saved value only if it parses as a
        // non-negative number, so "-5" or "abc" give null.
        aliveMs = if (incomingSession == null) 0L else incomingSession.getString("analytics_alive")?.toLongOrNull()?.takeIf { it >= 0 }
        startTime = SystemClock.elapsedRealtime()
        val probeStore = NetworkProbeManager.getStoreAlias()
        val count = if (incomingSession == null) {
            probeStore.countActivatedAccounts()
        } else {
            // A restored count is kept only if it lies between 0 and 10: "3" stays "3", while "12"
            // becomes null.
            incomingSession.getString("analytics_count")?.toIntOrNull()?.takeIf { it in 0..10 }?.toString()
        }
        // The lock object serves as the owner token; finish releases ownership with the same
        // object.
        attemptCount = probeStore.claimAccountOwner(lock, count)
        // A country is kept only if it is exactly two uppercase letters: "US" is kept, "us" is
        // dropped.
        countryCode = incomingSession?.getString("analytics_country")?.takeIf { COUNTRY_PATTERN.matches(it) }
    }


    /**
     * Switches the flow to QR login with no code type or country, and returns the new session id.
     */
    fun nextSessionId(): Long {
        sessionId++
        loginType = "qrcode"
        loginCodeType = null
        countryCode = null
        return sessionId
    }

    /**
     * Runs only once, and only from the initial state. Afterwards pending handles are dropped and
     * every reporting method returns early.
     */
    fun finish() {
        if (state != STATE_INITIAL) return
        state = STATE_FINISHED
        pendingEvents.clear()
        NetworkProbeManager.getStoreAlias().releaseAccountOwner(lock)
    }

    fun putExtraParams(bundle: Bundle) {
        val extraParams = NetworkProbeManager.buildMetrics()
        for ((key, value) in extraParams) {
            // Every metric value is stored as its toString form.
            bundle.putString(key, value.toString())
        }
    }

    fun onUserIdSet(userId: Long, userTgvoipStr: String?) {
        if (state != STATE_INITIAL) return
        // For QR logins no phone country was entered, so the country is resolved from the given
        // string.
        if (loginType == ANALYTICS_LOGIN_TYPE_QR) {
            countryCode = AnalyticsReporter.resolveCountryCode(userTgvoipStr)
        }
        this.userId = userId
        // A zero or negative id leaves tgUid null.
        if (userId > 0) {
            try {
                // Only a hex SHA-256 of the user id is reported
                val digest = MessageDigest.getInstance("SHA-256").digest(userId.toString().toByteArray(Charsets.UTF_8))
                val hex = CharArray(digest.size * 2)
                for (i in digest.indices) {
                    val value = digest[i].toInt() and 0xff
                    // Example: a byte 0xAB gives the value 171. 171 ushr 4 is 10, which gives 'a',
                    // and 171 and 0x0f is 11, which gives 'b'.
                    hex[i * 2] = "0123456789abcdef"[value ushr 4]
                    hex[i * 2 + 1] = "0123456789abcdef"[value and 0x0f]
                }
                tgUid = String(hex)
            } catch (ignored: Exception) {
                // If hashing fails, one warning is logged and tgUid stays null.
                reportUnavailable()
            }
        }
        // From here on, step results are no longer reported; only onAccountLoggedIn still acts.
        state = STATE_SESSION_READY
        pendingEvents.clear()
    }

    private fun reportUnavailable() {
        if (!metadataWarned) {
            metadataWarned = true
            TLog.e(TAG, "metadata_unavailable")
        }
    }

    fun reportMetadataUnavailable() {
        reportUnavailable()
    }

    fun startLogin(type: String, countryCode: String?): PendingEvent {
        // Outside the initial state this returns a handle that is never stored, so finishing it
        // has no effect.
        if (state != STATE_INITIAL) return PendingEvent(this, EVENT_SUBMIT_RESULT, SystemClock.elapsedRealtime())
        pendingEvents.clear()
        // A QR login keeps the current session id; other login types start a new one.
        if (type != ANALYTICS_LOGIN_TYPE_QR) {
            sessionId++
        }
        loginType = type
        loginCodeType = null
        // An invalid country is stored as null, and that null is also sent to
        // setPhoneCountryProperty.
        this.countryCode = countryCode?.takeIf { COUNTRY_PATTERN.matches(it) }
        val probeStore = NetworkProbeManager.getStoreAlias()
        probeStore.setPhoneCountryProperty(this.countryCode)
        val bundle = Bundle()
        bundle.putString("login_type", type)
        this.countryCode?.let { bundle.putString("phone_country", it) }
        putExtraParams(bundle)
        if (state == STATE_INITIAL) {
            probeStore.trackEvent("login_submit", bundle, account)
        }
        return startEvent(EVENT_SUBMIT_RESULT)
    }

    fun setCodeType(codeType: String?) {
        if (state == STATE_INITIAL) loginCodeType = codeType
    }

    fun setScreen(screenName: String?) {
        // The same screen twice in a row is logged once. A null name records the change but logs
        // nothing.
        if (state != STATE_INITIAL || screenName == currentScreen) return
        currentScreen = screenName
        screenName?.let { logScreen(it) }
    }

    fun clearScreen() { currentScreen = null }

    fun startEvent(event: String): PendingEvent {
        val pendingEvent = PendingEvent(this, event, SystemClock.elapsedRealtime())
        // Handles are registered only in the initial state, so a handle started later can never be
        // finished.
        if (state == STATE_INITIAL) pendingEvents[event] = pendingEvent
        return pendingEvent
    }

    fun discardEvent(event: PendingEvent?) {
        // Marks the current handle finished without reporting anything, so a later finish for it
        // is ignored.
        if (state == STATE_INITIAL && event != null && event.owner === this && pendingEvents[event.name] === event) {
            event.finished = true
        }
    }

    fun getSubmitResult(): PendingEvent {
        val event = pendingEvents[EVENT_SUBMIT_RESULT]
        // Reuses an unfinished QR submit handle. Otherwise a new QR login starts, which reports
        // login_submit again.
        if (event != null && !event.finished && ANALYTICS_LOGIN_TYPE_QR == loginType) {
            return event
        }
        return startLogin(ANALYTICS_LOGIN_TYPE_QR, null)
    }

    fun onSentCodeType(event: PendingEvent?, type: TLRPC.auth_SentCodeType?, error: TLRPC.TL_error?, success: Boolean) {
        if (event != null && event.owner === this && pendingEvents[event.name] === event && !event.finished && state == STATE_INITIAL) {
            // The code type is recorded only when the handle passes the same checks that
            // finishEventWithResult applies.
            loginCodeType = getSentCodeTypeName(type)
            finishEventWithSuccess(event, error, success)
        }
    }

    fun finishEventWithSuccess(event: PendingEvent?, error: TLRPC.TL_error?, success: Boolean) {
        finishEventWithResult(event, if (success) "success" else "fail", error)
    }

    fun onTimeout(event: PendingEvent?) {
        finishEventWithResult(event, "timeout", null)
    }

    fun finishEventWithResult(event: PendingEvent?, resultStatus: String?, error: TLRPC.TL_error?) {
        // Each handle reports at most once, and only if it is still the one stored under its name
        // in this instance.
        if (state != STATE_INITIAL || event == null || event.owner !== this || event.finished || pendingEvents[event.name] !== event) return
        event.finished = true
        val bundle = Bundle()
        bundle.putString("result", resultStatus)
        // Clamped at zero in case the measured duration comes out negative.
        bundle.putLong("duration_ms", max(SystemClock.elapsedRealtime() - event.startedAt, 0L))
        // A timeout reports the fixed code -100 with type "time_out". A failure reports the
        // server's code and text when an error is given. A success reports no error fields.
        if ("timeout" == resultStatus) {
            bundle.putLong("error_code", -100L)
            bundle.putString("error_type", "time_out")
        } else if ("success" != resultStatus && error != null) {
            bundle.putLong("error_code", error.code.toLong())
            bundle.putString("error_type", error.text)
        }
        if (EVENT_SUBMIT_RESULT == event.name) {
            bundle.putString("login_type", loginType)
            loginCodeType?.let { bundle.putString("login_code_type", it) }
            putExtraParams(bundle)
        }
        // These step events also carry the extra metrics; other events are sent with only the
        // result, duration and error fields.
        if (EVENT_QR_POPUP_SHOW == event.name || EVENT_INAPP_CODE_VERIFY == event.name || EVENT_EMAIL_CODE_VERIFY == event.name || EVENT_FRAGMENT_CODE_VERIFY == event.name || EVENT_TWOSTEP_RESULT == event.name) {
            putExtraParams(bundle)
        }
        NetworkProbeManager.getStoreAlias().trackEvent(event.name, bundle, account)
    }

    fun onAccountLoggedIn(loggedInAccount: Int) {
        // Acts only after onUserIdSet, and only for this account's login by the same user. Moving
        // to finalized makes the report happen once.
        if (state != STATE_SESSION_READY || loggedInAccount != account || UserConfig.getInstance(account).clientUserId != userId) return
        state = STATE_FINALIZED
        // Adds the time since the last update before the duration is read.
        updateAliveTime()
        val bundle = Bundle()
        aliveMs?.let { bundle.putLong("duration_ms", it) }
        bundle.putString("login_type", loginType)
        loginCodeType?.let { bundle.putString("login_code_type", it) }
        tgUid?.let { bundle.putString("tg_uid", it) }
        putExtraParams(bundle)
        val probeStore = NetworkProbeManager.getStoreAlias()
        probeStore.setPhoneCountryProperty(countryCode)
        probeStore.trackLoginSuccess(bundle, account, lock)
    }

    fun logScreen(name: String) {
        if (state != STATE_INITIAL) return
        // Listed names go to EventLogger together with the metrics. Any other name goes to the
        // probe store with no parameters.
        when (name) {
            "login_start_page_view", "login_email_page_view", "login_fragment_code_page_view", "login_inapp_code_page_view", "login_email_code_page_view", "login_smsfee_page_view", "login_twostep_page_view", "login_inapp_code_click_opentg", "login_inapp_code_click_nocode", "login_click_signup_tips", "login_click_unban_tips" -> Unit
            else -> {
                NetworkProbeManager.getStoreAlias().trackEvent(name, null, account)
                return
            }
        }
        EventLogger.logEventForAccount(name, NetworkProbeManager.buildMetrics(), account)
    }

    fun updateAliveTime() {
        val now = SystemClock.elapsedRealtime()
        val delta = max(now - startTime, 0L)
        // Example: with aliveMs 5000 and 3000 ms passed, aliveMs becomes 8000. If the addition
        // would overflow Long, aliveMs becomes null and a warning is logged once.
        aliveMs = aliveMs?.let { if (Long.MAX_VALUE - it < delta) { reportUnavailable(); null } else it + delta }
        startTime = now
    }

    fun putSessionParams(bundle: Bundle) {
        if (state != STATE_INITIAL) return
        updateAliveTime()
        // restore only accepts a bundle with version 1, this account, and a non-empty
        // analytics_id.
        bundle.putInt("analytics_version", 1)
        bundle.putInt("analytics_account", account)
        bundle.putString("analytics_id", analyticsId)
        aliveMs?.let { bundle.putString("analytics_alive", it.toString()) }
        attemptCount?.let { bundle.putString("analytics_count", it) }
        countryCode?.let { bundle.putString("analytics_country", it) }
    }

    /**
     * True only while a QR login in the initial state still has the given session id.
     */
    fun isCurrentSession(sessionId: Long) = state == STATE_INITIAL && ANALYTICS_LOGIN_TYPE_QR == loginType && sessionId == this.sessionId

    fun logCloseQr(status: String) {
        if (state != STATE_INITIAL) return
        val extraParams = Bundle()
        extraParams.putString("qr_status", status)
        putExtraParams(extraParams)
        NetworkProbeManager.getStoreAlias().trackEvent(EVENT_CLOSE_QR_POPUP, extraParams, account)
        // Moving to a new session id makes isCurrentSession false for older QR sessions. Removing
        // the handles makes their later finishes do nothing.
        sessionId++
        pendingEvents.remove(EVENT_QR_POPUP_SHOW)
        pendingEvents.remove(EVENT_SUBMIT_RESULT)
    }

    /**
     * Every outstanding handle becomes inert and a new session id begins.
     */
    fun resetSession() {
        pendingEvents.clear()
        sessionId++
    }

    /**
     * finished blocks repeated reports. owner is compared by identity so that handles from another
     * instance are rejected.
     */
    class PendingEvent(val owner: LoginAnalytics, val name: String, val startedAt: Long) {
        var finished: Boolean = false
    }

    companion object {
        private const val TAG = "LoginAnalytics"
        private const val ANALYTICS_LOGIN_TYPE_QR = "qrcode"
        /**
         * Must match the whole string, so "USA" and "us" are both rejected.
         */
        private val COUNTRY_PATTERN = Regex("[A-Z]{2}")
        private const val STATE_INITIAL = 0
        private const val STATE_SESSION_READY = 1
        private const val STATE_FINALIZED = 2
        private const val STATE_FINISHED = 3
        private const val EVENT_SUBMIT_RESULT = "login_submit_result"
        private const val EVENT_QR_POPUP_SHOW = "login_qr_popup_show"
        private const val EVENT_CLOSE_QR_POPUP = "login_close_qr_popup"
        private const val EVENT_INAPP_CODE_VERIFY = "login_inapp_code_verify"
        private const val EVENT_EMAIL_CODE_VERIFY = "login_email_code_verify"
        private const val EVENT_FRAGMENT_CODE_VERIFY = "login_fragment_code_verify"
        private const val EVENT_TWOSTEP_RESULT = "login_twostep_result"

        @JvmStatic
        fun restore(account: Int, bundle: Bundle): LoginAnalytics {
            // Reuse the saved session only if it belongs to this account
            val validSession = bundle.getInt("analytics_version") == 1 && bundle.getInt("analytics_account", -1) == account && !bundle.getString("analytics_id").isNullOrEmpty()
            // An invalid bundle is replaced by an empty Bundle rather than null, so the
            // constructor still takes its restore branch: a new random id, a null alive time and a
            // null attempt count.
            val analytics = LoginAnalytics(account, if (validSession) bundle else Bundle())
            // Sends the restored country back to the probe store.
            analytics.countryCode?.let { NetworkProbeManager.getStoreAlias().setPhoneCountryProperty(it) }
            return analytics
        }

        @JvmStatic
        fun getSentCodeTypeName(sentCodeType: TLRPC.auth_SentCodeType?): String? {
            // Null and unrecognised types map to null, and in that case login_code_type is left
            // out of reports.
            return when (sentCodeType) {
                is TLRPC.TL_auth_sentCodeTypeApp -> "inapp"
                is TLRPC.TL_auth_sentCodeTypeSms -> "sms"
                is TLRPC.TL_auth_sentCodeTypeFirebaseSms -> "firebase_sms"
                is TLRPC.TL_auth_sentCodeTypeCall -> "call"
                is TLRPC.TL_auth_sentCodeTypeFlashCall -> "flash_call"
                is TLRPC.TL_auth_sentCodeTypeMissedCall -> "missed_call"
                is TLRPC.TL_auth_sentCodeTypeEmailCode -> "email"
                is TLRPC.TL_auth_sentCodeTypeSetUpEmailRequired -> "email_setup"
                is TLRPC.TL_auth_sentCodeTypeFragmentSms -> "fragment"
                is TLRPC.TL_auth_sentCodeTypeSmsWord -> "word"
                is TLRPC.TL_auth_sentCodeTypeSmsPhrase -> "phrase"
                else -> null
            }
        }
    }
}
