/*
 * Keeps a baseline and an NSFW keyword library in step with the versions in app config. It caches
 * them in memory and in a JSON file under the user file root, and asks the API only for libraries
 * whose cached version differs. loadRiskWords holds a mutex for the whole path: take the cached
 * bundle or read the file, clear libraries that config turns off, find the missing library ids,
 * fetch and save them, then build or reuse a Snapshot. cachedBundle and lastSnapshot are guarded
 * by that mutex only when reached through loadRiskWords. Read, write and fetch failures are logged
 * and leave the bundle as it was.
 */
package app.search2

import app.json.JsonHelper
import app.search.api.RiskWordsApi
import com.lanmerex.api.contract.search.GetSearchRiskWordsRequest
import com.lanmerex.api.contract.search.SearchRiskWordLibData
import com.lanmerex.config.AppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okio.buffer
import okio.sink
import okio.source
import org.telegram.messenger.FileLog
import org.telegram.messenger.UserConfig
import java.io.File

class RiskWordRepository(
    private val api: RiskWordsApi,
) {

    companion object {
        private const val CACHE_FILE = "search_risk_words"

        private const val LIB_ID_BASELINE = 1
        private const val LIB_ID_NSFW = 2
    }

    /**
     * A version of 0 with an empty map is the empty state that resetStaleKeywords restores and
     * that a fresh bundle starts with.
     */
    class KeywordSet(
        var version: Int = 0,
        var keywordsByLang: Map<String, List<String>> = emptyMap()
    )

    /**
     * Equality covers all five fields, and the keyword maps compare by content, so snapshots built
     * from equal data are equal even when they are different instances.
     */
    class Snapshot(
        val baselineVersion: Int,
        val baselineKeywordsByLang: Map<String, List<String>>,
        val nsfwMode: Int,
        val nsfwVersion: Int,
        val nsfwKeywordsByLang: Map<String, List<String>>
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Snapshot) return false

            if (baselineVersion != other.baselineVersion) return false
            if (baselineKeywordsByLang != other.baselineKeywordsByLang) return false
            if (nsfwMode != other.nsfwMode) return false
            if (nsfwVersion != other.nsfwVersion) return false
            if (nsfwKeywordsByLang != other.nsfwKeywordsByLang) return false

            return true
        }

        /**
         * Combines the same fields that equals compares, so equal snapshots always hash alike.
         */
        override fun hashCode(): Int {
            var result = baselineVersion
            result = 31 * result + baselineKeywordsByLang.hashCode()
            result = 31 * result + nsfwMode
            result = 31 * result + nsfwVersion
            result = 31 * result + nsfwKeywordsByLang.hashCode()
            return result
        }

        override fun toString(): String {
            return "Snapshot(baselineVersion=" + baselineVersion + ", baselineKeywordsByLang=" + baselineKeywordsByLang +
                ", nsfwMode=" + nsfwMode + ", nsfwVersion=" + nsfwVersion + ", nsfwKeywordsByLang=" + nsfwKeywordsByLang + ")"
        }
    }

    class RiskWordBundle(
        var baseline: KeywordSet = KeywordSet(),
        var nsfw: KeywordSet = KeywordSet(),
    )

    /**
     * Null until the first load. After that it is the same instance, which later loads change in
     * place.
     */
    private var cachedBundle: RiskWordBundle? = null

    private var lastSnapshot: Snapshot? = null

    private val mutex = Mutex()

    internal fun getCacheFile(): File? {
        val root = UserConfig.getFileRootDir() ?: return null
        return File(root, CACHE_FILE)
    }

    /**
     * A configured version of 0 or less never triggers a request. For example, config baseline 5
     * and nsfw 0 with a cached baseline of 4 gives [1].
     */
    internal fun missingLibIds(bundle: RiskWordBundle, baselineVersion: Int, nsfwVersion: Int): List<Int> {
        val libIds = ArrayList<Int>(2)
        if (baselineVersion <= 0) {
            // Baseline version is off, no need to check version
        } else if (bundle.baseline.version == baselineVersion) {
        } else {
            libIds.add(LIB_ID_BASELINE)
        }

        if (nsfwVersion <= 0) {
            // Nsfw version is off, no need to check version
        } else if (bundle.nsfw.version == nsfwVersion) {
        } else {
            libIds.add(LIB_ID_NSFW)
        }
        return libIds
    }

    /**
     * Mutates and returns the given bundle, and rewrites the file only if something was cleared.
     * For example, config nsfwVersion 0 with a cached nsfw version of 3 resets nsfw to an empty
     * set and saves the file.
     */
    internal suspend fun resetStaleKeywords(bundle: RiskWordBundle, baselineVersion: Int, nsfwVersion: Int): RiskWordBundle {
        var bundleHasChanged = false
        if (baselineVersion <= 0 && bundle.baseline.version != 0) {
            bundle.baseline = KeywordSet()
            bundleHasChanged = true
        }
        if (nsfwVersion <= 0 && bundle.nsfw.version != 0) {
            bundle.nsfw = KeywordSet()
            bundleHasChanged = true
        }
        if (bundleHasChanged) {
            writeCache(bundle)
        }
        return bundle
    }

    /**
     * With no config, every version and the mode fall back to 0, so both libraries are cleared and
     * no fetch happens.
     */
    suspend fun loadRiskWords(): Snapshot = mutex.withLock {
        val conf = AppConfig.instance.searchRiskWords2
        val baselineVersion = conf?.baselineVersion ?: 0
        val nsfwVersion = conf?.nsfwVersion ?: 0
        val nsfwMode = conf?.nsfwMode ?: 0

        // The file is read only when nothing is held in memory. An empty bundle from a failed read
        // makes every enabled library count as missing.
        var bundle = cachedBundle ?: readCache()
        bundle = resetStaleKeywords(bundle, baselineVersion, nsfwVersion)
        val missingLibIds = missingLibIds(bundle, baselineVersion, nsfwVersion)
        if (missingLibIds.isNotEmpty()) {
            bundle = fetchLibKeywords(bundle, missingLibIds, baselineVersion, nsfwVersion)
        }

        cachedBundle = bundle

        getSnapshot(bundle, nsfwMode)
    }

    /**
     * A missing file, unparsable JSON or any thrown error all give an empty bundle instead of
     * failing the load.
     */
    internal suspend fun readCache(): RiskWordBundle = withContext(Dispatchers.IO) {
        return@withContext try {
            val file = getCacheFile()
            if (file == null || file.exists().not()) {
                return@withContext RiskWordBundle()
            }
            val json = file.source().buffer().use { source ->
                source.readUtf8()
            }
            JsonHelper.parseObjectAs(json, RiskWordBundle::class.java) ?: RiskWordBundle()
        } catch (e: Throwable) {
            FileLog.e(e)
            RiskWordBundle()
        }
    }

    /**
     * Creates the parent directory and the file when needed. The sink replaces the old contents,
     * and errors are logged, not rethrown.
     */
    internal suspend fun writeCache(bundle: RiskWordBundle) = withContext(Dispatchers.IO) {
        try {
            val file = getCacheFile() ?: return@withContext
            val dir = file.parentFile
            if (dir != null && dir.exists().not()) {
                dir.mkdirs()
            }
            if (file.exists().not()) {
                file.createNewFile()
            }
            file.sink().buffer().use { sink ->
                val json = JsonHelper.toJsonString(bundle)
                sink.writeUtf8(json)
            }
        } catch (e: Throwable) {
            FileLog.e(e)
        }
    }

    internal suspend fun fetchLibKeywords(
        bundle: RiskWordBundle,
        libIds: List<Int>,
        baselineVersion: Int,
        nsfwVersion: Int
    ): RiskWordBundle {
        try {
            val response = withContext(Dispatchers.IO) {
                api.getSearchRiskWords(
                    GetSearchRiskWordsRequest(libIds)
                )
            }
            // A null list of libraries is treated as empty, so the bundle stays unchanged.
            val libs = response.libs.orEmpty()
            for (lib in libs) {
                when (lib.lib) {
                    LIB_ID_BASELINE -> {
                        // Only a library whose version equals the configured one is accepted. Any
                        // other version is ignored, so the old set stays missing and is requested
                        // again on the next load.
                        if (baselineVersion == lib.version) {
                            bundle.baseline = lib.toKeywordSet()
                        }
                    }

                    LIB_ID_NSFW -> {
                        if (nsfwVersion == lib.version) {
                            bundle.nsfw = lib.toKeywordSet()
                        }
                    }
                }
            }

            // Runs after every successful response, even when no library matched.
            writeCache(bundle)
        } catch (e: Throwable) {
            FileLog.e(e)
        }
        return bundle
    }

    /**
     * A null keyword map from the server becomes an empty map.
     */
    internal fun SearchRiskWordLibData.toKeywordSet(): KeywordSet {
        return KeywordSet(version, keywordsByLang.orEmpty())
    }

    /**
     * Reuse is decided by versions and mode only, not by keyword contents. Two loads with baseline
     * 5, nsfw 2 and mode 1 return the same Snapshot instance.
     */
    internal fun getSnapshot(bundle: RiskWordBundle, nsfwMode: Int): Snapshot {
        val lastSnapshot = lastSnapshot
        if (lastSnapshot != null
            && lastSnapshot.baselineVersion == bundle.baseline.version
            && lastSnapshot.nsfwMode == nsfwMode
            && lastSnapshot.nsfwVersion == bundle.nsfw.version
        ) {
            // There's nothing to update, return early with last created snapshot
            return lastSnapshot
        }

        val snap = Snapshot(
            bundle.baseline.version,
            bundle.baseline.keywordsByLang,
            nsfwMode,
            bundle.nsfw.version,
            bundle.nsfw.keywordsByLang,
        )

        this.lastSnapshot = snap

        return snap
    }
}
