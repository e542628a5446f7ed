/*
 * The per-account search services parts: the settings store (the list of search services kept on
 * the backend) and the repository that runs searches over them. One instance per account.
 */
package searchcomponents

import app.cyvovan.SearchEntryManager
import app.cyvovan.SearchEntryRepository
import app.di.ServiceLocator
import dispatch.DispatcherSet

class SearchComponents private constructor(account: Int) {

    private val dispatchers = DispatcherSet.provider()

    val settingsStore = SearchSettingsStore(
        SearchEntryManager(
            SearchEntryRepository(account, false, ServiceLocator.createSearchEntryApi(), dispatchers),
            dispatchers,
        )
    )

    val repository = SearchServiceRepository(settingsStore, dispatchers, account)

    companion object {
        private val instances = HashMap<Int, SearchComponents>()

        @JvmStatic
        fun get(account: Int): SearchComponents = synchronized(instances) {
            instances.getOrPut(account) { SearchComponents(account) }
        }
    }
}
