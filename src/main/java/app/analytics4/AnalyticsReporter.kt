/*
 * Sends Firebase Analytics user properties and events, adding network and proxy details from a
 * NetworkProxyMonitor to each event. All shared state (the cached analytics instance, the failure
 * flag and the account-owner claim) is read and changed under one lock. An owner first calls
 * claimAccountOwner, which sets the pending account_count. Later, trackLoginSuccess logs the login
 * event, writes the fresh count and clears the claim, or releaseAccountOwner drops the claim and
 * recounts. accountGeneration is bumped on every claim change so that a recount done outside the
 * lock can tell whether its result is stale.
 */
package app.analytics4

import android.os.Bundle
import android.provider.Settings
import com.google.firebase.analytics.FirebaseAnalytics
import com.lanmerex.tlog.TLog
import java.util.Locale
import app.identity.FirebaseIdStore
import org.telegram.PhoneFormat.PhoneFormat
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.FileLog
import org.telegram.messenger.UserConfig
import org.telegram.messenger.UserObject
import org.telegram.tgnet.TLRPC

class AnalyticsReporter {
    /**
     * Assigned only after getInstance and setup succeed, so a failed or context-less attempt is
     * retried on the next call.
     */
    private lateinit var analytics: FirebaseAnalytics
    /**
     * Makes every failure path emit at most one TLog error for this reporter's lifetime.
     */
    private var failureReported = false

    private val networkInfo = NetworkProxyMonitor()
    private val lock = Any()
    /**
     * Compared by reference; only the holder may release the claim or emit login_success.
     */
    private var accountOwner: Any? = null
    private var accountCount: String? = null
    /**
     * Incremented on every claim, release or login so refreshAccountCount can drop a count that
     * was computed before a change.
     */
    private var accountGeneration = 0L

    fun initAnalytics() {
        synchronized(lock) {
            obtainAnalytics()
        }
    }

    fun getNetworkMonitor() = networkInfo

    /**
     * The count is stored only when no owner holds a claim, so a second claim keeps the first
     * count but takes over ownership. The stored count is returned and is also pushed as
     * account_count.
     */
    fun claimAccountOwner(owner: Any, count: String?): String? = synchronized(lock) {
        if (accountOwner == null) {
            accountCount = count
        }
        accountOwner = owner
        accountGeneration++
        try {
            val analytics = obtainAnalytics()
            if (analytics == null) {
                reportFailureOnce()
            } else {
                setUserProperty(analytics, "account_count", accountCount)
            }
        } catch (e: Exception) {
            reportFailureOnce()
        }
        accountCount
    }

    fun releaseAccountOwner(owner: Any) {
        synchronized(lock) {
            // A release from a stale or different owner is ignored, which leaves the current claim
            // untouched.
            if (accountOwner !== owner) return
            accountOwner = null
            accountCount = null
            accountGeneration++
        }
        // Runs outside the lock because counting accounts loads every UserConfig.
        refreshAccountCount()
    }

    /**
     * Null, empty or unresolvable phones set nothing here, unlike updatePhoneCountry, which passes
     * a null country through.
     */
    fun resolvePhoneCountry(phone: String?) {
        val country = PhoneCountryResolver.resolveCountryCode(phone)
        setPhoneCountryProperty(country)
    }

    /**
     * Values are gathered before taking the lock, so the synchronized block only writes
     * properties.
     */
    fun setUserProperties(user: TLRPC.User) {
        val phone = user.phone
        val phoneCountry = PhoneCountryResolver.resolveCountryCode(phone)
        val langCode = user.lang_code
        val isBot = user.bot.toString()
        val userId = user.id.toString()
        // Null only without an application context, in which case G-Channel is skipped; a missing
        // channel id becomes an empty string.
        val appChannel = ApplicationLoader.applicationContext?.let {
            AndroidUtilities.getChannelId(it) ?: ""
        }
        // Falls back to the display name when the public username is null or empty.
        val username = UserObject.getPublicUsername(user, false).takeUnless { it.isNullOrEmpty() }
            ?: UserObject.getUserName(user)

        synchronized(lock) {
            val analytics = obtainAnalytics()
            try {
                if (analytics != null) {
                    setUserProperty(analytics, "lang_code", langCode)
                    setUserProperty(analytics, "is_bot", isBot)
                    setUserProperty(analytics, "tg_user_id", userId)
                    appChannel?.let { setUserProperty(analytics, "G-Channel", it) }
                    setUserProperty(analytics, "user_name", username)
                    phoneCountry?.let { setUserProperty(analytics, "phone_country", it) }
                }
            } catch (e: Exception) {
                reportFailureOnce()
            }
        }
    }

