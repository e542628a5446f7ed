/*
 * Keeps one bot authorization record per account, both in a memory map and in the settings store,
 * and gets a new one through a blocking network flow. getAuthInfo reads the map first and the
 * store second, and drops any record that is too old. requestAuth and refreshCyvoRo each start
 * one coroutine that resolves the bot user, fetches the web app URL, pulls out its web app data,
 * calls the auth server and caches the returned token. The authJob and authSession pair is guarded
 * by a lock on this object, so callers who arrive while a flow is running wait on that job instead
 * of starting another. refreshCyvoRo also replaces the stored bot info and preempts a running
 * flow of the other type.
 */
package app.locale

import android.util.Base64
import app.authserver.AuthServer
import app.botadmin.sdk.SettingsProvider
import app.cyvoro.AuthUrlHelper
import app.json.JsonHelper
import app.nexus.botadmin.TLUserChecker
import com.lanmerex.TmExApp.api.bot.data.CyvoRoInfo
import com.lanmerex.TmExApp.api.bot.data.CyvoRoLocalInfo
import com.lanmerex.TmExApp.api.bot.data.BotInfo
import com.lanmerex.tlog.TLog
import java.net.URLDecoder
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking
import org.telegram.messenger.UserConfig
import retrofit2.Call

object CyvoRoManager {
    // Marker for an account that has no usable authorization.
    private val emptyAuthInfo: CyvoRoLocalInfo by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CyvoRoLocalInfo() }

    /**
     * Volatile so that requestAuth, which reads it outside any lock, sees the latest value written
     * by saveBotInfo; it is loaded once, when the object is first used.
     */
    @Volatile
    private var botInfo: BotInfo = loadBotInfo()

    /**
     * Keyed by buildAuthKey; a value is either a real record or emptyAuthInfo, and the marker is
     * kept so repeated lookups skip the settings store.
     */
    private val authCache = ConcurrentHashMap<String, CyvoRoLocalInfo>()
    /**
     * authJob and authSession are always set together and cleared together while holding the lock
     * on CyvoRoManager; they describe the one flow in progress.
     */
    private var authJob: Deferred<Unit>? = null
    private var authSession: AuthSession? = null

    // One running authorization; once cancelled, no new call is attached to it.
    private class AuthSession(val type: Int) {
        /**
         * Set by the thread that cancels and read by the thread running the flow, hence volatile.
         */
        @Volatile
        var cancelled: Boolean = false

        /**
         * After cancel() the setter drops new calls, so a call created after cancellation is never
         * stored, and the read-back before execute() finds null and sends nothing.
         */
        var primaryCall: Call<CyvoRoInfo>? = null
            set(value) {
                if (!cancelled) {
                    field = value
                }
            }

        private var secondaryCall: Call<CyvoRoInfo>? = null

        /**
         * Idempotent; cancelling a Retrofit call makes a blocked execute() throw, and the flow's
         * runCatching swallows that, so nothing is cached.
         */
        fun cancel() {
            if (cancelled) {
                return
            }
            cancelled = true
            primaryCall?.cancel()
            secondaryCall?.cancel()
        }
    }

    /**
     * An empty string means nothing was saved; a parse failure, including a null result hitting
     * !!, is caught, and both cases fall back to the same default BotInfo.
     */
    private fun loadBotInfo(): BotInfo {
        val raw = SettingsProvider.instance.getString("bot_local_info", "").orEmpty()
        return try {
            if (raw.isEmpty()) {
                BotInfo(7113544099L, "SampleAssistant")
            } else {
                JsonHelper.parseObjectAs(raw, BotInfo::class.java)!!
            }
        } catch (tr: Throwable) {
            BotInfo(7113544099L, "SampleAssistant")
        }
    }

    /**
     * Requires a token, a non-zero botId, the original auth data and a write time, then compares
     * age in seconds; for example, writeTime 1000 and now 1500 give 500, which is valid while
     * validityPeriod exceeds 500. abs makes a clock that moved backwards count the same way.
     */
    fun isAuthValid(authInfo: CyvoRoLocalInfo): Boolean {
        val authToken = authInfo.token
        if (authToken.isNullOrEmpty()) {
            return false
        }
        val authBotId = authInfo.botId
        if (authBotId == null || authBotId == 0L) {
            return false
        }
        if (authInfo.oriCyvoRoData == null) {
            return false
        }
        val writeTime = authInfo.writeTime ?: return false
        val now = System.currentTimeMillis() / 1000
        return abs(now - writeTime) < authInfo.validityPeriod
    }

    /**
     * For example, account 0 gives the key "0_6075252249"; the same key is used for the map and
     * the store.
     */
    private fun buildAuthKey(account: Int): String {
        return "${account}_6075252249"
    }

    /**
     * Blocks the calling thread, because requestAuth uses runBlocking, until the flow it starts or
     * joins has finished.
     */
    fun ensureAuthorized(account: Int) {
        if (getAuthInfo(account) == null) {
            requestAuth(account)
        }
    }

    /**
     * On a map hit, the marker returns null and an expired record is swapped for the marker, which
     * also removes it from the store. On a miss, the stored JSON is parsed and validated the same
     * way.
     */
    fun getAuthInfo(account: Int): CyvoRoLocalInfo? {
        val authKey = buildAuthKey(account)
        var info = authCache[authKey]
        if (info != null) {
            if (info == emptyAuthInfo) {
                return null
            }
            if (!isAuthValid(info)) {
                cacheAuthInfo(account, emptyAuthInfo)
                return null
            }
        } else {
            val raw = SettingsProvider.instance.getString(authKey, "").orEmpty()
            info = if (raw.isEmpty()) {
                emptyAuthInfo
            } else {
                try {
                    val parsed = JsonHelper.parseObjectAs(raw, CyvoRoLocalInfo::class.java)
                    if (parsed == null) {
                        emptyAuthInfo
                    } else if (!isAuthValid(parsed)) {
                        cacheAuthInfo(account, emptyAuthInfo)
                        emptyAuthInfo
                    } else {
                        parsed
                    }
                } catch (tr: Throwable) {
                    emptyAuthInfo
                }
            }
            // The marker is cached too, so later misses return null without reading the store,
            // until a successful auth replaces the entry.
            info = authCache.putIfAbsent(authKey, info) ?: info
        }
        return if (info == emptyAuthInfo) null else info
    }

    // Reads the "exp" claim from the token payload; falls back to 30 days.
    private fun getTokenExpiry(tokenString: String?): Long {
        if (tokenString == null) {
            return 60L * 60 * 24 * 30
        }
        val parts = tokenString.split('.')
        if (parts.size < 3) {
            return 60L * 60 * 24 * 30
        }
        return try {
            val payload = Base64.decode(parts[1].toByteArray(Charsets.UTF_8), Base64.DEFAULT)
            val jsonString = String(payload, Charsets.UTF_8)
            val json = JsonHelper.parseObject(jsonString)
            json.getLong("exp") - System.currentTimeMillis() / 1000
        } catch (tr: Throwable) {
            60L * 60 * 24 * 30
        }
    }

    private fun cacheAuthInfo(account: Int, authInfo: CyvoRoLocalInfo) {
        // Holds one lock so the map write and the store write for an entry happen as a pair, in
        // the same order across concurrent callers.
        synchronized("tgWebAppData=") {
            val authKey = buildAuthKey(account)
            authCache[authKey] = authInfo
            persistAuthInfo(account, authInfo)
        }
    }

    /**
     * Passed down to resolveUser, fetchAuthUrl and createAuthCall to gather an error code and
     * message; the setters in this class always use -1 for local errors.
     */
    class AuthResult {
        var code: Int? = null
            private set

        var message: String? = null
            private set

        fun setError(message: String?) {
            this.code = -1
            this.message = message
        }

        fun setResult(code: Int?, message: String?) {
            this.code = code
            this.message = message
        }

        fun setNoBotInfoError() {
            this.code = -1
            this.message = "No Bot Info"
        }

        fun setUrlParseError() {
            this.code = -1
            this.message = "Url Parse Error"
        }
    }

    /**
     * For example, "…#tgWebAppData=a%3Db&tgWebAppVersion=7" splits to "a%3Db&tgWebAppVersion=7",
     * then to "a%3Db", which decodes to "a=b". A URL without the marker yields "", and a decode
     * error records a URL parse error and also yields "".
     */
    private fun parseWebAppData(url: String, result: AuthResult?): String {
        return try {
            val parts = url.split("tgWebAppData=")
            if (parts.size > 1) {
                var value = parts[1]
                if (value.contains("&")) {
                    val nextParts = value.split("&")
                    if (nextParts.size > 1) {
                        value = nextParts[0]
                    }
                }
                URLDecoder.decode(value, "utf-8")
            } else {
                ""
            }
        } catch (tr: Throwable) {
            result?.setUrlParseError()
            ""
        }
    }

    /**
     * Uses the same lock as saveBotInfo, so a read never falls between the field update and the
     * store write.
     */
    fun readBotInfo(): BotInfo = synchronized("bot_local_info") {
        botInfo
    }

    /**
     * Writes JSON under "bot_local_info", the key that loadBotInfo reads when the object is
     * created.
     */
    private fun saveBotInfo(botInfo: BotInfo) {
        synchronized("bot_local_info") {
            this.botInfo = botInfo
            SettingsProvider.instance.edit().putString("bot_local_info", JsonHelper.toJsonString(botInfo)).apply()
        }
    }

    /**
     * Replaces the entry with the marker, which removes the stored record through persistAuthInfo.
     */
    fun clearAuthInfo(account: Int) {
        cacheAuthInfo(account, emptyAuthInfo)
    }

    /**
     * Reads botInfo once. If no job is active, it starts a type 0 flow; otherwise it waits on the
     * running one. Every error is swallowed by runCatching, so callers must check getAuthInfo
     * afterwards.
     */
    fun requestAuth(account: Int) {
        runBlocking {
            runCatching {
                val resolvedBotInfo = botInfo
                val botName = resolvedBotInfo.botName
                val botId = resolvedBotInfo.botId

                var watcher: Deferred<Unit>?
                synchronized(CyvoRoManager) {
                    val existingJob = authJob
                    val existingSession = authSession
                    if (existingJob == null || !existingJob.isActive) {
                        // The old session belongs to a finished job or to none; cancelling it
                        // makes sure a late call from it is never stored or executed.
                        existingSession?.cancel()

                        val session = AuthSession(0)
                        // async runs on this runBlocking event loop, meaning on the first caller's
                        // thread; later callers only await the Deferred.
                        val job = async<Unit> {
                            runCatching {
                                val errorCodeData = AuthResult()
                                val user = if (botName != null && botId != null) {
                                    TLUserChecker.resolveUser(account, botId, botName, true, errorCodeData)
                                } else {
                                    errorCodeData.setNoBotInfoError()
                                    null
                                }

                                // Stops before any network work if the job was cancelled, for
                                // example by refreshCyvoRo.
                                if (!isActive) {
                                    return@async
                                }

                                val fetchedUrl = if (user != null) {
                                    val fetcher = AuthUrlHelper()
                                    fetcher.fetchAuthUrl(account, user, 0, "https://webapp.example/", errorCodeData)
                                } else {
                                    null
                                }

                                // Also checks session.cancelled, because a session can be
                                // cancelled while its job keeps running.
                                if (!isActive || session.cancelled) {
                                    return@async
                                }

                                val tgWebData = if (fetchedUrl != null) {
                                    parseWebAppData(fetchedUrl, errorCodeData)
                                } else {
                                    ""
                                }

                                // Gets the account's client user id, the decoded web app data, the
                                // bot id (0 if it is null) and the raw URL; a null call ends the
                                // flow with nothing cached.
                                val authCall = AuthServer.getInstance().createAuthCall(
                                    UserConfig.getInstance(account).clientUserId,
                                    tgWebData,
                                    botId ?: 0L,
                                    fetchedUrl,
                                    errorCodeData
                                ) ?: return@async

                                session.primaryCall = authCall
                                if (UserConfig.getInstance(account) == null) {
                                    TLog.e("AuthServer", "will begin auth, but user info is null")
                                }

                                val authResult = session.primaryCall?.execute()
                                val bodyInfo = authResult?.body()
                                // Caches only a non-null body whose job and session are both still
                                // live; writeTime is now in seconds, and the validity period comes
                                // from the token.
                                if (bodyInfo != null && isActive && !session.cancelled) {
                                    cacheAuthInfo(
                                        account,
                                        CyvoRoLocalInfo(
                                            bodyInfo.token,
                                            bodyInfo,
                                            botId,
                                            System.currentTimeMillis() / 1000,
                                            getTokenExpiry(bodyInfo.token)
                                        )
                                    )
                                }
                            }
                        }

                        authSession = session
                        authJob = job
                        watcher = job
                    } else {
                        watcher = existingJob
                    }
                }

                try {
                    watcher?.await()
                } catch (e: CancellationException) {
                    // A cancelled wait is treated like a finished one.
                }

                // Clears the shared pair only if it still refers to this caller's job, so a newer
                // job started meanwhile by refreshCyvoRo is left in place.
                if (authJob != null) {
                    synchronized(CyvoRoManager) {
                        if (watcher == authJob) {
                            authJob = null
                            authSession = null
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns at once if the new info equals the current one by ==. A running type 2 job is joined
     * even if it was started for other bot info; any other running job and its session are
     * cancelled and replaced.
     */
    fun refreshCyvoRo(account: Int, botInfo: BotInfo) {
        runBlocking<Unit> {
            runCatching {
                if (CyvoRoManager.botInfo == botInfo) {
                    return@runBlocking
                }
                var watcher: Deferred<Unit>? = null
                synchronized(CyvoRoManager) {
                    val currentSession = authSession
                    val currentJob = authJob

                    if (currentJob == null || !currentJob.isActive || (currentSession != null && currentSession.type != 2)) {
                        currentJob?.cancel()
                        currentSession?.cancel()

                        val session = AuthSession(2)
                        val job = async<Unit> {
                            runCatching {
                                // Saves the new bot info before any network step, so it stays in
                                // effect even if the authorization that follows fails.
                                saveBotInfo(botInfo)
                                val botName = botInfo.botName
                                val botId = botInfo.botId
                                val errorCodeData = AuthResult()
                                val user = if (botName != null && botId != null) {
                                    TLUserChecker.resolveUser(account, botId, botName, true, errorCodeData)
                                } else {
                                    errorCodeData.setNoBotInfoError()
                                    null
                                }

                                if (!isActive) {
                                    return@async
                                }

                                val fetchedUrl = if (user != null) {
                                    val fetcher = AuthUrlHelper()
                                    fetcher.fetchAuthUrl(account, user, 0, "https://webapp.example/", errorCodeData)
                                } else {
                                    null
                                }

                                if (!isActive || session.cancelled) {
                                    return@async
                                }

                                val tgWebData = if (fetchedUrl != null) {
                                    parseWebAppData(fetchedUrl, errorCodeData)
                                } else {
                                    ""
                                }

                                val authCall = AuthServer.getInstance().createAuthCall(
                                    UserConfig.getInstance(account).clientUserId,
                                    tgWebData,
                                    botId ?: 0L,
                                    fetchedUrl,
                                    errorCodeData
                                ) ?: return@async

                                session.primaryCall = authCall
                                val authResult = session.primaryCall?.execute()
                                val bodyInfo = authResult?.body()
                                if (bodyInfo != null && isActive && !session.cancelled) {
                                    cacheAuthInfo(
                                        account,
                                        CyvoRoLocalInfo(
                                            bodyInfo.token,
                                            bodyInfo,
                                            botId,
                                            System.currentTimeMillis() / 1000,
                                            getTokenExpiry(bodyInfo.token)
                                        )
                                    )
                                }
                            }
                        }

                        authSession = session
                        authJob = job
                        watcher = job
                    } else {
                        watcher = currentJob
                    }
                }

                try {
                    watcher?.await()
                } catch (e: CancellationException) {
                    // A cancelled wait is treated like a finished one.
                }

                // Same rule as in requestAuth: clears the state only if no newer job has replaced
                // the one awaited here.
                if (authJob != null) {
                    synchronized(CyvoRoManager) {
                        if (watcher == authJob) {
                            authJob = null
                            authSession = null
                        }
                    }
                }
            }
        }
    }

    /**
     * The marker removes the stored key, and a real record is saved as JSON under that key.
     */
    private fun persistAuthInfo(account: Int, authInfo: CyvoRoLocalInfo) {
        val authKey = buildAuthKey(account)
        if (authInfo == emptyAuthInfo) {
            SettingsProvider.instance.edit().remove(authKey).apply()
        } else {
            SettingsProvider.instance.edit().putString(authKey, JsonHelper.toJsonString(authInfo)).apply()
        }
    }
}
