/*
 * Routes search-entry reads and changes either to an in-memory SearchEntriesLocalStore or to the
 * remote SearchEntriesApi, depending on the useBotApi flag, and runs each call on the IO
 * dispatcher. Separately, it stores a CyvoVanEntriesCache as JSON in a per-account file, loading
 * and saving it on the account's scope. On failure, loading returns null and saving writes a log
 * line; cancellation is always rethrown.
 */
package app.cyvovan

import com.lanmerex.api.contract.search.AddSearchEntryRequest
import com.lanmerex.api.contract.search.GetSearchEntriesRequest
import com.lanmerex.api.contract.search.RemoveSearchEntriesRequest
import com.lanmerex.api.contract.search.UpdateSearchEntriesRequest
import com.lanmerex.config.UserConfig as LanmerexUserConfig
import com.lanmerex.search.domain.SearchEntriesData
import com.lanmerex.search.manage.CyvoVanEntriesCache
import dispatch.DispatcherSet
import java.io.File
import java.util.concurrent.CancellationException
import app.json.JsonHelper
import kotlinx.coroutines.withContext
import org.telegram.messenger.FileLog
import org.telegram.messenger.UserConfig
import app.api.search.SearchEntriesApi

class SearchEntryRepository(
    private val accountNum: Int,
    private val useBotApi: Boolean,
    private val searchEntryApi: SearchEntriesApi,
    private val dispatchers: DispatcherSet,
) {
    /**
     * Recomputed on every access; it is null when the account has no user root directory, which
     * turns loading and saving into no-ops.
     */
    private val cacheFile: File?
        get() = UserConfig.getInstance(accountNum).userFileRootDir?.let {
            File(it, "search_bot_entries")
        }
    private val localStore = SearchEntriesLocalStore()

    fun warmUp() = Unit

    suspend fun getSearchEntries(request: GetSearchEntriesRequest): SearchEntriesData {
        return withContext(dispatchers.io) {
            // When true, results come from localStore; when false, the call goes to the API and
            // only the response's data field is returned.
            if (useBotApi) {
                localStore.getSearchEntries(request)
            } else {
                searchEntryApi.getSearchEntries(request).data
            }
        }
    }

    suspend fun addSearchEntry(request: AddSearchEntryRequest): SearchEntriesData {
        return withContext(dispatchers.io) {
            if (useBotApi) {
                localStore.addSearchEntry(request)
            } else {
                searchEntryApi.addSearchEntry(request).data
            }
        }
    }

    suspend fun updateSearchEntries(request: UpdateSearchEntriesRequest): SearchEntriesData {
        return withContext(dispatchers.io) {
            if (useBotApi) {
                localStore.updateSearchEntries(request)
            } else {
                searchEntryApi.updateSearchEntries(request).data
            }
        }
    }

    suspend fun removeSearchEntries(request: RemoveSearchEntriesRequest): SearchEntriesData {
        return withContext(dispatchers.io) {
            if (useBotApi) {
                localStore.removeSearchEntries(request)
            } else {
                searchEntryApi.removeSearchEntries(request).data
            }
        }
    }

    suspend fun loadCache(): CyvoVanEntriesCache? {
        return withContext(LanmerexUserConfig.getInstance(accountNum).getScope()) {
            try {
                // A missing root directory gives null instead of an exception.
                val file = cacheFile ?: return@withContext null
                // Lines are joined without separators before parsing
                file.bufferedReader().useLines { it.joinToString("") }
                    .let { JsonHelper.parseObject(it, CyvoVanEntriesCache::class.java) }
            } catch (e: CancellationException) {
                // Rethrown so the coroutine stops, rather than being treated as a read failure
                // that returns null.
                throw e
            } catch (e: Throwable) {
                // Any read or parse error, including a missing file, gives null with nothing
                // logged, unlike saveCache.
                null
            }
        }
    }

    suspend fun saveCache(cache: CyvoVanEntriesCache) {
        withContext(LanmerexUserConfig.getInstance(accountNum).getScope()) {
            try {
                val file = cacheFile ?: return@withContext
                // If the file is absent and cannot be created, the save is skipped without a log.
                if (!file.exists() && !file.createNewFile()) {
                    return@withContext
                }
                // bufferedWriter truncates existing content, so the file holds only the latest
                // cache.
                file.bufferedWriter().use {
                    it.write(JsonHelper.toJSONString(cache))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // The error is logged with the account number and swallowed, so the caller cannot
                // tell the save failed.
                FileLog.e("Save search bot entries cache failed account=$accountNum", e)
            }
        }
    }

    private companion object
}