    fun setAutoTranslateEnabled(isEnabled: Boolean) {
        synchronized(lock) {
            try {
                obtainAnalytics()?.let {
                    setUserProperty(it, "auto_translate_on", isEnabled.toString())
                }
            } catch (e: Exception) {
                reportFailureOnce()
            }
        }
    }

    fun updatePhoneCountry(phone: String?) {
        val country = PhoneCountryResolver.resolveCountryCode(phone)
        synchronized(lock) {
            try {
                obtainAnalytics()?.let {
                    setUserProperty(it, "phone_country", country)
                }
            } catch (e: Exception) {
                reportFailureOnce()
            }
        }
    }

    fun setAdblockEnabled(isEnabled: Boolean) {
        synchronized(lock) {
            try {
                obtainAnalytics()?.let {
                    setUserProperty(it, "adblock_on", isEnabled.toString())
                }
            } catch (e: Exception) {
                reportFailureOnce()
            }
        }
    }

    fun setPhoneCountryProperty(country: String?) {
        if (country.isNullOrEmpty()) return
        synchronized(lock) {
            try {
                obtainAnalytics()?.let {
                    setUserProperty(it, "phone_country", country)
                }
            } catch (e: Exception) {
                reportFailureOnce()
            }
        }
    }

    /**
     * The activated-account count is computed before logEventInternal takes the lock.
     */
    fun trackLoginSuccess(parameters: Bundle, stateChangeId: Int, owner: Any) {
        logEventInternal("login_success", parameters, stateChangeId, countActivatedAccounts(), owner)
    }

    fun trackEvent(name: String, parameters: Bundle?, stateChangeId: Int) {
        // login_success may only come from trackLoginSuccess, which carries the owner check.
        if (name == "login_success") return
        logEventInternal(name, parameters, stateChangeId, null, null)
    }

    private fun logEventInternal(
        name: String,
        parameters: Bundle?,
        stateChangeId: Int,
        loggedAccountCount: String?,
        owner: Any?
    ) {
        // Copies the caller's bundle so the parameters added below never change it.
        val eventParameters = if (parameters == null) Bundle() else Bundle(parameters)
        val snapshot = networkInfo.networkSnapshot
        val isTelegramConnected = networkInfo.isStateActive(stateChangeId)
        val proxyType = networkInfo.proxyType
        val networkType = snapshot.type
        // account_count is sent only as a user property, never as an event parameter.
        eventParameters.remove("account_count")
        eventParameters.putString("connect_telegram", isTelegramConnected.toString())
        eventParameters.putString("network_type", networkType)
        // A VPN with no app proxy is reported as system_vpn; any configured proxy type is passed
        // through unchanged.
        eventParameters.putString(
            "proxy_type",
            if (proxyType == "none" && snapshot.vpn) "system_vpn" else proxyType
        )

        synchronized(lock) {
            // A login event is only reported by the current account owner
            if (name == "login_success" && (owner == null || accountOwner !== owner)) {
                return
            }
            val analytics = obtainAnalytics() ?: return
            // Order matters: the claimed count is set before the event so the event carries it,
            // and the fresh count is written afterwards. For example, a claim stored "1" and two
            // accounts are now activated: the event goes out with 1, then the property becomes 2.
            if (name == "login_success") {
                try {
                    setUserProperty(analytics, "account_count", accountCount)
                    analytics.logEvent(name, eventParameters)
                } catch (e: Exception) {
                    reportFailureOnce()
                    // If logging fails, the claim is kept instead of being cleared.
                    return
                }
                loggedAccountCount?.let {
                    try {
                        setUserProperty(analytics, "account_count", it)
                    } catch (e: Exception) {
                        reportFailureOnce()
                    }
                }
                // Clearing the claim and bumping the generation stops an in-flight
                // refreshAccountCount from overwriting the fresh count.
                accountOwner = null
                accountCount = null
                accountGeneration++
            } else {
                try {
                    analytics.logEvent(name, eventParameters)
                } catch (e: Exception) {
                    reportFailureOnce()
                }
            }
        }
    }

