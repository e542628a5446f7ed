/*
 * Declares the Retrofit endpoints for explore category detail and search. Each method posts its
 * request object as the body and returns an unexecuted Call, which the caller runs.
 */
package com.lanmerex.explore.net

import com.lanmerex.explore.bean.ExploreDetailRequest
import com.lanmerex.explore.bean.ExploreDetailResponse
import com.lanmerex.explore.bean.ExploreSearchRequest
import com.lanmerex.explore.bean.SearchCategoryResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ExploreDetailApi {

    @POST("/discovery/category")
    fun requestExploreDetail(@Body request: ExploreDetailRequest): Call<ExploreDetailResponse>

    @POST("/discovery/search")
    fun requestSearch(@Body request: ExploreSearchRequest): Call<SearchCategoryResponse>
}
