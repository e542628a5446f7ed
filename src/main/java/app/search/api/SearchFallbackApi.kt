/*
 * The backend search service the service holder builds for the search part's fallback: the
 * backend's own search over channels, groups and bots (DefaultConfig asks it for the fallback
 * session's pages).
 */
package app.search.api

import com.lanmerex.explore.bean.ExploreSearchRequest
import com.lanmerex.explore.bean.SearchCategoryResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface SearchFallbackApi {
    @POST("/discovery/search")
    suspend fun search(@Body request: ExploreSearchRequest): SearchCategoryResponse
}
