/*
 * Routes search-entry get, add, remove and update requests on the IO dispatcher: to a local
 * SearchEntryRepository when botEnabled is true, otherwise to SearchEntriesApi, returning the
 * response's data. Separately, loadCache and saveCache read and write a CyvoVanEntriesCache as
 * JSON in a per-account file, on that account's storage dispatcher. The bot/API choice is fixed at
 * construction.
 */
package app.search.manage

import app.dispatch.DispatcherSet
import app.json.JsonHelper
import app.search.api.SearchEntriesApi
import com.lanmerex.api.contract.search.AddSearchEntryRequest
import com.lanmerex.api.contract.search.GetSearchEntriesRequest
import com.lanmerex.api.contract.search.RemoveSearchEntriesRequest
import com.lanmerex.api.contract.search.UpdateSearchEntriesRequest
import com.lanmerex.search.domain.SearchEntriesData
import com.lanmerex.search.manage.CyvoVanEntriesCache
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext
import okio.buffer
import okio.sink
import okio.source
import org.telegram.messenger.FileLog
import org.telegram.messenger.UserConfig
import com.lanmerex.config.UserConfig as LanmerexUserConfig

class SearchEntryManager(
	private val accountId: Int,
	private val botEnabled: Boolean,
	private val searchEntryApi: SearchEntriesApi,
	private val dispatchers: DispatcherSet
) {

	companion object

	/**
	 * Lives as long as this manager and is used only when botEnabled is true.
	 */
	private val cache = SearchEntryRepository()

	suspend fun getSearchEntries(request: GetSearchEntriesRequest): SearchEntriesData? {
		return withContext(dispatchers.io) {
			if (botEnabled) {
				cache.getSearchEntries(request)
			} else {
				searchEntryApi.getSearchEntries(request).data
			}
		}
	}

	suspend fun addSearchEntry(request: AddSearchEntryRequest): SearchEntriesData? {
		return withContext(dispatchers.io) {
			if (botEnabled) {
				cache.addSearchEntry(request)
			} else {
				searchEntryApi.addSearchEntry(request).data
			}
		}
	}

	fun reset() {
	}

	private fun getCacheFile(): File? {
		// Returns null when the account has no user root directory. The file is then neither read
		// nor written.
		return File(UserConfig.getInstance(accountId).userFileRootDir ?: return null, "search_bot_entries")
	}

	// Cache file access runs on the account's own storage dispatcher; cancellation is propagated.
	suspend fun loadCache(): CyvoVanEntriesCache? {
		return withContext(LanmerexUserConfig.getInstance(accountId).getStorageDispatcher()) {
			try {
				val file = getCacheFile() ?: return@withContext null
				// Lines are joined without separators, so line breaks are dropped before parsing.
				val str = file.source().buffer().use { source ->
					val sb = StringBuilder()
					var line: String?
					while (source.readUtf8Line().also { line = it } != null) {
						sb.append(line)
					}
					sb.toString()
				}
				JsonHelper.parseObjectAs(str, CyvoVanEntriesCache::class.java)
			} catch (e: CancellationException) {
				throw e
			} catch (e: Throwable) {
				null
			}
		}
	}

	suspend fun removeSearchEntries(request: RemoveSearchEntriesRequest): SearchEntriesData? {
		return withContext(dispatchers.io) {
			if (botEnabled) {
				cache.removeSearchEntries(request)
			} else {
				searchEntryApi.removeSearchEntries(request).data
			}
		}
	}

	suspend fun saveCache(entriesCache: CyvoVanEntriesCache) {
		withContext(LanmerexUserConfig.getInstance(accountId).getStorageDispatcher()) {
			try {
				val file = getCacheFile() ?: return@withContext
				if (!file.exists()) {
					// If creation reports false, the method returns without writing anything.
					if (!file.createNewFile()) {
						return@withContext
					}
				}
				// The sink overwrites the file, replacing any previous contents.
				file.sink().buffer().use { sink ->
					sink.writeUtf8(JsonHelper.toJsonString(entriesCache))
				}
			} catch (e: CancellationException) {
				throw e
			} catch (e: Throwable) {
				// Failures are only logged, so callers get no signal that the save did not happen.
				FileLog.e("Save search bot entries cache failed account=$accountId", e)
			}
		}
	}

	/**
	 * Same routing as the other request methods.
	 */
	suspend fun updateSearchEntries(request: UpdateSearchEntriesRequest): SearchEntriesData? {
		return withContext(dispatchers.io) {
			if (botEnabled) {
				cache.updateSearchEntries(request)
			} else {
				searchEntryApi.updateSearchEntries(request).data
			}
		}
	}
}
