package com.lanmerex.search

import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.TmExtApp.network.NexusHttpEngine
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The search of the Discover pages on the backend stand-in: "all" answers a capped preview per
 * category in the tab order, a category tab pages through its hits, and the verified filter holds.
 */
@RunWith(RobolectricTestRunner::class)
class DiscoverySearchTest {

    @Before
    fun startBackend() {
        BackendServer.start()
        SignedInAccount.logIn()
    }

    private fun search(query: String, category: String, verified: Boolean, offset: Int, limit: Int): JSONObject {
        val body = JSONObject().put("query", query).put("category", category).put("verified", verified)
            .put("offset", offset).put("limit", limit).toString().toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url("${NexusHttpEngine.mDefaultHost}/discovery/search").post(body).build()
        NexusHttpEngine.getOkhttpClient().newCall(request).execute().use { return JSONObject(it.body!!.string()) }
    }

    @Test
    fun allPreviewsEachCategoryAndTabsPage() {
        val all = search("KOTLIN", "all", false, 0, 20).getJSONObject("data")
        val groups = all.getJSONArray("sessions")
        assertEquals(listOf("channel", "group", "bot"), (0 until groups.length()).map { groups.getJSONObject(it).getString("category") })
        assertEquals(3, groups.getJSONObject(0).getJSONArray("sessionList").length())
        assertFalse(all.getBoolean("hasMore"))

        val first = search("kotlin", "channel", false, 0, 2).getJSONObject("data")
        val page = first.getJSONArray("sessions").getJSONObject(0).getJSONArray("sessionList")
        assertEquals("androiddev", page.getJSONObject(0).getString("linkName")) // most members first
        assertTrue(first.getBoolean("hasMore"))
        val second = search("kotlin", "channel", false, first.getInt("next"), 2).getJSONObject("data")
        assertEquals(1, second.getJSONArray("sessions").getJSONObject(0).getJSONArray("sessionList").length())
        assertFalse(second.getBoolean("hasMore"))

        val verified = search("kotlin", "channel", true, 0, 20).getJSONObject("data")
        assertEquals(2, verified.getJSONArray("sessions").getJSONObject(0).getJSONArray("sessionList").length())
        assertEquals(-8001, search(" ", "all", false, 0, 20).getInt("ret"))
    }
}
