package app.cache

import kotlinx.coroutines.isActive
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A page leaves the cache only after it was retired, and only while it is still the live page; dropped pages are cancelled. */
@RunWith(RobolectricTestRunner::class)
class MapPageCacheTest {

    @Test
    fun removesOnlyARetiredLivePageAndCancelsDroppedPages() {
        val cache = MapPageCache()
        val first = cache.getOrCreatePage(7L, 1, 20)
        assertSame(first, cache.getOrCreatePage(7L, 2, 50))

        cache.removePage(7L) // not retired: stays
        assertSame(first, cache.getPage(7L))
        assertTrue(first.scope.isActive)

        cache.retire(7L)
        cache.removePage(7L)
        assertNull(cache.getPage(7L))
        assertFalse(first.scope.isActive)

        val second = cache.getOrCreatePage(8L, 1, 10)
        cache.clear()
        assertNull(cache.getPage(8L))
        assertFalse(second.scope.isActive)
    }
}