    private fun obtainAnalytics(): FirebaseAnalytics? {
        // Callers hold the lock, so the instance is created at most once.
        if (this@AnalyticsReporter::analytics.isInitialized) {
            return analytics
        }
        val context = ApplicationLoader.applicationContext ?: return null
        return try {
            val instance = FirebaseAnalytics.getInstance(context)
            instance.setAnalyticsCollectionEnabled(true) // 启用收集

            // 安全的Android ID获取方式
            val androidId = try {
                Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception) {
                FileLog.e(e)
                null
            } ?: "default_user_id"

            instance.setUserId(androidId)
            analytics = instance
            // Asynchronous; the id reaches FirebaseIdStore only when the task succeeds.
            fetchAppInstanceId(instance) // 获取appInstanceId
            instance
        } catch (e: Exception) {
            reportFailureOnce()
            null
        }
    }

    fun countActivatedAccounts(): String? {
        return try {
            // Loads the configs of account slots 0 to 9 so that the activated count reflects
            // stored state.
            for (i in 0..9) {
                UserConfig.getInstance(i).loadConfig()
            }
            UserConfig.getActivatedAccountsCount().toString()
        } catch (e: Exception) {
            // The lock is taken here because callers invoke this method without holding it.
            synchronized(lock) { reportFailureOnce() }
            null
        }
    }

    private fun refreshAccountCount() {
        // The generation is bumped and recorded before the lock is released. For example, 5
        // becomes 6; a claim made during counting moves it to 7, and the check below then drops
        // the result.
        val checkGeneration = synchronized(lock) {
            if (accountOwner != null) return
            accountGeneration++
            accountGeneration
        }
        val count = countActivatedAccounts() ?: return
        synchronized(lock) {
            // Nothing is written if an owner appeared or any claim change happened while counting
            // ran unlocked.
            if (accountOwner != null || accountGeneration != checkGeneration) return
            try {
                obtainAnalytics()?.let { setUserProperty(it, "account_count", count) }
            } catch (e: Exception) {
                reportFailureOnce()
            }
        }
    }

    private fun fetchAppInstanceId(analytics: FirebaseAnalytics) {
        try {
            analytics.appInstanceId.addOnSuccessListener {
                FirebaseIdStore.setInstanceId(it)
            }.addOnFailureListener {
                FileLog.e(it)
            }
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }

    private fun setUserProperty(analytics: FirebaseAnalytics, name: String, value: String?) {
        analytics.setUserProperty(name, value)
    }

    private fun reportFailureOnce() {
        if (!failureReported) {
            failureReported = true
            TLog.e("MainReporter", "analytics_submission_failed")
        }
    }

    companion object PhoneCountryResolver {
        /**
         * Returns an upper-case two-letter code only when the calling code maps to exactly one
         * country; a calling code shared by several countries yields null.
         */
        fun resolveCountryCode(phone: String?): String? {
            if (phone.isNullOrEmpty()) {
                return null
            }
            return try {
                // Only a single leading plus sign is removed before the calling-code lookup.
                val parsedPhone = phone.removePrefix("+")
                val phoneFormat = PhoneFormat.getInstance()
                val codeInfo = phoneFormat.findCallingCodeInfo(parsedPhone)
                val countries = codeInfo?.countries
                if (countries == null || countries.size != 1) {
                    return null
                }
                // Locale.US keeps upper-casing independent of the device locale.
                val countryCode = countries[0].uppercase(Locale.US)
                if (countryCode.length == 2) countryCode else null
            } catch (e: Exception) {
                FileLog.e(e)
                null
            }
        }
    }

    /**
     * An event for the account, as the event logger and the probe hub send it.
     */
    fun logEvent(name: String, parameters: Bundle?, account: Int) = trackEvent(name, parameters, account)

    /** A finished report (VideoPlaybackReporter's payloads) for an account, stored like any event. */
    fun report(name: String, parameters: Bundle?, account: Int) = trackEvent(name, parameters, account)
}
