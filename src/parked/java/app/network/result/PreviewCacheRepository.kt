/*
 * Wraps the web-preview cache DAO so that every write, lookup and delete runs on the injected
 * dispatcher, which lets callers suspend from any thread. Entries are saved whole and are found or
 * removed by username.
 */
package app.network.result

import com.lanmerex.config.TuGlobalDatabase
import com.lanmerex.telegram.preview.TelegramWebPreviewCacheDao
import com.lanmerex.telegram.preview.TelegramWebPreviewCacheEntity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class PreviewCacheRepository(
    private val database: TuGlobalDatabase,
    private val ioDispatcher: CoroutineDispatcher,
) {

    private val dao: TelegramWebPreviewCacheDao = database.telegramWebPreviewCacheDao()

    suspend fun saveEntry(entity: TelegramWebPreviewCacheEntity) {
        withContext(ioDispatcher) {
            dao.upsert(entity)
        }
    }

    suspend fun deleteByUsername(username: String) {
        withContext(ioDispatcher) {
            dao.delete(username)
        }
    }

    suspend fun findByUsername(username: String): TelegramWebPreviewCacheEntity? {
        return withContext(ioDispatcher) {
            dao.find(username)
        }
    }

    /**
     * Passes the cutoff unchanged to deleteExpired, and returns whatever that DAO call returns.
     */
    suspend fun purgeExpired(expiredBefore: Long) =
        withContext(ioDispatcher) {
            dao.deleteExpired(expiredBefore)
        }
}
