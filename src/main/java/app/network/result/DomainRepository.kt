/*
 * The repository NetworkProbeManager builds over its Room database ("lanmerex_domain") and the
 * shared dispatchers (getCachedRepository). It keeps both for the work done on that database.
 */
package app.network.result

import com.lanmerex.config.TuGlobalDatabase
import dispatch.DispatcherSet

class DomainRepository(
    val dispatchers: DispatcherSet,
    val database: TuGlobalDatabase,
)
