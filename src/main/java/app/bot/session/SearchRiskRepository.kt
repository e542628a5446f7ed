/*
 * Keeps a baseline keyword library and an NSFW keyword library in step with the versions set in
 * the app config, caching them in memory and in a JSON file under the user's file root.
 * getSnapshot runs under a mutex. It loads the file state once, then drops any library whose
 * configured version is zero or less. Next it fetches from the API only the libraries whose stored
 * version differs, saves the result, and returns a Snapshot. Failures while loading, fetching or
 * saving are logged and leave the earlier state in place.
 */
package app.bot.session

import app.api.search.SearchRiskWordsApi
import app.json.JsonHelper
import com.lanmerex.api.contract.search.GetSearchRiskWordsRequest
import com.lanmerex.api.contract.search.SearchRiskWordLibData
import com.lanmerex.config.AppConfig
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okio.buffer
import okio.sink
import okio.source
import org.telegram.messenger.FileLog
import org.telegram.messenger.UserConfig

class SearchRiskRepository(
    private val api: SearchRiskWordsApi
) {

    /**
     * Mutable state that JsonHelper writes and reads as a whole; the defaults give an empty state
     * when there is no file or it fails to parse.
     */
    class RiskWordState(
        var baseline: RiskWordLib = RiskWordLib(),
        var nsfw: RiskWordLib = RiskWordLib()
    )

    /**
     * A version of 0 means no library is held, so a config version above 0 always counts as
     * pending against it.
     */
    class RiskWordLib(
        var version: Int = 0,
        var keywordsByLang: Map<String, List<String>> = emptyMap()
    )

    companion object {
        private const val FILE_NAME = "search_risk_words"
        const val LIB_BASELINE = 1
        const val LIB_NSFW = 2
    }

    data class Snapshot(
        val baselineVersion: Int,
        val baselineKeywordsByLang: Map<String, List<String>>,
        val nsfwMode: Int,
        val nsfwVersion: Int,
        val nsfwKeywordsByLang: Map<String, List<String>>
    )

    /**
     * Serializes getSnapshot, because the helpers change the shared state in place and replace
     * cachedState and lastSnapshot.
     */
    private val mutex = Mutex()
    private var cachedState: RiskWordState? = null
    private var lastSnapshot: Snapshot? = null

    suspend fun getSnapshot(): Snapshot {
        return mutex.withLock {
            // With no config, all three values become 0, so both libraries are cleared and nothing
            // is fetched.
            val config = AppConfig.instance.searchRiskWords2

            val baselineVersion = config?.baselineVersion ?: 0
            val nsfwVersion = config?.nsfwVersion ?: 0
            val nsfwMode = config?.nsfwMode ?: 0

            // The file is read only while nothing is cached; after that, the in-memory state wins.
            val state = cachedState ?: loadCachedState()
            val refreshed = refreshIfNeeded(state, baselineVersion, nsfwVersion)

            val libIds = pendingLibIds(refreshed, baselineVersion, nsfwVersion)

            val finalState = if (libIds.isNotEmpty()) {
                fetchLibs(refreshed, libIds, baselineVersion, nsfwVersion)
            } else {
                refreshed
            }

            cachedState = finalState
            snapshotOf(finalState, nsfwMode)
        }
    }

    private suspend fun refreshIfNeeded(
        state: RiskWordState,
        baselineVersion: Int,
        nsfwVersion: Int
    ): RiskWordState {
        var changed = false
        // A configured version of zero or less switches the library off; the stored copy is
        // cleared and saved so a restart does not load it again.
        if (baselineVersion <= 0 && state.baseline.version != 0) {
            state.baseline = RiskWordLib()
            changed = true
        }
        if (nsfwVersion <= 0 && state.nsfw.version != 0) {
            state.nsfw = RiskWordLib()
            changed = true
        }
        if (changed) {
            saveState(state)
        }
        return state
    }

    // Reuses the previous snapshot while versions and mode are unchanged.
    private fun snapshotOf(state: RiskWordState, nsfwMode: Int): Snapshot {
        val cached = lastSnapshot
        // Only versions and mode are compared. For example, if the mode goes from 0 to 1 with the
        // same versions, a new Snapshot is built that shares the same keyword maps.
        if (cached != null
            && cached.baselineVersion == state.baseline.version
            && cached.nsfwMode == nsfwMode
            && cached.nsfwVersion == state.nsfw.version
        ) {
            return cached
        }

        val snapshot = Snapshot(
            baselineVersion = state.baseline.version,
            baselineKeywordsByLang = state.baseline.keywordsByLang,
            nsfwMode = nsfwMode,
            nsfwVersion = state.nsfw.version,
            nsfwKeywordsByLang = state.nsfw.keywordsByLang
        )
        lastSnapshot = snapshot
        return snapshot
    }

    private fun pendingLibIds(
        state: RiskWordState,
        baselineVersion: Int,
        nsfwVersion: Int
    ): List<Int> {
        val libIds = ArrayList<Int>(2)
        // Any mismatch triggers a fetch, including a config version lower than the stored one. For
        // example, config 5 with stored 3 gives [LIB_BASELINE], while config 0 gives nothing.
        if (baselineVersion > 0 && state.baseline.version != baselineVersion) {
            libIds.add(LIB_BASELINE)
        }
        if (nsfwVersion > 0 && state.nsfw.version != nsfwVersion) {
            libIds.add(LIB_NSFW)
        }
        return libIds
    }

    private suspend fun fetchLibs(
        state: RiskWordState,
        libIds: List<Int>,
        baselineVersion: Int,
        nsfwVersion: Int
    ): RiskWordState {
        // If the request fails, the state comes back unchanged; the versions still differ, so the
        // next getSnapshot call retries.
        val response = runCatching {
            withContext(Dispatchers.IO) {
                api.getSearchRiskWords(GetSearchRiskWordsRequest(libIds))
            }
        }.getOrElse {
            FileLog.e(it)
            return state
        }

        runCatching {
            response.libs.orEmpty().forEach { data ->
                when (data.lib) {
                    // A library is accepted only when its version equals the configured one;
                    // otherwise it stays pending and is requested again later. Unknown lib ids are
                    // ignored.
                    LIB_BASELINE -> if (baselineVersion == data.version) {
                        state.baseline = data.toRiskWordLib()
                    }
                    LIB_NSFW -> if (nsfwVersion == data.version) {
                        state.nsfw = data.toRiskWordLib()
                    }
                }
            }
            // The state is saved even when no returned library matched.
            saveState(state)
        }.onFailure {
            FileLog.e(it)
        }
        return state
    }

    private fun SearchRiskWordLibData.toRiskWordLib(): RiskWordLib {
        // A null keyword map becomes an empty map.
        return RiskWordLib(version, keywordsByLang.orEmpty())
    }

    private suspend fun loadCachedState(): RiskWordState {
        return withContext(Dispatchers.IO) {
            runCatching {
                // A missing root dir, a missing file, a parse failure and a read error all give an
                // empty state.
                val file = resolveCacheFile() ?: return@withContext RiskWordState()
                if (!file.exists()) {
                    return@withContext RiskWordState()
                }
                val jsonText = file.source().buffer().use { it.readUtf8() }
                JsonHelper.parseObjectAs(jsonText, RiskWordState::class.java) ?: RiskWordState()
            }.getOrElse {
                FileLog.e(it)
                RiskWordState()
            }
        }
    }

    private suspend fun saveState(state: RiskWordState) {
        withContext(Dispatchers.IO) {
            runCatching {
                val file = resolveCacheFile() ?: return@withContext
                file.parentFile?.let { parent ->
                    if (!parent.exists()) {
                        parent.mkdirs()
                    }
                }
                if (!file.exists()) {
                    file.createNewFile()
                }
                // append = false truncates the file, so it always holds just the latest full
                // state.
                file.sink(append = false).buffer().use { sink ->
                    sink.writeUtf8(JsonHelper.toJSONString(state))
                }
            }.onFailure {
                FileLog.e(it)
            }
        }
    }

    private fun resolveCacheFile(): File? {
        // A null root dir turns off persistence, and both load and save then do nothing.
        val dir = UserConfig.getFileRootDir() ?: return null
        return File(dir, FILE_NAME)
    }

}
