package com.lanmerex.explore.repository

import android.os.Looper
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Explore: a load asks the backend's /discovery/explore and puts its categories (public channels,
 * groups and bots of the catalogue) into the repository's data, then reports the end without an
 * error.
 */
@RunWith(RobolectricTestRunner::class)
class ExploreRepositoryTest {

    @Before
    fun startBackend() {
        BackendServer.start()
        SignedInAccount.logIn()
    }

    @Test
    fun loadFillsCategoriesFromTheBackend() {
        val repository = ExploreRepository()
        var ended = false
        var error: Throwable? = null
        repository.loadingListener = object : LoadingListener {
            override fun onStart() {}
            override fun onEnd(throwable: Throwable?) {
                ended = true
                error = throwable
            }
        }
        repository.loadData()
        val end = System.currentTimeMillis() + 10_000
        while (!ended && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(ended)
        assertNull(error)
        val categories = repository.data.value?.categories
        assertNotNull(categories)
        assertTrue(categories!!.containsKey("channel"))
        assertTrue(categories["channel"]!!.sessions!!.isNotEmpty())
    }
}
