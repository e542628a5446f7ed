package app.cyvovan

import app.api.search.SearchEntriesApi
import dispatch.DispatcherSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Adding a search bot over the local (bot API) store: name cut, username normalized, no duplicates. */
@RunWith(RobolectricTestRunner::class)
class SearchEntryManagerTest {
    @Test
    fun addThenDuplicate() = runBlocking {
        val d = DispatcherSet(Dispatchers.Unconfined, Dispatchers.Unconfined, Dispatchers.Unconfined, Dispatchers.Unconfined)
        val api = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SearchEntriesApi::class.java)) { _, _, _ -> error("the local store answers") } as SearchEntriesApi
        val manager = SearchEntryManager(SearchEntryRepository(0, true, api, d), d)
        val results = ArrayList<SearchManageMutationResult>()
        manager.addEntryAsync("Search", "@Foo_Bot", 42L, { results += it }, { throw it }).join()
        manager.addEntryAsync("Other", "foo_bot", null, { results += it }, { throw it }).join()
        assertEquals(AddStatus.ADDED, results[0].kind)
        assertEquals(LabelRequest(1L, "Sear", "foo_bot", 2, 42L), results[0].item)
        assertEquals(AddStatus.DUPLICATE_ACTIVE, results[1].kind)
        assertEquals(1, manager.getState().activeCount)
        assertEquals(true, manager.hasEntryFor("@FOO_BOT"))
    }
}
