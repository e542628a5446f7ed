package app.cache

import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * An account's item cache: remove drops and releases only an item that was retired first and is
 * still the one under its id; clear releases every item.
 */
@RunWith(RobolectricTestRunner::class)
class ConcurrentItemCacheTest {

    @Test
    fun removeNeedsRetireAndClearReleasesAll() {
        val cache = ConcurrentItemCache()
        val a = cache.getOrCreate(1L, 0, 100)
        assertSame(a, cache.getOrCreate(1L, 5, 999))

        cache.remove(1L)
        assertSame(a, cache.get(1L))
        assertFalse(a.isReleased)

        cache.retire(1L)
        assertSame(a, cache.get(1L))
        cache.remove(1L)
        assertNull(cache.get(1L))
        assertTrue(a.isReleased)

        val b = cache.getOrCreate(2L, 1, 50)
        val c = cache.getOrCreate(3L, 1, 50)
        cache.clear()
        assertTrue(b.isReleased && c.isReleased)
        assertNull(cache.get(2L))
    }
}
