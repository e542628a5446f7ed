/*
 * Keeps one account's bot-provider settings and the bot they name. startPeriodicRefresh launches a
 * single delayed job that loads the saved ProviderData from the pp_config file, asks BotInfoApi
 * for fresh data, and writes that data back to the same file. Each ProviderData passes through
 * syncBotBinding, which stores it, clears the bound bot, and resolves the boundBot link to a user
 * id through MessagesController's username resolver. The getters at the end read whatever
 * ProviderData was stored last, and they return null until one is.
 */
package app.bot

import app.ai.api.BotInfoApi
import app.base.BaseSessionHost
import app.bot.auth.AccountTag
import com.lanmerex.pp.MatchTextGroup
import com.lanmerex.pp.ProviderData
import com.lanmerex.server.GetBotInfoParams
import com.lanmerex.tlog.TLog
import app.json.JsonHelper
import okio.buffer
import okio.sink
import okio.source
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import org.telegram.messenger.Utilities
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

private const val TAG = "PPSyraVan"

class PpSyraVan(val accountId: Int, val userId: Long) : BaseSessionHost() {
    /**
     * True only while the account's logged-in user is userId. The refresh job checks it after each
     * suspension and stops once it turns false, so no data is stored or written for another user.
     */
    private val isSelf: Boolean
        get() = UserConfig.getInstance(accountId).clientUserId == userId
    /**
     * Set only by syncBotBinding, and null until a boundBot link resolves to a bot user.
     */
    var boundUserId: Long? = null
        private set
    var boundUserName: String? = null
        private set

    private val botInfoService by lazy { getService(BotInfoApi::class.java) }
    private var providerData: ProviderData? = null

    /**
     * Turns true once any ProviderData, even null, has passed through syncBotBinding, so later
     * refreshes skip the file read.
     */
    private var cacheLoaded: Boolean = false

    /**
     * Returns null when the account has no user root directory, and then both the read and the
     * write in the refresh job are skipped.
     */
    private fun getConfigDir(account: Int): File? {
        val rootDir = UserConfig.getInstance(account).userFileRootDir ?: return null
        return File(rootDir, "pp_config")
    }

    /**
     * A null or empty link, or one with no parsable username, gives null without a lookup.
     */
    private suspend fun resolveUserId(link: String?): Long? {
        if (link.isNullOrEmpty()) {
            return null
        }

        val username = BotLinkUtils.parseUsernameFromLink(link) ?: return null

        return suspendCancellableCoroutine { continuation ->
            MessagesController.getInstance(accountId).userNameResolver.resolve(username, null, ResolverCallback(continuation, this)::run)
        }
    }

    /**
     * Resumes with the id only when the resolved user is known to MessagesController and is a bot.
     * An unknown user or a non-bot resumes with null.
     */
    class ResolverCallback(
        val continuation: CancellableContinuation<Long?>,
        val botAccountProvider: PpSyraVan
    ) :
        Utilities.Callback<Long?> {
        override fun run(userId: Long?) {
            when {
                userId == null -> continuation.resume(null)
                else -> {
                    val user = MessagesController.getInstance(botAccountProvider.accountId).getUser(userId)
                    if (user == null || !user.bot) {
                        continuation.resume(null)
                        return
                    }
                    continuation.resume(userId)
                }
            }
        }
    }

    /**
     * Stores the new data and clears the binding before resolving, so during the lookup the
     * getters already show the new data while boundUserId is null.
     */
    private suspend fun syncBotBinding(providerTopicSettings: ProviderData?) {
        withContext(Dispatchers.IO) {
            cacheLoaded = true
            providerData = providerTopicSettings
            boundUserName = null
            boundUserId = null
        }
        if (providerTopicSettings == null) {
            return
        }

        val link = providerTopicSettings.boundBot
        val resolvedId = resolveUserId(link)


        withContext(Dispatchers.IO) {
            // The provider data may have been replaced while the bot was being resolved
            if (providerData !== providerTopicSettings) {
                return@withContext
            }

            when (resolvedId) {
                null -> {
                    boundUserName = null
                    boundUserId = null
                }

                else -> {
                    // The binding keeps the original link as its name, not the parsed username.
                    boundUserName = link
                    boundUserId = resolvedId
                }
            }
        }

    }

    /**
     * Blocks a second run while one is active; once a run ends, a later call starts a new one.
     */
    private var refreshJob: Job? = null

    fun startPeriodicRefresh() {
        if (refreshJob?.isActive == true) {
            return
        }

        // Captured before the launch, so the file is read only if no sync had happened when this
        // call was made.
        val infoRequested = !cacheLoaded

        refreshJob = scope.launch(scope3) {
            delay(1000L)

            if (!isSelf) {
                return@launch
            }

            if (infoRequested) {
                // Load the cached provider data; read failures are ignored
                var infoFile: ProviderData? = null
                // Any exception while reading or converting leaves infoFile null, and
                // syncBotBinding(null) then clears the stored data.
                runCatching {
                    getConfigDir(accountId)?.source()?.buffer()?.use { reader ->
                        val content = buildString {
                            var line = reader.readUtf8Line()
                            while (line != null) {
                                append(line)
                                line = reader.readUtf8Line()
                            }
                        }
                        infoFile = JsonHelper.parseObject(content, ProviderData::class.java)?.also {
                            // Derives usernames from the links. For example, three links where one
                            // has no parsable username give a list of two names.
                            it.availableBotList?.let { botList ->
                                it.availableBotUserNameList = botList.mapNotNull { link ->
                                    BotLinkUtils.parseUsernameFromLink(link)
                                }
                            }
                        }
                    }
                }

                if (isSelf) {
                    syncBotBinding(infoFile)
                }
            }

            if (!isSelf) {
                return@launch
            }

            val response = try {
                botInfoService.requestBotInfo(
                    GetBotInfoParams(userId),
                    AccountTag(accountId, userId)
                )
            } catch (cancel: CancellationException) {
                // Cancellation is rethrown so that stopping lifeCycle ends the job instead of
                // being logged as a failed request.
                throw cancel
            } catch (e: Exception) {
                if (isSelf) {
                    TLog.e(TAG, "Bot info refresh failed: ${e::class.java.simpleName}")
                }
                return@launch
            }

            if (!isSelf) {
                return@launch
            }
            if (response == null) {
                TLog.e(TAG, "Bot info response was empty")
                return@launch
            }

            response.availableBotList?.let { botList ->
                response.availableBotUserNameList = botList.mapNotNull { link ->
                    BotLinkUtils.parseUsernameFromLink(link)
                }
            }

            // Runs before the write, so the getters show the new data even if saving fails.
            syncBotBinding(response)

            if (!isSelf) {
                return@launch
            }

            getConfigDir(accountId)?.let {
                // A missing file is created first. If creating it fails, nothing is written and
                // the run ends.
                if (!it.exists() && !it.createNewFile()) {
                    return@launch
                }

                // Replaces the whole file with toJson's output for the response, which a later
                // first run reads back.
                it.sink().buffer().use { stream ->
                    stream.writeUtf8(JsonHelper.toJson(response))
                }
            }
        }
    }

    val matchTexts: MatchTextGroup?
        get() = providerData?.matchTexts

    val startText: String?
        get() = providerData?.startText?.toString()

    val bound: Boolean?
        get() = providerData?.bound

    val availableBotUserNames: List<String>?
        get() = providerData?.availableBotUserNameList

    val firstAvailableBot: String?
        get() {
            // Reads the raw link list, so the value is a link, not a parsed username.
            return providerData?.availableBotList?.firstOrNull()
        }
}
