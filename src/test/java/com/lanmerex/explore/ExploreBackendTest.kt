package com.lanmerex.explore

import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.TmExtApp.network.NexusHttpEngine
import com.lanmerex.explore.bean.CancelLikesParamsRequest
import com.lanmerex.explore.bean.ExploreDetailRequest
import com.lanmerex.explore.bean.ExploreDetailTagRequest
import com.lanmerex.explore.bean.ExploreSearchRequest
import com.lanmerex.explore.bean.VideoParamsRequest
import com.lanmerex.explore.feed.LikeVideoResponse
import com.lanmerex.explore.net.ExploreFilterApi
import com.lanmerex.mydisk.bean.SuccessResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The explore and like calls with the app's request classes against the backend stand-in: a
 * category's filter tabs come from its sessions; a filter and a page narrow the list; search
 * groups hits by category; a like is kept once per message and a cancelled one is gone.
 */
@RunWith(RobolectricTestRunner::class)
class ExploreBackendTest {

    class Session(val localId: String, val name: String, val category: String, val tags: List<String>)
    class Page(val sessions: List<Session>, val next: Int, val hasMore: Boolean)
    class SearchGroup(val category: String, val sessionList: List<Session>)
    class SearchPage(val sessions: List<SearchGroup>, val next: Int, val hasMore: Boolean)
    class Like(val file: Map<String, Any>)
    class Liked(val files: List<Map<String, Any>>, val hasMore: Boolean, val nextId: String?)

    /** The paths of the app's ExploreDetailApi and LikeApi / LikedVideosViewModel.LikesApi. */
    interface Discovery {
        @POST("/discovery/category")
        suspend fun category(@Body request: ExploreDetailRequest): Page

        @POST("/discovery/search")
        suspend fun search(@Body request: ExploreSearchRequest): SearchPage

        @POST("/message/like")
        suspend fun like(@Body request: Like): LikeVideoResponse

        @POST("/message/get_likes")
        suspend fun likes(@Body request: VideoParamsRequest): Liked

        @POST("/message/cancel_likes")
        suspend fun cancel(@Body request: CancelLikesParamsRequest): SuccessResult
    }

    @Test
    fun categoryFilterPagesSearchAndLikes() = runBlocking {
        BackendServer.start()
        SignedInAccount.logIn()
        val tabs = NexusHttpEngine.createSyncAPI(ExploreFilterApi::class.java)
            .requestExploreDetailTags(ExploreDetailTagRequest("es", "group")).execute().body()!!.tabs
        assertEquals(listOf("language", "tag"), tabs.map { it.attr })
        assertEquals(listOf("es", "en"), tabs[0].options)

        val api = NexusHttpEngine.createSyncAPI(Discovery::class.java)
        val hobby = api.category(ExploreDetailRequest("group", mapOf("tag" to listOf("hobby")), 0, 2))
        assertEquals(listOf("g1", "g3"), hobby.sessions.map { it.localId })
        assertTrue(hobby.hasMore)
        val rest = api.category(ExploreDetailRequest("group", mapOf("tag" to listOf("hobby"), "language" to listOf("en")), 0, 5))
        assertEquals(listOf("g1", "g4"), rest.sessions.map { it.localId })
        assertFalse(rest.hasMore)

        val found = api.search(ExploreSearchRequest("news", "", false, 0, 10))
        assertEquals(listOf("channel"), found.sessions.map { it.category })
        assertEquals(3, found.sessions[0].sessionList.size)

        val video = mapOf("msgId" to 7, "groupId" to 3001, "title" to "Clip")
        val fid = api.like(Like(video)).fid
        assertEquals(fid, api.like(Like(video)).fid)
        assertEquals(listOf(fid), api.likes(VideoParamsRequest(null, 10)).files.map { it["fid"] })
        assertTrue(api.cancel(CancelLikesParamsRequest(listOf(fid))).success)
        assertTrue(api.likes(VideoParamsRequest(null, 10)).files.isEmpty())
    }
}
