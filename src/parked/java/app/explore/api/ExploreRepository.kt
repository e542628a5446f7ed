/*
 * Builds request objects for the explore detail and tag lookups, sends each through a service
 * proxy from createCachedService, suspends until the call returns and hands back the unwrapped
 * body from successBody.
 */
package app.explore.api

import app.net.await.await
import app.net.await.successBody
import app.repository.BaseRepository
import com.lanmerex.explore.bean.ExploreDetailRequest
import com.lanmerex.explore.bean.ExploreDetailResponse
import com.lanmerex.explore.bean.ExploreDetailTagRequest
import com.lanmerex.explore.bean.ExploreDetailTagResponse
import o0ooOOO0.OooOOo0_2

class ExploreRepository : BaseRepository() {

    val detailService: ExploreDetailApi = createCachedService(ExploreDetailApi::class.java)

    val tagService: ExploreTagApi = createCachedService(ExploreTagApi::class.java)

    suspend fun fetchExploreDetail(category: String, params: Map<String, Any?>, offset: Int = 0, limit: Int = 10): ExploreDetailResponse {
        // Only the values are converted, each through OooOOo0_2.OooO0Oo; keys and map size stay
        // the same.
        val options = params.mapValues { OooOOo0_2.OooO0Oo(it.value) }
        val request = ExploreDetailRequest(category, options, offset, limit)
        val rsp = detailService.fetchCategory(request).await()
        return rsp.successBody()
    }
    suspend fun fetchExploreTags(categoryId: String, filter: String): ExploreDetailTagResponse {
        // The request takes filter first and categoryId second, the reverse of this method's
        // parameters.
        val request = ExploreDetailTagRequest(filter, categoryId)
        return tagService.fetchCategoryFilter(request).await().successBody()
    }
}
