/*
 * Keeps the stored message table bounded: trimming calls deleteMessagesAfter(6000) when over the
 * cap, otherwise it deletes by an age cutoff on ct. The schedule variants run on the shared scope
 * executor, and every Throwable is logged, never rethrown.
 */
package app.music.model

import app.dispatch.AppDispatchers
import com.lanmerex.music.dao.MusicInfoDao
import org.telegram.messenger.FileLog

abstract class MusicSizeControl {
    companion object {
        fun trimMessages(dao: MusicInfoDao) = try {
            val count = dao.getMessageCount()
            // Exactly 6000 rows still takes the age branch; only 6001 or more uses the offset
            // delete.
            if (count > 6000) {
                dao.deleteMessagesAfter(6000)
            } else {
                // 30 天过期
                dao.deleteMessagesBeforeCt(System.currentTimeMillis() - 2592000000)
            }
        } catch (e: Throwable) {
            FileLog.e("MessageSizeControl control error : $e")
        }

        fun refreshCt(dao: MusicInfoDao, ids: List<String>) = try {
            dao.updateCt(ids, System.currentTimeMillis())
        } catch (e: Throwable) {
            FileLog.e("MessageSizeControl ct error : $e")
        }

        fun scheduleTrim(dao: MusicInfoDao) = AppDispatchers.scopeExecutor.execute { trimMessages(dao) }

        fun scheduleRefreshCt(dao: MusicInfoDao, ids: List<String>) = AppDispatchers.scopeExecutor.execute {
            refreshCt(
                dao,
                ids
            )
        }
    }
}
