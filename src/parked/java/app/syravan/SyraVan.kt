/*
 * Keeps one account's bot-provider settings and the bot they are bound to. refresh starts a single
 * background job. On its first run the job binds settings cached in a per-account file. It then
 * fetches the settings from BotInfoApi, binds them and writes them back to that file. Binding
 * publishes the data on the main dispatcher, then resolves the bound bot's username and sets
 * boundBotId and boundBotName only if that user is a bot.
 */
package app.syravan

import app.json.JsonHelper
import com.google.android.exoplayer2.util.Consumer
import com.lanmerex.pp.MatchTextGroup
import com.lanmerex.pp.ProviderData
import com.lanmerex.server.GetBotInfoParams
import com.lanmerex.widget.NoResultCallbackException
import java.io.File
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import session.BaseSessionManager
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import search.ai.api.BotInfoApi

class SyraVan(val accountId: Int) : BaseSessionManager() {

    /**
     * Holds the last bound provider data; it is replaced or cleared only inside bindProvider, on
     * the main dispatcher.
     */
    private var botData: ProviderData? = null
    /**
     * Becomes true at the first bind, even a null one, so later refreshes skip reading the cached
     * file.
     */
    private var configLoaded = false
    private var refreshJob: Job? = null

    var boundBotId: Long? = null
        private set
    var boundBotName: String? = null
        private set
    val availableBotUserNames: List<String>?
        get() = botData?.availableBotUserNameList
    val firstAvailableBotName: String?
        get() = botData?.availableBotList?.firstOrNull()
    val isBound: Boolean?
        get() = botData?.bound
    val startText: String?
        get() = botData?.startText?.toString()
    val matchTexts: MatchTextGroup?
        get() = botData?.matchTexts

    private val botInfoLazy = lazy {
        createBotInfoApi()
    }

    private fun createBotInfoApi(): BotInfoApi {
        return getService(BotInfoApi::class.java)
    }

    private fun getBotInfoApi(): BotInfoApi {
        return botInfoLazy.value
    }

    fun refresh() {
        // The flag is read before the active check. While a job is running the call is dropped,
        // and only refreshes started before any bind finished read the cached file.
        val tryForceUpdate = !configLoaded
        if (refreshJob?.isActive == true) return
        refreshJob = scope.launch(dispatcher) {
            refreshBotData(tryForceUpdate)
        }
    }

    private fun findConfigFile(accountId: Int): File? {
        val dir =  UserConfig.getInstance(accountId).userFileRootDir ?: return null
        return File(dir,"pp_config")
    }

    /**
     * When availableBotList is null, the username list is left unchanged. Names the extractor
     * rejects are dropped, so the result can be shorter than the source list.
     */
    private fun ProviderData.normalizeUserNames() {
        availableBotList?.let {
            availableBotUserNameList = it.mapNotNull { name ->
                LinkUtils.extractUsernameOrPhone(name)
            }.toMutableList()
        }
    }

    private suspend fun refreshBotData(updateFromRemote: Boolean) {
        delay(1000)

        var providerData: ProviderData? = null
        if (updateFromRemote) {
            // A missing directory, read errors or bad JSON are swallowed and leave providerData
            // null, so bindProvider(null) then clears any bound state.
            runCatching {
                val file = findConfigFile(accountId) ?: return@runCatching
                // Lines are joined without separators
                val data = file.readLines().joinToString("")
                providerData = JsonHelper.parseObject(data, ProviderData::class.java)?.apply {
                    normalizeUserNames()
                }
            }
            bindProvider(providerData)
        }
        // A null reply ends the job with NoResultCallbackException, so the earlier binding stays
        // and the file is not rewritten.
        val remoteData = getBotInfoApi().fetchBotInfo(GetBotInfoParams(UserConfig.getInstance(accountId).clientUserId))
        if (remoteData == null) {
            throw NoResultCallbackException()
        }
        remoteData.normalizeUserNames()

        bindProvider(remoteData)

        val configFile = findConfigFile(accountId)
        if (configFile != null) {
            // The remote data overwrites the file only if the file exists or can be created; it
            // becomes the cached copy for the next first refresh.
            if (configFile.exists() || configFile.createNewFile()) {
                val text = JsonHelper.toJsonString(remoteData)
                configFile.writeText(text)
            }
        }
    }

    private suspend fun bindProvider(providerData: ProviderData?) {
        if (providerData == null) {
            withContext(Dispatchers.Main) {
                configLoaded = true
                botData = null
                boundBotId = null
                boundBotName = null
            }
            return
        }

        // The bound fields are cleared before resolving, so they never pair the new data with the
        // previous bot.
        withContext(Dispatchers.Main) {
            configLoaded = true
            botData = providerData
            boundBotId = null
            boundBotName = null
        }

        val userName = providerData.boundBot
        val userId = resolveUserId(userName)

        withContext(Dispatchers.Main) {
            // Skip if another provider was bound while resolving
            if (botData !== providerData) {
                return@withContext
            }
            if (userId == null) {
                boundBotId = null
                boundBotName = null
            } else {
                boundBotId = userId
                boundBotName = userName
            }
        }
    }

    private suspend fun resolveUserId(userName: String?): Long? {
        // A null, empty or unparseable bound name means no bot is bound.
        if (userName.isNullOrEmpty()) {
            return null
        }
        val username = LinkUtils.extractUsernameOrPhone(userName)
        if (username == null) {
            return null
        }
        return suspendCancellableCoroutine { cont ->
            val resolver = MessagesController.getInstance(accountId).userNameResolver
            resolver.resolve(username, UserResolveCallback(cont,this))
        }

    }
    private class UserResolveCallback(
        val continuation: CancellableContinuation<Long?>,
        val provider: SyraVan
    ) : Consumer<Long?> {

        /**
         * Resumes with null unless the resolved id maps to a user known to MessagesController
         * whose bot flag is set.
         */
        fun onUserResolved(userId: Long?) {
            if (userId == null) {
                continuation.resume(null)
                return
            }
            val user = MessagesController.getInstance(provider.accountId).getUser(userId)
            if (user == null || !user.bot) {
                continuation.resume(null)
                return
            }
            continuation.resume(userId)
        }

        override fun accept(t: Long?) {
            onUserResolved(t)
        }

    }
}
