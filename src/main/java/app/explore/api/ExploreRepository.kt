/*
 * Builds request objects for the explore detail and tag lookups, sends each through a service
 * proxy from createCachedService, suspends until the call returns and hands back the unwrapped
 * body from successBody.
 */
package app.explore.api

import app.net.await.awaitCall
import app.net.await.successBody
import app.repository.BaseRepository
import com.lanmerex.explore.bean.ExploreDetailRequest
import com.lanmerex.explore.bean.ExploreDetailResponse
import com.lanmerex.explore.bean.ExploreDetailTagRequest
import com.lanmerex.explore.bean.ExploreDetailTagResponse

class ExploreRepository : BaseRepository() {

    val detailService: ExploreDetailApi = getCachedService(ExploreDetailApi::class.java)

    val tagService: ExploreTagApi = getCachedService(ExploreTagApi::class.java)

    suspend fun fetchExploreDetail(category: String, params: Map<String, String>, offset: Int = 0, limit: Int = 10): ExploreDetailResponse? {
        // Only the values are converted, each through listOf; keys and map size stay
        // the same.
        val options = params.mapValues { listOf(it.value) }
        val request = ExploreDetailRequest(category, options, offset, limit)
        val rsp = detailService.fetchCategory(request).awaitCall()
        return rsp.successBody<ExploreDetailResponse>()
    }
    suspend fun fetchExploreTags(categoryId: String, filter: String?): ExploreDetailTagResponse? {
        // The request takes filter first and categoryId second, the reverse of this method's
        // parameters.
        val request = ExploreDetailTagRequest(filter.orEmpty(), categoryId)
        return tagService.fetchCategoryFilter(request).awaitCall().successBody<ExploreDetailTagResponse>()
    }

    /**
     * One page of a category's sessions for the detail screen: each selected value is sent as the
     * filter of its attr (no params: no filter), and null stands for a failed request.
     */
    suspend fun fetchSessions(category: String, params: Map<String, String>?, page: Int): ExploreDetailResponse? {
        return fetchExploreDetail(category, params.orEmpty(), page)
    }
}
