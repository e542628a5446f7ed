/*
 * Keeps one open Room TimelineDatabase for each file name, named timeline_data_ plus a user id,
 * and reuses it on later calls. Lookups and opens take the same write lock, so concurrent callers
 * cannot build two instances for one name. openDatabase can run inside getOrOpenDatabase because
 * the lock is reentrant. The default database follows the account selected at call time.
 */
package app.db.migration

import androidx.room.Room
import com.lanmerex.channel.TimelineDatabase
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.UserConfig
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

object TimelineDatabaseHolder {
    private val databases = mutableMapOf<String, TimelineDatabase>()
    private val writeLock = ReentrantReadWriteLock().writeLock()

    fun getDefaultDatabase(): TimelineDatabase = getOrOpenDatabase(getCurrentDatabaseName())

    fun getDatabaseForUser(userId: Long): TimelineDatabase = getOrOpenDatabase(getUserDatabaseName(userId))

    fun getOrOpenDatabase(name: String): TimelineDatabase {
        writeLock.withLock {
            return databases[name] ?: openDatabase(name)
        }
    }

    fun openDatabase(name: String): TimelineDatabase {
        writeLock.withLock {
            return Room.databaseBuilder(ApplicationLoader.applicationContext, TimelineDatabase::class.java, name).build().also {
                databases[name] = it
            }
        }
    }

    fun getUserDatabaseName(userId: Long): String {
        return "timeline_data_$userId"
    }

    fun getCurrentDatabaseName(): String {
        return "timeline_data_${UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId()}"
    }

    /** The holder itself, for callers that reach it as TimelineDatabaseHolder.instance. */
    val instance: TimelineDatabaseHolder
        get() = this

    /** The selected account's database, for callers that read it as a property. */
    val defaultDatabase: TimelineDatabase
        @JvmName("defaultDatabaseProperty") get() = getDefaultDatabase()
}
